/*
 * Thin wrappers over android.util.Log. The one-argument forms use the fixed tag, and every message
 * passes through String.valueOf, so a null message is logged as the text "null".
 */
package com.qy.kktv.home.utils;

import android.util.Log;

/**
 * Logging helpers over android.util.Log. One-argument forms log under a fixed tag.
 */
public class LogUtil {
    /**
     * Tag used by the one-argument methods and by printstackEx.
     */
    private static final String TAG = "kktv";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Logs the throwable with its stack trace. */
    public static void printstackEx(Throwable e) {
        // The throwable is turned into stack-trace text and logged at error level under the fixed
        // tag.
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
