/*
 * Wraps one private SharedPreferences file. Every save is an asynchronous apply, and the getters
 * return an empty string when nothing has been saved.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the QR login state in preferences: the latest ticket per key, the user id and the
 * authorization token.
 */
public class UserInfoStore {
    private static final String PREFS = "kk_login_user";
    private final SharedPreferences prefs;

    public UserInfoStore(Context context) {
        // Uses the application context, so the store does not keep an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveTicket(String ticket, String key) {
        // Each key gets its own entry "ticket_<key>", and a null key maps to "ticket_"; saving
        // again for the same key overwrites the entry.
        prefs.edit().putString("ticket_" + (key == null ? "" : key), ticket).apply();
    }

    public void saveUserId(String userId) {
        prefs.edit().putString("userid", userId).apply();
    }

    public String getUserId() {
        return prefs.getString("userid", "");
    }

    public void saveAuthorization(String authorization) {
        prefs.edit().putString("authorization", authorization).apply();
    }

    public String getAuthorization() {
        return prefs.getString("authorization", "");
    }
}
