/*
 * Produces a device identifier of exactly 32 characters and keeps it the same across calls and
 * restarts. getDeviceId first returns the in-memory cache, then tries the file under the SDK data
 * dir. Only when neither holds a 32-character value does it compute a new one and write it back to
 * that file. getStoredDeviceId separately reads a numeric id from preferences, caches it as a
 * string, and uses a decoded default when none is stored.
 */
package com.vallemex.advertsdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceIdResolver {

    /**
     * Cached result of getStoredDeviceId. Blank values count as absent.
     */
    public static String storedId;

    /**
     * Cached result of getDeviceId, returned only when it is exactly 32 characters long.
     */
    public static String cachedId;
    public static String placeholder;

    public static String getDeviceId(Context context) {
        if (cachedId != null && cachedId.length() == 32) {
            return cachedId;
        }
        String deviceId = "";

        FileUtils fileUtils = FileUtils.getInstance();
        String fileName = CacheSettings.KEY_PREFIX;
        String dataDir = DataDirHelper.getDataDir(AppContext.getContext());
        fileUtils.prepare(fileName);
        File file = new File(dataDir + fileName);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int readLength = 0;
                StringBuilder builder = new StringBuilder();
                // Each chunk of up to 1024 bytes is decoded with the platform default charset and
                // appended, so longer files are read in several passes.
                while ((readLength = fis.read(bytes)) > 0) {
                    builder.append(new String(bytes, 0, readLength));
                }
                fis.close();
                String content = builder.toString();
                if (!TextUtils.isEmpty(content)) {
                    deviceId = content;
                }
            } catch (IOException e) {
                Logger.debug(Log.getStackTraceString(e));
            } finally {
                IoUtils.closeQuietly(fis);
            }
        }
        // Any content other than exactly 32 characters, including an empty file, is discarded, so
        // a truncated or oversized file leads to regeneration.
        deviceId = deviceId.length() == 32 ? deviceId : null;
        if (TextUtils.isEmpty(deviceId)) {
            // If the app check passes, the id is a hex digest of brand, model, another device id
            // and a decoded suffix; otherwise a device fingerprint is used. Either way the value
            // is written back, so the next start reads it from the file.
            deviceId = DeviceUtils.isAppInstalled(context) ? IoUtils.digestHex(DeviceUtils.getBrand() + DeviceUtils.getModel() + DeviceIdHelper.getDeviceId(context) + StringDecoder.decode("", "")) : DeviceUtils.getDeviceFingerprint(context);
            FileUtils outUtils = FileUtils.getInstance();
            String outName = CacheSettings.KEY_PREFIX;
            outUtils.prepare(outName);
            File outFile = new File(DataDirHelper.getDataDir(AppContext.getContext()) + outName);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(outFile);
                outputStream.write(deviceId.getBytes());
                outputStream.flush();
                Logger.debug(StringDecoder.decode("", "") + deviceId);
            } catch (IOException e) {
                Logger.debug(Log.getStackTraceString(e));
            } finally {
                IoUtils.closeQuietly(outputStream);
            }
        }
        // The value is cached even when it is not 32 characters long. The length check at the top
        // then makes the next call compute it again.
        return cachedId = deviceId;
    }

    public static String getStoredDeviceId() {
        if (!TextUtils.isEmpty(storedId) && !"".equals(storedId.replace(" ", ""))) {
            return storedId;
        }
        // -1 marks "not stored", so a stored id of -1 is treated as no id.
        long id = PrefsHolder.getInstance().prefs.getLong(StringDecoder.decode("", ""), -1);
        if (id != -1) {
            storedId = String.valueOf(id);
        }
        if (TextUtils.isEmpty(storedId)) {
            storedId = StringDecoder.decode("", "");
        }
        return storedId;
    }

}
