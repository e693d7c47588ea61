package com.qy.kktv.home.utils;

/**
 * How much the logging interceptor prints.
 */
public enum Level {
    /** nothing */
    NONE,
    /** request line, status and time */
    BASIC,
    /** also the headers */
    HEADERS,
    /** also the bodies */
    BODY
}
