/*
 * Collects event JSON strings, batches them on a dedicated background thread and passes each batch
 * to EventReporter2.uploadLog, together with batches cached on disk. enqueue posts each string as
 * message 272 to the worker. handleMessage appends the string to pendingEvents and schedules a
 * single 273 flush five seconds later, so events arriving within that window go out together. The
 * flush builds a ReportPayload from pendingEvents and uploads it. It then reads, deletes and
 * decrypts each cached file whose name starts with a decoded prefix, and uploads those again with
 * fresh identity fields. Message 275 encrypts a JSON string with the same key and writes it as
 * upper-case hex to a new cache file.
 */
package com.vallemex.advertsdk.core;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EventReporter implements Handler.Callback {
    /**
     * This hex string is turned into key bytes both for encrypting cache files in saveEvent and
     * for decrypting them in getAllUnReportEvents, so both sides depend on the same value.
     */
    public static final String secretKey = StringDecoder.decode("", "");

    /**
     * Bound to the looper of the thread started in startWorker, so every handleMessage call runs
     * on that one thread.
     */
    public Handler workerHandler;

    public File cacheDir;
    /**
     * Raw JSON strings waiting for the next flush. Within this class it is only changed from
     * handleMessage, on the worker thread.
     */
    public final List<String> pendingEvents = new ArrayList<>();
    public final Gson gson = new Gson();

    // 单例持有
    public static class SingletonHolder {

        public static final EventReporter INSTANCE = new EventReporter();
    }

    /**
     * workerHandler is set here, so it must be in place before any enqueue call, which posts
     * through it.
     */
    public EventReporter() {
        initCacheDir();
        startWorker();
    }

    public void enqueue(String eventJson) {
        Logger.info(StringDecoder.decode("", "") + eventJson);
        // Null or empty strings are logged but never posted.
        if (TextUtils.isEmpty(eventJson)) {
            return;
        }
        Message message = Message.obtain();
        message.what = 272;
        message.obj = eventJson;
        workerHandler.sendMessage(message);
    }

    private void initCacheDir() {
        cacheDir = new File(DataDirHelper.getDataDir(AppContext.getContext()), StringDecoder.decode("",""));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    private void startWorker() {
        final HandlerThread workerThread = new HandlerThread(StringDecoder.decode("", ""));
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 新事件入队
            case 272:
                Logger.info(StringDecoder.decode("", "") + pendingEvents.size());
                pendingEvents.add((String) msg.obj);
                // 延迟上报
                if (!workerHandler.hasMessages(273)) {
                    workerHandler.sendEmptyMessageDelayed(273, 5000);
                }
                break;
            // 合并并上报事件
            case 273:
                String deviceId = DeviceIdStore.getDeviceId();
                String appId;
                // The app id is cached in DeviceIdStore.appId. On a miss it is read from shared
                // preferences under a decoded key, with an empty default, and stored back even
                // when it is empty.
                if (!TextUtils.isEmpty(DeviceIdStore.appId)) {
                    appId = DeviceIdStore.appId;
                } else {
                    appId = PrefsHolder.getInstance().prefs.getString(StringDecoder.decode("", ""), "");
                    DeviceIdStore.appId = appId;
                }
                // Without a device id, a decoded default string is used instead. It is later
                // parsed as a long.
                String did = TextUtils.isEmpty(deviceId) ? StringDecoder.decode("", "") : deviceId;
                // 如果存在新的事件，进行上报
                ReportPayload newReportModel = getNewReportModel(appId, did);
                if (newReportModel != null) {
                    // The fresh batch is uploaded directly and is not written to the cache first.
                    persistEvent(newReportModel);
                }
                // Cache files are deleted as they are read, so each cached batch is picked up by
                // one flush only, whether its upload succeeds or not.
                List<ReportPayload> allUnReportEvents = getAllUnReportEvents();
                // 还原后执行上报操作
                if (allUnReportEvents != null && !allUnReportEvents.isEmpty()) {
                    for (ReportPayload reportModel : allUnReportEvents) {
                        // Null payloads, from failed hex decoding or decryption, and payloads
                        // without data entries are skipped.
                        if (reportModel != null && reportModel.data != null && !reportModel.data.isEmpty()) {
                            // 构造额外信息
                            if (!TextUtils.isEmpty(appId)) {
                                // Identity fields are overwritten with current values, replacing
                                // those the batch held when it was cached.
                                reportModel.appid = Long.parseLong(appId);
                            }
                            reportModel.did = Long.parseLong(did);
                            reportModel.cdid = DeviceIdStore.getClientDeviceId(AppContext.getContext());
                            reportModel.osver = Build.VERSION.SDK_INT;
                            reportModel.mver = SdkVersion.VERSION_CODE;

                            persistEvent(reportModel);
                        }
                    }
                }
                break;
            // 加密后写入本地缓存
            case 275:
                saveEvent((String) msg.obj);
                break;
        }
        return false;
    }

    // 上报事件
    public final void persistEvent(ReportPayload reportData) {
        Gson uploadGson = EventReporter2.gson;
        synchronized (EventReporter2.class) {
            try {
                String json = uploadGson.toJson(reportData);
                if (!TextUtils.isEmpty(json)) {
                    EventReporter2.uploadLog(json);
                }
            } catch (Exception e) {
                Logger.error(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Returns null when nothing is pending, which makes the flush skip this upload. An app id or
     * device id that does not parse is logged, and this method leaves appid or did unset.
     */
    private ReportPayload getNewReportModel(String appId, String did) {
        LogBatch reportData = getBatchData();

        if (reportData != null && reportData.data != null && !reportData.data.isEmpty()) {
            ReportPayload reportModel = new ReportPayload(reportData);
            // 构造基础数据
            if (!TextUtils.isEmpty(appId)) {
                try {
                    reportModel.appid = Long.parseLong(appId);
                } catch (Exception e) {
                    Logger.error(Log.getStackTraceString(e));
                }
            }
            if (!TextUtils.isEmpty(did)) {
                try {
                    reportModel.did = Long.parseLong(did);
                } catch (Exception e) {
                    Logger.error(Log.getStackTraceString(e));
                }
            }
            reportModel.cdid = DeviceIdStore.getClientDeviceId(AppContext.getContext());
            reportModel.osver = Build.VERSION.SDK_INT;
            reportModel.mver = SdkVersion.VERSION_CODE;

            return reportModel;
        }

        return null;
    }

    /**
     * Returns null instead of an empty list when the directory is missing or has no files.
     * Otherwise it returns one entry per prefixed file, and an entry is null when hex decoding or
     * decryption failed.
     */
    List<ReportPayload> getAllUnReportEvents() {
        if (cacheDir == null || !cacheDir.exists()) {
            return null;
        }

        File[] cacheFileList = cacheDir.listFiles();
        if (cacheFileList == null || cacheFileList.length == 0) {
            return null;
        }

        List<ReportPayload> reportModels = new ArrayList<>();
        // 读取并解码本地缓存的事件
        for (File cacheFile : cacheFileList) {
            if (!cacheFile.exists() || !cacheFile.getName().startsWith(StringDecoder.decode("", ""))) {
                continue;
            }

            String cacheFileData = FileUtils.readString(cacheFile);
            // The file is deleted right after reading and before decoding, so a file that fails to
            // decode is lost as well.
            cacheFile.delete();

            if (TextUtils.isEmpty(cacheFileData)) {
                continue;
            }
            // 对数据进行解码
            byte[] encrypted;
            try {
                // When hex decoding fails, encrypted is null, doFinal below throws, and decrypted
                // ends up null.
                encrypted = CryptoUtil.hexToBytes(cacheFileData);
            } catch (Exception e) {
                Logger.info(Log.getStackTraceString(e));
                encrypted = null;
            }
            byte[] keyBytes = CryptoUtil.hexToBytes(secretKey);
            byte[] decrypted;
            try {
                Cipher cipher = Cipher.getInstance(StringDecoder.decode("", ""));
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, StringDecoder.decode("", "")));
                decrypted = cipher.doFinal(encrypted);
            } catch (Exception e) {
                Logger.info(Log.getStackTraceString(e));
                decrypted = null;
            }
            String eventJson = decrypted == null ? null : new String(decrypted, StandardCharsets.UTF_8);
            reportModels.add(gson.fromJson(eventJson, ReportPayload.class));
        }
        return reportModels;
    }

    /**
     * Moves every pending string into a LogBatch. The list is copied and then cleared, so the next
     * window starts empty. Empty or unparsable strings are skipped with a log line, and the batch
     * gets a session id made of a decoded prefix plus a serial.
     */
    private LogBatch getBatchData() {
        boolean isExistEvents = !pendingEvents.isEmpty();
        if (!isExistEvents) {
            return null;
        }

        List<LogEntry> eventList = new ArrayList<>();
        List<String> originEvents = new ArrayList<>(pendingEvents);
        pendingEvents.clear();

        for (String event : originEvents) {
            try {
                if (TextUtils.isEmpty(event)) {
                    continue;
                }
                LogEntry entry = this.gson.fromJson(event, LogEntry.class);
                eventList.add(entry);
            } catch (Exception e) {
                Logger.info(Log.getStackTraceString(e));
            }
        }

        String sn;
        // With no base time recorded (baseElapsedMs == 0), the serial is a digest of the device
        // fingerprint plus uptime. Otherwise it is the device id followed by uptime shifted onto
        // the stored base. For example, base 1000, anchor 200 and uptime 500 give the device id
        // followed by 1300.
        if (CacheSettings.baseElapsedMs == 0) {
            sn = IoUtils.digestHex(DeviceUtils.getDeviceFingerprint(AppContext.getContext()) + SystemClock.elapsedRealtime());
        } else {
            sn = DeviceIdStore.getDeviceId() + (SystemClock.elapsedRealtime() - CacheSettings.anchorTimeMs + CacheSettings.baseElapsedMs);
        }

        String sessionId = StringDecoder.decode("", "") + sn;

        return new LogBatch(eventList, sessionId);
    }

    /**
     * Creates a new cache file named by generateSessionId, replacing any file of that name, then
     * encrypts the UTF-8 JSON with secretKey and writes it as hex. If the directory is missing or
     * the file could not be created, only a log line is written.
     */
    private void saveEvent(String eventJson) {
        File file;
        if (!cacheDir.exists()) {
            file = null;
        } else {
            file = new File(cacheDir, generateSessionId());
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                Logger.info(Log.getStackTraceString(e));
            }
        }
        if (file != null && file.exists()) {
            // 对数据进行加密，然后记录到本地
            byte[] bytes;
            try {
                bytes = eventJson.getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                Logger.info(Log.getStackTraceString(e));
                bytes = null;
            }
            byte[] keyBytes = CryptoUtil.hexToBytes(secretKey);
            byte[] encrypted;
            try {
                Cipher cipher = Cipher.getInstance(StringDecoder.decode("", ""));
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, StringDecoder.decode("", "")));
                encrypted = cipher.doFinal(bytes);
            } catch (Exception e) {
                Logger.info(Log.getStackTraceString(e));
                encrypted = null;
            }
            // If encryption failed, the file is still written with empty content, and
            // getAllUnReportEvents later skips it as empty.
            String content = "";
            if (encrypted != null) {
                // Each byte becomes two hex digits. b & 0xff maps negative bytes into 0 to 255,
                // and single-digit results get a decoded string appended first. For example, byte
                // -3 gives 253, hex "fd", stored as "FD" after upper-casing.
                StringBuilder builder = new StringBuilder(encrypted.length * 2);
                for (byte b : encrypted) {
                    String hex = Integer.toHexString(b & 0xff);
                    if (hex.length() == 1) {
                        builder.append(StringDecoder.decode("", ""));
                    }
                    builder.append(hex);
                }
                content = builder.toString().toUpperCase();
            }
            FileUtils.writeString(file, content);
        } else {
            Logger.info(StringDecoder.decode("", ""));
        }
    }

    /**
     * Uses the same serial rule as getBatchData behind a decoded prefix. getAllUnReportEvents
     * reads only files whose name starts with its own decoded prefix, so saved events are found
     * only when these two prefixes match.
     */
    public String generateSessionId() {
        String sn;
        if (CacheSettings.baseElapsedMs == 0) {
            sn = IoUtils.digestHex(DeviceUtils.getDeviceFingerprint(AppContext.getContext()) + SystemClock.elapsedRealtime());
        } else {
            sn = DeviceIdStore.getDeviceId() + (SystemClock.elapsedRealtime() - CacheSettings.anchorTimeMs + CacheSettings.baseElapsedMs);
        }

        return StringDecoder.decode("", "") + sn;
    }
}
