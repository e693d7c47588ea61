package com.vallemex.advertsdk.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class DeviceInfoFactory {

    /**
     * 构建请求参数
     */
    public static RequestInfo buildRequestInfo(String key) {
        String macWifi = "";
        Context context = AppContext.getContext();
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.key = key;
        requestInfo.androidId = DeviceUtils.getAndroidId(context);
        requestInfo.cdid = DeviceIdStore.getClientDeviceId(context);
        requestInfo.cs = DeviceUtils.getBrand();
        requestInfo.did = PrefsHolder.getInstance().prefs.getLong(StringDecoder.decode(
                "",
                ""
        ), -1);
        requestInfo.jx = DeviceUtils.getModel();
        String mac = "";
        String macAddr = DeviceIdHelper.getStoredDeviceId();
        try {
            if (!TextUtils.isEmpty(macAddr)
                && macAddr != null
                && !macAddr.startsWith(StringDecoder.decode("", ""))) {
                macAddr.startsWith(StringDecoder.decode("", ""));
            }
        } catch (Exception e) {
            macAddr = "";
        }
        requestInfo.mac = macAddr;

        try {
            final ShellExecutor.CommandResult result = ShellExecutor.execCommand(StringDecoder.decode(
                    "", ""), false);
            mac = result.successMsg;
        } catch (Exception e) {
        }
        // Try each source in turn until one gives a usable address
        try {
            if (!TextUtils.isEmpty(mac)
                && !mac.startsWith(StringDecoder.decode("", ""))
                && !mac.startsWith(StringDecoder.decode("", ""))) {
                macWifi = mac;
            } else {
                mac = DeviceIdHelper.getInterfaceMacAddress(AppContext.getContext());
                if (!TextUtils.isEmpty(mac)
                    && !mac.startsWith(StringDecoder.decode("", ""))
                    && !mac.startsWith(StringDecoder.decode("", ""))) {
                    macWifi = mac;
                } else {
                    mac = MacAddressHelper.getMacAddress(AppContext.getContext());
                    if (!TextUtils.isEmpty(mac)
                        && !mac.startsWith(StringDecoder.decode("", ""))
                        && !mac.startsWith(StringDecoder.decode("", ""))) {
                        macWifi = mac;
                    }
                }
            }
        } catch (Exception e) {
            Logger.info(StringDecoder.decode("", "") + Log.getStackTraceString(e));
        }
        requestInfo.macWifi = macWifi;
        requestInfo.osName = Build.VERSION.RELEASE;
        requestInfo.osVer = Build.VERSION.SDK_INT;
        requestInfo.pkg = AppContext.getContext().getPackageName();
        requestInfo.sdkVer = SdkVersion.VERSION;
        return requestInfo;
    }

    /**
     * 获取AdRequest关于类型信息
     */
    public static AdRequest buildTypeInfo(int type) {
        AdRequest adRequest = new AdRequest();
        adRequest.appId = PrefsHolder.getInstance().prefs.getString(StringDecoder.decode(
                "",
                ""
        ), "");
        adRequest.cdid = DeviceIdStore.getClientDeviceId(AppContext
            .getContext());
        adRequest.did = PrefsHolder.getInstance().prefs.getLong(StringDecoder.decode(
                "",
                ""
        ), -1);
        adRequest.osVer = Build.VERSION.SDK_INT;
        adRequest.pkg = AppContext.getContext().getPackageName();
        adRequest.sdkVerCode = SdkVersion.VERSION;
        adRequest.type = type;
        return adRequest;
    }

    /**
     * 获取AdRequest关于SID信息
     */
    public static AdRequest2 buildSidInfo(AdData2 adData) {
        AdRequest2 adRequest2 = new AdRequest2();
        adRequest2.appId = PrefsHolder.getInstance().prefs.getString(StringDecoder.decode(
                "",
                ""
        ), "");
        adRequest2.cdid = DeviceIdStore.getClientDeviceId(AppContext.getContext());
        adRequest2.did = PrefsHolder.getInstance().prefs.getLong(StringDecoder.decode(
                "",
                ""
        ), -1);
        adRequest2.osVer = Build.VERSION.SDK_INT;
        adRequest2.pkg = AppContext.getContext().getPackageName();
        adRequest2.sdkVerCode = SdkVersion.VERSION;
        adRequest2.sid = adData.adModel.sid;
        return adRequest2;
    }
}
