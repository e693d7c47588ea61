/*
 * Writes flow events to the Android log at info level as "event=value"; the Context overload only
 * turns the screen into its simple class name and delegates.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.util.Log;

/**
 * Usage statistics: each flow event (K_PLAY, K_EXIT, K_API_FAIL, ...) is recorded with its value
 * in the log under the tag "StatsReporter".
 */
public class StatsReporter {
    private static final String TAG = "StatsReporter";

    public void sdFlow(String event, String value) {
        // A null value is logged as nothing after "=".
        Log.i(TAG, event + "=" + (value == null ? "" : value));
    }

    /** Records the event with the reporting screen's class. */
    public void sdFlow(String event, Context context) {
        sdFlow(event, context == null ? "" : context.getClass().getSimpleName());
    }
}
