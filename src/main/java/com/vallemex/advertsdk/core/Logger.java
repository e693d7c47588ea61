/*
 * Static facade that forwards each message to KKLog at the matching level.
 */
package com.vallemex.advertsdk.core;

import com.vallemex.advertsdk.utils.KKLog;

/**
 * The SDK's internal log; it writes through KKLog, so KKLog.setDebug turns it on and off.
 */
public class Logger {

    /**
     * log and debug both write at debug level, so they behave the same.
     */
    public static void log(String msg) {
        KKLog.d(msg);
    }

    public static void debug(String msg) {
        KKLog.d(msg);
    }

    public static void info(String msg) {
        KKLog.i(msg);
    }

    public static void warn(String msg) {
        KKLog.w(msg);
    }

    public static void error(String msg) {
        KKLog.e(msg);
    }
}
