package com.vallemex.advertsdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestParamsBuilder extends ParamsBuilderBase {

    public RequestParamsBuilder(int type) {
        super(type);
    }

    @Override
    public String getEventName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public String parseContent(String baseUrl) {
        HashMap<String, String> map = new HashMap<>();

        map.put(StringDecoder.decode("", ""), String.valueOf(0));
        map.put(StringDecoder.decode("", ""), CacheSettings.cachedHost);

        // IMEI
        String imeiValue = null;
        try {
            imeiValue = DeviceUtils.getImei(AppContext.getContext());
            if (!TextUtils.isEmpty(imeiValue))
                imeiValue = DigestUtil.hexDigest(imeiValue);
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", "") + Log.getStackTraceString(e));
        }
        map.put(StringDecoder.decode("", ""), imeiValue);

        // Android ID
        String androidId = AndroidIdProvider.getAndroidId();
        map.put(StringDecoder.decode("", ""), androidId);

        // 系统设置项
        String settingValue = null;
        try {
            settingValue = Settings.System.getString(AppContext.getContext().getContentResolver(), StringDecoder.decode("", ""));
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", "") + Log.getStackTraceString(e));
        }
        map.put(StringDecoder.decode("", ""), settingValue);

        String strippedDeviceId = DeviceIdHelper.getDeviceId(AppContext.getContext());
        if (TextUtils.isEmpty(strippedDeviceId))
            strippedDeviceId = "";
        else
            strippedDeviceId = DigestUtil.hexDigest(strippedDeviceId.replaceAll(StringDecoder.decode("", ""), "").toUpperCase());

        map.put(StringDecoder.decode("", ""), strippedDeviceId);

        String deviceIdDigest = DeviceIdHelper.getDeviceId(AppContext.getContext());
        if (TextUtils.isEmpty(deviceIdDigest))
            deviceIdDigest = "";
        else
            deviceIdDigest = DigestUtil.hexDigest(deviceIdDigest.toUpperCase());

        map.put(StringDecoder.decode("", ""), deviceIdDigest);

        String appName = null;
        try {
            Context context = AppContext.getContext();
            String packageName = AppContext.getContext().getPackageName();
            appName = "";
            try {
                PackageManager pm = context.getPackageManager();
                appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
            } catch (Throwable throwable) {
                // ignore
            }
            if (!TextUtils.isEmpty(appName))
                appName = URLEncoder.encode(appName, StringDecoder.decode("", ""));
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", "") + Log.getStackTraceString(e));
        }
        map.put(StringDecoder.decode("", ""), appName);


        String jsonParams;
        try {
            jsonParams = GsonHolder.gson.toJson(map);
        } catch (Exception e) {
            jsonParams = null;
            Logger.error(Log.getStackTraceString(e));
        }
        Logger.info(StringDecoder.decode("", "") + jsonParams);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()))
                continue;

            if (TextUtils.isEmpty(entry.getValue()))
                continue;

            baseUrl = baseUrl.replaceAll(entry.getKey(), entry.getValue());
        }
        return baseUrl;
    }
}
