package com.vallemex.advertsdk.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MacAddressHelper {

    public static final String INVALID_MAC = StringDecrypt.decrypt("", "");

    public static String getMacAddress(Context context) {
        try {
            String mac = readWifiMac(context);
            if (!TextUtils.isEmpty(mac) && !INVALID_MAC.endsWith(mac)) {
                String tag = StringDecrypt.decrypt("", "");
                Logger.info(tag + mac);
            } else {
                String tag = StringDecrypt.decrypt("", "");
                Logger.info(tag + mac);
            }
            return mac;
        } catch (Exception e) {
            return null;
        }
    }

    public static String readWifiMac(Context context) {
        String mac = null;
        try {
            Context ctx = context.getApplicationContext();
            String serviceName = StringDecrypt.decrypt("", "");
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(serviceName);
            Field managerField = wifiManager.getClass().getDeclaredField(StringDecrypt.decrypt("", ""));
            managerField.setAccessible(true);
            Object managerFieldValue = managerField.get(wifiManager);
            Method infoMethod = managerFieldValue.getClass().getDeclaredMethod(StringDecrypt.decrypt("", ""));
            infoMethod.setAccessible(true);
            WifiInfo wifiInfo = (WifiInfo) infoMethod.invoke(managerFieldValue);
            if (wifiInfo == null && !wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                wifiManager.setWifiEnabled(false);
                wifiInfo = (WifiInfo) infoMethod.invoke(managerFieldValue);
            }
            if (wifiInfo != null) {
                Field infoField = wifiInfo.getClass().getDeclaredField(StringDecrypt.decrypt("", ""));
                infoField.setAccessible(true);
                mac = (String) infoField.get(wifiInfo);
                if (TextUtils.isEmpty(mac)) {
                    mac = wifiInfo.getMacAddress();
                }
            } else {
                mac = "";
            }
        } catch (Exception ignored) {
        }
        return mac;
    }
}
