/*
 * Replays event records left as files in a cache folder under the app data directory, removing
 * each file as it goes. For each file whose name starts with a decoded prefix, run reads the text,
 * deletes the file and passes the text, with a timestamp, to EventLogger.saveEntry. The timestamp
 * defaults to CacheSettings.getElapsedTime, so it depends on that class's base and anchor fields.
 * Any Throwable stops the scan and is logged with its stack trace.
 */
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
            File[] files = cacheDir.listFiles();
            if (files == null) {
                return;
            }
            if (files.length == 0) {
                return;
            }
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith(StringDecoder.decode("", ""))) {
                    String cache = FileUtils.readString(file);
                    // The file is deleted right after reading and before any parsing, so even an
                    // entry that fails to parse is removed.
                    file.delete();
                    if (cache != null && !TextUtils.isEmpty(cache)) {
                        long time = CacheSettings.getElapsedTime();
                        try {
                            if (cache.startsWith(StringDecoder.decode("", ""))) {
                                // The time text starts five characters past the first marker and
                                // ends at the second. If either step throws, the default time and
                                // the text as read are kept.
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
