package com.vallemex.advertsdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class DeviceUtils {

    public static String getBrand() {
        if (Build.BRAND != null && Build.BRAND.length() > 0) {
            return Build.BRAND;
        }
        return "";
    }

    public static String getModel() {
        if (Build.MODEL != null && Build.MODEL.length() > 0) {
            return Build.MODEL;
        }
        return "";
    }

    /**
     * 获取IMEI号码
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        String imei = "";
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = "";
            } else if (ContextCompat.checkSelfPermission(context,
                StringDecoder.decode("", "")) != PackageManager.PERMISSION_GRANTED) {
                return "";
            } else {
                TelephonyManager phoneManager =
                    (TelephonyManager) context.getSystemService(StringDecoder.decode("", ""));
                if (phoneManager == null) {
                    return "";
                }

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = phoneManager.getImei();
                } else {
                    imei = phoneManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 判断应用是否已安装
     */
    public static boolean isAppInstalled(Context context) {
        String packageName = StringDecoder.decode("", "");
        if (!TextUtils.isEmpty(packageName)) {
            try {
                String pkgName =
                    context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                        .packageName;
                if (pkgName.equalsIgnoreCase(packageName)) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * 获取ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.System.getString(context.getContentResolver(),
                StringDecoder.decode("", ""));
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
        } catch (Exception e) {
            Logger.debug(Log.getStackTraceString(e));
        }
        return "";
    }

    public static String cachedDeviceId = "";

    /**
     * 获取设备指纹
     */
    public static String getDeviceFingerprint(Context context) {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        try {
            String deviceId = DeviceIdHelper.getDeviceId(context);
            String brand = getBrand();
            String model = getModel();
            String androidId = getAndroidId(context);
            cachedDeviceId =
                IoUtils.digestHex(brand + model + deviceId + androidId + StringDecoder.decode("", ""));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(Log.getStackTraceString(e));
        }
        return cachedDeviceId;
    }
}
