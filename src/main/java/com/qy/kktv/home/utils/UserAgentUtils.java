/*
 * Returns one constant desktop User-Agent string; nothing about the device is put into it.
 */
package com.qy.kktv.home.utils;

/**
 * User-Agent strings for outside requests.
 */
public class UserAgentUtils {

    /** A desktop browser User-Agent, for guide servers that answer browsers only. */
    public static String getFakeWindowsBrowserAgent() {
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) "
                + "Chrome/96.0.4664.110 Safari/537.36";
    }
}
