// Stand-in for Umeng's analytics entry com.umeng.commonsdk.UMConfigure (not served here).
// Plain stand-in: it keeps what it was given and sends nothing anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static volatile boolean initialised;
    private static volatile boolean logEnabled;
    private static volatile String appKey;
    private static volatile String channel;

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    /**
     * deviceType and pushSecret are ignored here, while the library's init uses them for the
     * device kind and for push.
     */
    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
        initialised = true;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isInit() {
        return initialised;
    }

    public static String getChannel() {
        return channel;
    }
}
