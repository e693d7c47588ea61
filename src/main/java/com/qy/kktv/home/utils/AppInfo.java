/*
 * Collects identity and build facts for this device and app. Each method stands alone except
 * getdiid, which caches its first non-empty result in a static field for the life of the process.
 * getdiid tries the Ethernet MAC, then the Wi-Fi MAC, then an id generated by DeviceInfo, and
 * swallows every failure so it never throws. getinfokey reads the first signer's certificate,
 * preferring the API 28 signing info and falling back to the older signatures field, then turns
 * its MD5 into hex.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qy.kktv.home.settings.AppVersionUtils;

import java.security.MessageDigest;

/**
 * Facts about this app and device: the device id (its MAC), the version, the screen width and the
 * hash of the signing key.
 */
public class AppInfo {
    /**
     * Cached result of getdiid; null until the first call and never cleared, so a later network
     * change does not alter the id.
     */
    private static String deviceId;

    /**
     * The device id: the Ethernet MAC, else the Wi-Fi MAC (upper case, no colons), else an MD5 of
     * the device's properties.
     */
    public static synchronized String getdiid(Context context) {
        // The method is synchronized, so concurrent first calls do not race. An empty cached id,
        // left when all fallbacks failed, does not count as cached, so the lookup runs again.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String id = "";
        try {
            id = NetworkUtils.getEthMac();
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(id)) {
            try {
                id = NetworkUtils.getWlanMac(context);
            } catch (Exception ignored) {
            }
        }
        // The value 020000000000 is treated like an empty id, so it also falls through to the
        // generated id.
        if (TextUtils.isEmpty(id) || "020000000000".equals(id)) {
            try {
                id = DeviceInfo.generateDeviceId(context);
            } catch (Exception e) {
                // When even this last fallback fails, the empty id is stored but retried on the
                // next call because of the isEmpty test above.
                id = "";
            }
        }
        deviceId = id;
        return id;
    }

    public static String getVersionName(Context context) {
        return AppVersionUtils.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return AppVersionUtils.getVersionCode(context);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * MD5 (lower-case hex) of the package's signing certificate, the first signer. A package that
     * cannot be found or has no signer hashes as empty input, which matches no real key.
     */
    @SuppressWarnings("deprecation")
    public static String getinfokey(Context context, String packageName) {
        byte[] cert = new byte[0];
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures = null;
            // On API 28 and later GET_SIGNING_CERTIFICATES is asked first, and
            // getApkContentsSigners gives the current signers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (info.signingInfo != null) {
                    signatures = info.signingInfo.getApkContentsSigners();
                }
            }
            // Runs on older devices and whenever the newer lookup produced nothing, using the
            // deprecated GET_SIGNATURES flag.
            if (signatures == null || signatures.length == 0) {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            if (signatures != null && signatures.length > 0 && signatures[0] != null) {
                cert = signatures[0].toByteArray();
            }
        } catch (Exception ignored) {
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(cert);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff maps negative bytes to 0..255, so each byte gives exactly two
                // hex digits (byte -1 gives ff) and the 16-byte MD5 always becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
