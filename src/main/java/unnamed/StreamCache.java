/*
 * Caches stream lists as JSON text in two tiers under a normalized id. The first is an in-memory
 * LruCache whose entries expire one minute after writing. The second is a DiskLruCache in the
 * app's files directory with no expiry. Reads turn the JSON back into List<KkVideoStream> with
 * Gson, while writes store the raw string. The single shared instance needs init before any memory
 * call; disk calls return early if the disk cache failed to open.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.google.gson.Gson;
import com.jakewharton.disklrucache.DiskLruCache;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.utils.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

public class StreamCache {

    public static class CacheEntry {
        /**
         * Raw JSON of the stream list, parsed only when read.
         */
        private String streams;

        public long getExpiredTime() {
            return expiredTime;
        }

        public String getStreams() {
            return streams;
        }

        /**
         * Absolute time in epoch milliseconds after which getMemory drops the entry.
         */
        private long expiredTime;

        public CacheEntry(String streams, long expiredTime) {
            this.streams = streams;
            this.expiredTime = expiredTime;
        }

    }

    private LruCache<String, CacheEntry> memoryCache;

    private DiskLruCache diskCache;

    private static StreamCache instance;

    /**
     * Normalizes ids so callers may pass raw or already prefixed ids. For example "ABC" becomes
     * "sid_abc", and passing "sid_abc" again returns "sid_abc" unchanged. Null or empty ids all
     * share one fixed key.
     */
    private String generateKey(String eid) {
        if(TextUtils.isEmpty(eid)) {
            return "xxx";
        }
        if(eid!=null && !eid.startsWith("sid_")) {
            return "sid_" + eid.toLowerCase();
        }
        return eid.toLowerCase();
    }

    /**
     * Lazily creates the instance once under the class lock; callers must still call init on it.
     */
    public static StreamCache getInstance() {
        if(instance==null) {
            synchronized(StreamCache.class) {
                if(instance==null) {
                    instance = new StreamCache();
                }
            }
        }
        return instance;
    }

    public List<KkVideoStream> getDisk(String eid) {
        if(diskCache==null) {
            return null;
        }
       String key =  generateKey(eid);
        try {
            // DiskLruCache.get returns null for a missing key, so a miss lands in the catch and
            // yields null like any other failure.
            String streams = diskCache.get(key).getString(0);
            if(!TextUtils.isEmpty(streams)) {
                Type type = new TypeToken<List<KkVideoStream>>() {
                }.getType();
                return new Gson().fromJson(streams, type);
            }
        } catch (Exception e) {
            LogUtil.d("fail to getDisk:"+ Log.getStackTraceString(e));
        }
        return null;
    }

    public List<KkVideoStream> getMemory(String eid) {
        String key = generateKey(eid);
        CacheEntry entry = memoryCache.get(key);
        if(entry!=null) {
            long now = System.currentTimeMillis();
            // Expiry is checked lazily on read. An entry written at time t is returned at t+59s,
            // but at t+61s it is removed and null is returned.
            if(entry.getExpiredTime()> now) {
                String streams = entry.getStreams();
                Type type = new TypeToken<List<KkVideoStream>>() {
                }.getType();
                return new Gson().fromJson(streams, type);
            } else {
                memoryCache.remove(key);
            }
        }
        return null;
    }

    public void init(Context context) {
        int cacheSize = 1024 * 1024; // 1MB
        memoryCache = new LruCache<>(cacheSize);
        // Initialize disk cache
        try {
            // App version 1 and one value per entry, so each key holds exactly one string at index
            // 0; the disk size limit is in bytes.
            diskCache = DiskLruCache.open(context.getFilesDir(), 1, 1, cacheSize);
        } catch (Exception e) {
            LogUtil.printstackEx(e);
        }
    }

    /**
     * The key is normalized here and again inside putMemory and putDisk, which is harmless because
     * generateKey leaves an already prefixed lowercase key unchanged.
     */
    public void put(String eid, String value) {
        String key = generateKey(eid);
        // Put data into memory cache
        putMemory(key, value);

        // Put data into disk cache
        putDisk(key, value);
    }

    public void putDisk(String eid, String streams) {
        if(diskCache==null) {
            return;
        }
        String key = generateKey(eid);
        try {
            DiskLruCache.Editor editor = diskCache.edit(key);
            // edit returns null while another edit of the same key is open; the write is then
            // skipped silently.
            if (editor != null) {
                OutputStream outputStream = editor.newOutputStream(0);
                outputStream.write(streams.getBytes());
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.d("fail to puDisk:"+ Log.getStackTraceString(e));
        }
    }

    public void putMemory(String eid, String streams) {
        String key = generateKey(eid);
        // Sixty seconds, in milliseconds.
        long duration = 1000*60L;
        CacheEntry entry = new CacheEntry(streams, System.currentTimeMillis()+duration);
        // Put data into memory cache
        memoryCache.put(key, entry);
    }
}
