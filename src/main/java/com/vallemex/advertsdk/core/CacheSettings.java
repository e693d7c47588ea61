/*
 * Keeps process-wide static values for the SDK cache: a directory path segment, a hashed key
 * prefix, a host string, the app's version code, and a clock built from a base time plus an anchor
 * on the elapsed-realtime clock.
 */
package com.vallemex.advertsdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

public class CacheSettings {

    static {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
    }

    public static final String CACHE_DIR_PATH = File.separator + StringDecoder.decode("", "")
            + File.separator;

    public static final String KEY_PREFIX = IoUtils.digestHex(StringDecoder.decode("", ""));

    public static String cachedHost = "";

    public static long baseElapsedMs = 0;

    /**
     * Anchor time
     */
    public static long anchorTimeMs = 0;

    /**
     * -1 means not read yet, and any value above zero is returned without asking the package
     * manager again.
     */
    public static int cachedVersionCode = -1;

    /**
     * Get application versionCode.
     */
    public static int getVersionCode() {
        // A failed lookup stores 0, which fails this check, so the next call tries the lookup
        // again.
        if (cachedVersionCode > 0) {
            return cachedVersionCode;
        }
        try {
            Context context = AppContext.getContext();
            String packageName = AppContext.getContext().getPackageName();
            PackageInfo packageInfo = null;
            int versionCodeInt = 0;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                // getLongVersionCode exists only from API 28. Its value is cast to int, which
                // drops the upper 32 bits.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    versionCodeInt = packageInfo.versionCode;
                } else {
                    versionCodeInt = (int) packageInfo.getLongVersionCode();
                }
            } catch (Throwable t) {
                Logger.error(Log.getStackTraceString(t));
            }
            cachedVersionCode = versionCodeInt;
        } catch (Exception e) {
            Logger.warn(Log.getStackTraceString(e));
        }
        return cachedVersionCode;
    }

    /**
     * Returns the base time advanced by the real time elapsed since the anchor was taken.
     */
    public static long getElapsedTime() {
        // Example: base 1000, anchor 5000 and elapsedRealtime 7500 give 1000 + 2500 = 3500. With
        // both fields at 0 the result is the time since boot.
        return baseElapsedMs + (SystemClock.elapsedRealtime() - anchorTimeMs);
    }

}
