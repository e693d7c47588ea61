/*
 * Lets a caller take the interceptor's formatted log lines instead of logcat.
 */
package com.qy.kktv.home.utils;

/**
 * Receives the lines the logging interceptor prints.
 */
public interface HttpLogger {
    void log(int level, String tag, String msg);
}
