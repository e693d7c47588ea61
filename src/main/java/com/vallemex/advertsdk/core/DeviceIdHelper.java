package com.vallemex.advertsdk.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceIdHelper {

    // Tries each source in turn and returns the first usable value.
    public static String getDeviceId(Context context) {
        String mac = "";
        try {
            mac = ShellExecutor.execCommand(StringDecoder.decode("", ""), false).successMsg;
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(mac) && !mac.startsWith(StringDecoder.decode("", "")) && !mac.startsWith(StringDecoder.decode("", ""))) {
            Logger.log(StringDecoder.decode("", "") + mac);
            return mac;
        }
        mac = getInterfaceMacAddress(context);
        if (!TextUtils.isEmpty(mac) && !mac.startsWith(StringDecoder.decode("", "")) && !mac.startsWith(StringDecoder.decode("", ""))) {
            Logger.log(StringDecoder.decode("", "") + mac);
            return mac;
        }
        String wifiMac = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(StringDecoder.decode("", ""));
            Field serviceField = wifiManager.getClass().getDeclaredField(StringDecoder.decode("", ""));
            serviceField.setAccessible(true);
            Object service = serviceField.get(wifiManager);
            Method infoMethod = service.getClass().getDeclaredMethod(StringDecoder.decode("", ""));
            infoMethod.setAccessible(true);
            WifiInfo info = (WifiInfo) infoMethod.invoke(service);
            if (info == null && !wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                wifiManager.setWifiEnabled(false);
                info = (WifiInfo) infoMethod.invoke(service);
            }
            try {
                Field declaredField = info.getClass().getDeclaredField(StringDecoder.decode("", ""));
                declaredField.setAccessible(true);
                wifiMac = (String) declaredField.get(info);
            } catch (Exception e2) {
                Logger.log(Log.getStackTraceString(e2));
            }
            // Fall back to the public getter when the hidden field gave nothing
            if (TextUtils.isEmpty(wifiMac) && info != null) {
                wifiMac = info.getMacAddress();
            }
        } catch (Exception e3) {
            Logger.log(Log.getStackTraceString(e3));
        }
        if (!TextUtils.isEmpty(wifiMac) && !wifiMac.startsWith(StringDecoder.decode("", "")) && !wifiMac.startsWith(StringDecoder.decode("", ""))) {
            Logger.log(StringDecoder.decode("", "") + wifiMac);
            return wifiMac;
        }
        mac = getStoredDeviceId();
        if (!TextUtils.isEmpty(mac) && !mac.startsWith(StringDecoder.decode("", "")) && !mac.startsWith(StringDecoder.decode("", ""))) {
            Logger.log(StringDecoder.decode("", "") + mac);
            return mac;
        }
        Logger.log(StringDecoder.decode("", ""));
        return "";
    }

    public static String getInterfaceMacAddress(Context context) {
        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return "";
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
                byte[] hardwareAddress = new byte[0];
                try {
                    hardwareAddress = networkInterface.getHardwareAddress();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                if (networkInterface.getDisplayName().equals(getSystemProperty(context, StringDecoder.decode("", ""))) && hardwareAddress != null && hardwareAddress.length != 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte b : hardwareAddress) {
                        stringBuilder.append(String.format(StringDecoder.decode("", ""), new Object[]{Byte.valueOf(b)}));
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    return stringBuilder.toString();
                }
            }
        } catch (SocketException e2) {
            e2.printStackTrace();
        }
        return "";
    }

    public static String getStoredDeviceId() {
        try {
            return ShellExecutor.execCommand(StringDecoder.decode("", ""), false).successMsg;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemProperty(Context context, String key) {
        try {
            Class propertiesClass = context.getClassLoader().loadClass(StringDecoder.decode("", ""));
            Method getMethod = propertiesClass.getDeclaredMethod(StringDecoder.decode("", ""), new Class[]{String.class});
            Object[] args = new Object[1];
            args[0] = key;
            getMethod.setAccessible(true);
            return (String) getMethod.invoke(propertiesClass, args);
        } catch (Exception e) {
            return null;
        }
    }
}
