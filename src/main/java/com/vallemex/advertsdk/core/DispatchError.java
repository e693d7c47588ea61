/*
 * A Runnable carrying a loader and an error; when run, it writes the error's full stack trace to
 * the SDK log.
 */
package com.vallemex.advertsdk.core;

import android.util.Log;

import com.vallemex.advertsdk.utils.KKLog;

/**
 * Delivers an AdLoader2 failure on the main thread.
 */
public class DispatchError implements Runnable {
    public final AdLoader2 loader;
    public final Exception error;

    public DispatchError(AdLoader2 loader, Exception error) {
        this.loader = loader;
        this.error = error;
    }

    @Override
    public void run() {
        KKLog.e(Log.getStackTraceString(error));
    }
}
