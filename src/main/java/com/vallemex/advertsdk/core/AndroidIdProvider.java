package com.vallemex.advertsdk.core;

import android.provider.Settings;
import android.util.Log;

public class AndroidIdProvider {

    public static String getAndroidId() {
        String androidId = null;
        try {
            androidId = Settings.System.getString(AppContext.get().getContentResolver(), StringDecoder.decode("", ""));
            androidId = Md5Util.md5(androidId);
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", "") + Log.getStackTraceString(e));
            androidId = null;
        }
        return androidId;
    }
}
