/*
 * Reads the installed version from the package manager and keeps a process-wide flag for whether
 * an activity is on top.
 */
package com.qy.kktv.home.settings;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The installed version, and whether one of the app's activities is on top (resumed).
 */
public class AppVersionUtils {
    /**
     * Declared volatile, so a value set from lifecycle callbacks is seen by readers on other
     * threads without locking.
     */
    private static volatile boolean isOnTop;

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns "" rather than null, both when versionName is missing and when the package
            // lookup throws.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is deprecated from API 28 in favour of getLongVersionCode but still
            // gives the low 32 bits; any lookup failure gives -1.
            return info.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void setIsOnTop(boolean onTop) {
        isOnTop = onTop;
    }
}
