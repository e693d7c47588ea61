/*
 * Loads a channel list by reading a JSON file, decrypting its "data" string with the ApiConfig key
 * and parsing the plaintext with Gson into DataType objects. Every successful decrypt stores the
 * plaintext in the disk cache under one shared key, which loadFromCache reads later. If the file
 * path fails at any step, the failure is logged and reported, and the same decoding runs on
 * content fetched from a backup URL. The zipKey given to the constructor is saved in preferences
 * after a file load succeeds, and isUpdate compares against that saved value.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.settings.PrefsStore;
import com.qy.kktv.home.utils.ApiConfig;
import com.qy.kktv.home.utils.CryptoUtil;
import com.qy.kktv.home.utils.FileUtil;
import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.StatsReporter;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class DataLoader {
    private DiskCacheManager cacheManager;
    private Context context = null;
    /**
     * One cache entry shared by getZipData, loadBak and loadFromCache; each successful decrypt
     * replaces the entry the others read.
     */
    private String diskCacheKey = "datacdn_channel";
    private String zipKey = "";
    /**
     * Preference name holding the zipKey of the last file that parsed; isUpdate reads it.
     */
    private String lastZipKeyName = "last_zip_key";

    public DataLoader(Context context, String zipKey) {
        this.context = context;
        // The cache is initialised here, so the loaders can use it on any instance.
        cacheManager = DiskCacheManager.getInstance();
        cacheManager.intCache(context);
        this.zipKey = zipKey;
    }

    /**
     * Fetches from the backup URL and decodes it the same way as a file; any failure (network,
     * missing "data", decrypt or parse) returns null, and the stored zipKey is never changed.
     */
    private List<DataType> loadBak() {
        try {
            String bakUrl = appConfig.getbakChannel();
            String content = HttpRequest.get(bakUrl).body();
            JSONObject json = new JSONObject(content);
            String enContent = json.getString("data");
            String key = appConfig.getKey_enter();

            byte[] deContent = CryptoUtil.decrypt(enContent.getBytes(), key.getBytes());
            String realContent = new String(deContent);
            cacheManager.addDiskCache(diskCacheKey, realContent);
            Type t = new TypeToken<List<DataType>>() {
            }.getType();
            return new Gson().fromJson(realContent, t);
        } catch (Exception ex) {
            // backup source unavailable; fall through
        }

        return null;
    }

    public List<DataType> getZipData(String filename) {
        try {

            String content = FileUtil.readFile(context, filename);
            JSONObject json = new JSONObject(content);
            String enContent = json.getString("data");
            String key = appConfig.getKey_enter();
            byte[] deContent = CryptoUtil.decrypt(enContent.getBytes(), key.getBytes());
            String realContent = new String(deContent);
            // The plaintext is cached before Gson parses it.
            cacheManager.addDiskCache(diskCacheKey, realContent);
            Type t = new TypeToken<List<DataType>>() {
            }.getType();
            List<DataType> channelTypes = new Gson().fromJson(realContent, t);
            PrefsStore prefsStore = new PrefsStore(context);
            // Reached only after decrypt and parse both succeed, so isUpdate(zipKey) returns false
            // from then on.
            prefsStore.putString(lastZipKeyName, zipKey);
            return channelTypes;
        } catch (Exception ex) {
            LogUtil.v("data loader fail:" + Log.getStackTraceString(ex));
            StatsReporter sd = new StatsReporter();
            sd.sdFlow("K_API_FAIL", "fail steam_" + Log.getStackTraceString(ex));
            // Whatever the backup returns is passed on, including null.
            return loadBak();
        }

    }

    /**
     * Returns true when the key differs from the stored one, e.g. stored "" vs "abc" gives true;
     * an empty key on first run matches the "" default and gives false.
     */
    public boolean isUpdate(String key) {
        PrefsStore prefsStore = new PrefsStore(context);
        String lastKey = prefsStore.getString(lastZipKeyName, "");
        if (TextUtils.equals(lastKey, key)) {
            return false;
        }

        return true;
    }

    /**
     * Gson returns null for a null cache string, so an empty cache gives null; on an exception
     * loadBak runs, which may refresh the cache, but this call still returns null.
     */
    public List<DataType> loadFromCache() {
        try {
            String cacheData = cacheManager.getDiskCache(diskCacheKey);
            Type t = new TypeToken<List<DataType>>() {
            }.getType();
            return new Gson().fromJson(cacheData, t);
        } catch (Exception e) {
            loadBak();
        }
        return null;
    }

    /**
     * Shared by all instances and supplies both the backup URL and the decryption key.
     */
    private static ApiConfig appConfig = new ApiConfig();
}
