/*
 * Singleton holding the device's authorisation flag, which getAuth refreshes asynchronously and
 * isAuthorized reads. Both fields are volatile because the listener may run on a different thread
 * than the callers.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.util.Log;

/**
 * Holds whether this device is authorised (activated) on the activation server. getAuth asks
 * the server again through ActivationManager; until an answer comes, and whenever the server
 * refuses or cannot be reached, the device counts as not authorised.
 */
public class AuthManager {
    private static final String TAG = "AuthManager";
    private static final AuthManager INSTANCE = new AuthManager();

    private volatile boolean authorized = false;
    private volatile boolean checking = false;

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts one check at a time; the answer replaces the recorded state.
     */
    public void getAuth(Context context) {
        // A call made while a check is in flight is dropped, not queued. The checking flag is
        // reset only when the listener answers.
        if (context == null || checking) {
            return;
        }
        checking = true;
        // The application context is preferred; the given context is used only when
        // getApplicationContext returns null.
        ActivationManager.getInstance().hasActiveDevice(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, new ActiveUserListener() {
            @Override
            public void activeUser(boolean active) {
                authorized = active;
                checking = false;
                Log.i(TAG, "device authorised: " + active);
            }
        });
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
