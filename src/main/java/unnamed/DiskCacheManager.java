/*
 * Stores and reads string values by key in a DiskLruCache of up to 10 MB under the context's cache
 * directory, one value per entry. intCache must run first, because it sets the context. Each add
 * or get opens the cache again and closes it when done.
 */
package unnamed;

import android.content.Context;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Disk cache helper
 */
public class DiskCacheManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DiskCacheManager instance = new DiskCacheManager();
    private Context context = null;
    private DiskCacheManager(){}

    public static DiskCacheManager getInstance(){
        return instance;
    }

    /**
     * Writes the value's bytes in the platform default charset; commit makes the entry visible to
     * later reads.
     */
    public void addDiskCache(String key,String value) throws IOException {
        DiskLruCache cache = DiskLruCache.open(context.getCacheDir(), 1, 1, 10*1024*1024);
        DiskLruCache.Editor editor = cache.edit(key);
        OutputStream out = editor.newOutputStream(0);
        out.write(value.getBytes());
        editor.commit();
        cache.close();
    }

    public String getDiskCache(String key) throws IOException {
        DiskLruCache cache = DiskLruCache.open(context.getCacheDir(), 1, 1, 10*1024*1024);
        try {
            DiskLruCache.Snapshot snapshot = cache.get(key);
            // A key not in the cache is reported as an IOException, and the cache is closed either way.
            if (snapshot == null) {
                throw new IOException("not cached: " + key);
            }
            return snapshot.getString(0);
        } finally {
            cache.close();
        }

    }

    public void intCache(Context ctx){
        context = ctx;
        try {
            DiskLruCache.open(ctx.getFilesDir(), 1, 1, 2 * 1024 * 1024);
        }catch (IOException e){
            e.printStackTrace();
        }
    }
}
