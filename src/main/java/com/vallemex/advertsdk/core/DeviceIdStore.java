/*
 * A static facade over DeviceIdResolver: one method returns the server-given id and the other the
 * locally made one, while appId is a plain mutable static.
 */
package com.vallemex.advertsdk.core;

import android.content.Context;

/**
 * The ids that event reports carry.
 */
public class DeviceIdStore {
    // the app id the server gave at init, read once from the preferences
    public static String appId;

    /** The device id (did) the server gave at init. */
    public static String getDeviceId() {
        return DeviceIdResolver.getStoredDeviceId();
    }

    /** The id this SDK made for the device and keeps in its data directory. */
    public static String getClientDeviceId(Context context) {
        return DeviceIdResolver.getDeviceId(context);
    }
}
