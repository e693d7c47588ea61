/*
 * Fetches the channel list as a JSON object whose "data" field is decrypted with a configured key,
 * stores the decrypted JSON in the disk cache, and turns it into DataType items with Gson,
 * filtered through ListCopier.filterShop. buildRequest supplies the request and parseResponse
 * handles the reply. If the response is not a successful network response, the list comes from the
 * disk cache instead. If any step throws, a backup address is tried through loadBak. A successful
 * network load also records the channel URL in preferences, which is what isUpdate compares
 * against.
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
import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.StatsReporter;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ChannelListLoader extends HttpLoadTask<Void, List<DataType>> {
    private Context context = null;

    private DiskCacheManager cacheManager = DiskCacheManager.getInstance();
    /**
     * The network, backup and cache paths all use this one key, so a successful network or backup
     * load replaces what loadFromCache later returns.
     */
    private String diskCacheKey = "datacdn_channel";
    private static ApiConfig apiConfig = new ApiConfig();

    private String channelUrl = "";
    /**
     * Preference key holding the channel URL of the last network load that got as far as parsing.
     */
    private String lastChannelKey = "last_channel_key";

    public ChannelListLoader(Context context, String channelUrl) {
        this.context = context;
        // The cache is set up with the context here, before any path reads or writes it.
        cacheManager.intCache(context);
        this.channelUrl = channelUrl;
    }

    /**
     * Fetches synchronously from the backup channel address and repeats the decrypt, cache and
     * parse steps of parseResponse, but does not record the URL; any exception, such as a missing
     * "data" field, gives null.
     */
    private List<DataType> loadBak() {
        try {
            HttpRequest request = HttpRequest.get(apiConfig.getbakChannel());
            String jsonBody = request.body();
            JSONObject jo = new JSONObject(jsonBody);
            String data = jo.getString("data");

            String key = apiConfig.getKey_enter();
            byte[] keyBytes = key.getBytes();

            byte[] decrypted = CryptoUtil.decrypt(data.getBytes(), keyBytes);
            String dec = new String(decrypted);

            // The decrypted text is stored before Gson parses it, so text that then fails to parse
            // still replaces the cached copy.
            cacheManager.addDiskCache(diskCacheKey, dec);

            Type listType = new TypeToken<List<DataType>>() {
            }.getType();
            Gson gson = new Gson();
            List<DataType> dataList = gson.fromJson(dec, listType);

            return new ListCopier().filterShop(dataList);

        } catch (Exception ee) {
            return null;
        }
    }

    /**
     * With nothing stored the default "" is compared, so any non-empty URL counts as an update
     * until a network load records one.
     */
    public boolean isUpdate(String newChannelUrl) {
        PrefsStore store = new PrefsStore(context);
        String lastUrl = store.getString(lastChannelKey, "");
        return !TextUtils.equals(lastUrl, newChannelUrl);
    }

    /**
     * Reads only the disk cache and reports any exception as null.
     */
    public List<DataType> loadFromCache() {
        try {
            String cacheData = cacheManager.getDiskCache(diskCacheKey);
            Type listType = new TypeToken<List<DataType>>() {
            }.getType();
            Gson gson = new Gson();
            List<DataType> dataList = gson.fromJson(cacheData, listType);

            return new ListCopier().filterShop(dataList);
        } catch (Exception ee) {
            // when not cached
            return null;
        }
    }

    @Override
    protected Request buildRequest(Void... input) {
        if (!TextUtils.isEmpty(channelUrl) && channelUrl.startsWith("http")) {
        }
        return ApiRepository.getInstance().getChannelsRequestNewCdn(channelUrl);
    }

    @Override
    protected List<DataType> parseResponse(Response response, Exception e) {
        try {
            // networkResponse() is null when OkHttp answered purely from its own HTTP cache, so
            // such replies take the disk-cache branch like failures do.
            if (response != null && response.isSuccessful() && response.networkResponse() != null) {
                String jsonBody = response.body().string();
                JSONObject jo = new JSONObject(jsonBody);
                String data = jo.getString("data");

                String key = apiConfig.getKey_enter();
                byte[] keyBytes = key.getBytes();

                byte[] decrypted = CryptoUtil.decrypt(data.getBytes(), keyBytes);
                String dec = new String(decrypted);

                // 本地缓存
                cacheManager.addDiskCache(diskCacheKey, dec);

                // 反序列化结果
                Type listType = new TypeToken<List<DataType>>() {
                }.getType();
                Gson gson = new Gson();
                List<DataType> dataList = gson.fromJson(dec, listType);

                PrefsStore store = new PrefsStore(context);
                // Reached only after the decrypted text parsed, so a URL whose data fails to
                // deserialize is not recorded.
                store.putString(lastChannelKey, channelUrl);

                return new ListCopier().filterShop(dataList);
            } else {
                // network fails also load from cache
                new StatsReporter().sdFlow("K_API_FAIL", "FAI LOAD CACHE");

                // Covers failed requests and non-2xx replies; if this cached text is missing or
                // cannot be parsed, the resulting exception falls through to loadBak.
                String cacheData = cacheManager.getDiskCache(diskCacheKey);
                Type listType = new TypeToken<List<DataType>>() {
                }.getType();
                Gson gson = new Gson();
                List<DataType> dataList = gson.fromJson(cacheData, listType);
                return new ListCopier().filterShop(dataList);
            }
        } catch (Exception ee) {
            LogUtil.v("data loader fail:"+ Log.getStackTraceString(ee));
            new StatsReporter().sdFlow("K_API_FAIL", "fail steam_"+Log.getStackTraceString(ee));

            // The backup result is final, so null comes back when both the main path and the
            // backup fail.
            return loadBak();
        }
    }
}
