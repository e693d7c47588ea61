/*
 * Reads a value from Settings.System under a decoded key and returns its hex digest from
 * IoUtils.digestHex. Any exception is logged and makes the result null.
 */
package com.vallemex.advertsdk.core;

import android.provider.Settings;
import android.util.Log;

public class AndroidIdProvider {

    public static String getAndroidId() {
        String androidId = null;
        try {
            androidId = Settings.System.getString(AppContext.getContext().getContentResolver(), StringDecoder.decode("", ""));
            androidId = IoUtils.digestHex(androidId);
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", "") + Log.getStackTraceString(e));
            androidId = null;
        }
        return androidId;
    }
}
