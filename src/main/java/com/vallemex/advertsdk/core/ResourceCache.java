/*
 * Disk-backed LRU cache for byte payloads, limited to 30 × 1024 × 1024 = 31,457,280 bytes, in a
 * named subdirectory of the app cache. Keys are hashed with IoUtils.digestHex before use, and each
 * entry holds one value at index 0. Writes go through an editor that is committed on success and
 * aborted on failure; reads return a stream or null.
 */
package com.vallemex.advertsdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.jakewharton.disklrucache.DiskLruCache;

public class ResourceCache {

    public static final String logTag;

    public final DiskLruCache cache;

    static {
        // The result of this first decode call is discarded.
        StringDecoder.decode("", "");
        logTag = StringDecoder.decode("", "");
    }

    public ResourceCache(Context context) throws IOException {
        cache = createCache(context, StringDecoder.decode("", ""), 30 * 1024 * 1024);
    }

    /**
     * Returns quietly when no editor is available. Any write failure aborts the edit so that a
     * half-written entry is never committed.
     */
    public void putBytes(String key, byte[] data) {
        DiskLruCache.Editor editor = null;
        OutputStream out = null;
        try {
            editor = openEditor(key);
            if (editor == null) {
                return;
            }
            out = editor.newOutputStream(0);
            out.write(data);
            out.flush();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                editor.abort();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null both on a cache miss and on an I/O error, so callers cannot tell the two apart.
     */
    public InputStream getStream(String key) {
        try {
            String diskCacheKey = IoUtils.digestHex(key);
            DiskLruCache.Snapshot snapshot = cache.get(diskCacheKey);
            if (snapshot == null) {
                Logger.error(StringDecoder.decode("", ""));
                return null;
            }
            return snapshot.getInputStream(0);
        } catch (IOException e) {
            Logger.error(StringDecoder.decode("", "")
                    + Log.getStackTraceString(e));
            return null;
        }
    }

    public DiskLruCache.Editor openEditor(String key) {
        try {
            String diskCacheKey = IoUtils.digestHex(key);
            // DiskLruCache.edit returns null while another edit of the same key is open. That null
            // is passed on to the caller.
            DiskLruCache.Editor editor = cache.edit(diskCacheKey);
            if (editor == null) {
                Log.w(
                        logTag,
                        StringDecoder.decode("", "") + diskCacheKey
                                + StringDecoder.decode("", ""));
            }
            return editor;
        } catch (IOException e) {
            Logger.error(StringDecoder.decode("", "")
                    + Log.getStackTraceString(e));
        }
        return null;
    }

    public final DiskLruCache createCache(Context context, String uniqueName, int diskCacheSize)
            throws IOException {
        String cacheDir;
        // Uses the internal cache directory only when the storage state differs from the checked
        // value and external storage is removable. Otherwise it uses the external cache directory.
        if (!StringDecoder
                .decode("", "")
                .equals(Environment
                        .getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            cacheDir = context.getCacheDir().getPath();
        } else {
            cacheDir = context.getExternalCacheDir().getPath();
        }

        File diskDir = new File(cacheDir + File.separator + uniqueName);

        int appVersion;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, version 1 is used. DiskLruCache clears its stored
            // entries when the app version passed to open changes.
            appVersion = 1;
        }

        long maxSize = diskCacheSize;
        if (maxSize <= 0) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        // open() reuses a readable journal and rebuilds a corrupt or missing one
        return DiskLruCache.open(diskDir, appVersion, 1, maxSize);
    }
}
