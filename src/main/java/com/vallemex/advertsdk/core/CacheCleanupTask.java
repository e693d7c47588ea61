package com.vallemex.advertsdk.core;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class CacheCleanupTask implements Runnable {

    public CacheCleanupTask(AdCacheHost adCacheHost) {
    }

    @Override
    public void run() {
        try {
            File cacheDir =
                    new File(DataDirHelper.getDataDir(AppContext.getContext()), StringDecoder.decode("", ""));
            if (!cacheDir.exists()) {
                return;
            }
            if (!cacheDir.isDirectory()) {
                return;
            }
            File[] dirs = cacheDir.listFiles();
            if (dirs == null) {
                return;
            }
            if (dirs.length == 0) {
                return;
            }
            for (File dir : dirs) {
                String name = dir.getName();
                if (name.startsWith(StringDecoder.decode("", ""))) {
                    String cache = FileUtils.readString(dir);
                    dir.delete();
                    if (cache != null && !TextUtils.isEmpty(cache)) {
                        long time = CacheSettings.getElapsedTime();
                        try {
                            if (cache.startsWith(StringDecoder.decode("", ""))) {
                                String tmStr = cache.substring(cache.indexOf(StringDecoder.decode("", "")) + 5, cache.indexOf(StringDecoder
                                        .decode("", "")));
                                time = Long.parseLong(tmStr);
                            }
                            cache = cache.substring(cache.indexOf(StringDecoder
                                    .decode("", "")));
                        } catch (Exception e) {
                            // malformed entry: it is sent as read
                        }
                        EventLogger.saveEntry(AppContext.getContext(),
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                cache, "", time);
                    }
                }
            }
        } catch (Throwable e) {
            EventLogger.logEvent(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    Log.getStackTraceString(e));
        }
    }
}
