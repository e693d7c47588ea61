/*
 * Handles uncaught exceptions by writing a crash report. The report holds elapsed time, thread
 * name, version code and stack trace, and is saved to a crash directory under the SDK data dir in
 * a file named by a fresh session id, then logged. The single instance lives in SingletonHolder.
 * Afterwards the saved default handler is called only for main-thread crashes; crashes on other
 * threads are recorded and go no further.
 */
package com.vallemex.advertsdk.core;

import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,该类来接管程序,并记录错误日志
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    public static final int NO_VALUE = 0;

    static {
        StringDecoder.decode("", "");
    }

    public static class SingletonHolder {
        public static final CrashReporter INSTANCE = new CrashReporter();
    }

    /**
     * Handler to chain to after recording. While it is null, no chaining happens.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            StringBuilder log = new StringBuilder();
            final long time = CacheSettings.getElapsedTime();
            log.append(StringDecoder.decode("", ""))
                    .append(String.valueOf(time))
                    .append(StringDecoder.decode("", ""))
                    .append(t.getName())
                    .append(StringDecoder.decode("", ""))
                    .append(CacheSettings.getVersionCode())
                    .append(StringDecoder.decode("", ""))
                    .append(Log.getStackTraceString(e));

            //保存崩溃文件
            File crashDir = new File(DataDirHelper.getDataDir(AppContext.getContext()), StringDecoder.decode("", ""));
            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }

            String session = EventReporter.SingletonHolder.INSTANCE.generateSessionId();
            File crashFile = new File(crashDir, session);

            // Any earlier file with the same session name is removed, so a fresh empty file is
            // created.
            try {
                if (crashFile.exists()) {
                    crashFile.delete();
                }
                crashFile.createNewFile();
            } catch (IOException exception) {
                Logger.error(Log.getStackTraceString(exception));
            }
            // If the file could not be created, the report is only logged, not saved.
            if (!crashFile.exists()) {
                Logger.error(StringDecoder.decode("", ""));
            } else {
                FileUtils.writeString(crashFile, log.toString());
                Logger.error(StringDecoder.decode("", "") + crashFile.getAbsolutePath());
            }
            Logger.error(StringDecoder.decode("", "") + log.toString());
        } catch (Throwable exception) {
            Logger.error(StringDecoder.decode("", "") + Log.getStackTraceString(e));
        }
        // Chaining is limited to main-thread crashes, detected by comparing thread ids with the
        // main looper's thread.
        if (defaultHandler != null && t.getId() == Looper.getMainLooper().getThread().getId()) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
