/*
 * Fetches ad settings in the background and decrypts them in two stages: the first decryption
 * yields a file URL, and the downloaded file's "data" field is decrypted with the same key into an
 * AdData. The splash part of each fetch is stored in ChannelPrefs through downloadImage and
 * startDownloadFile, which also start the image and video downloads. The splash getters read those
 * stored values back. The exit and play getters read only the in-memory AdData, so they return ""
 * until a fetch in this process has succeeded. canShowPlayAdUrl and savePlayShowTime together
 * limit the play ad to one showing per calendar day.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.AdData;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.utils.ApiConfig;
import com.qy.kktv.home.utils.CryptoUtil;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.FileHashUtils;
import com.qy.kktv.home.utils.FileUtil;
import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.ImageCache;
import com.qy.kktv.home.utils.RxTransformers;

import java.io.File;

import org.json.JSONObject;

/**
 * Process-wide singleton. The last fetched AdData lives only in memory, while splash settings are
 * kept in ChannelPrefs under the keys below, so they survive restarts.
 */
public class AdManager {
    /**
     * Created eagerly when the class loads; getInstance returns this field.
     */
    public static AdManager instance = new AdManager();


    //存储数据的key
    public String splashUrlKey = "kp_ad";
    /**
     * Holds the splash video URL. It is written before the download starts, so it means
     * "requested", not "downloaded".
     */
    public String splashVideoKey = "kp_video_ad";
    /**
     * Holds the time in epoch milliseconds at which the play ad was last shown, written by
     * savePlayShowTime.
     */
    public String playShowTimeKey = "showplayadtime_v1";
    /**
     * Holds the splash show time as the raw string from the server, which getSplashTime later
     * parses as an int.
     */
    public String splashTimeKey = "kping_time";


    /**
     * Replaced only by handleAdData. It stays null, or keeps the previous fetch, whenever a fetch
     * fails before the Gson step.
     */
    private AdData adData;
    private ChannelPrefs prefs = ChannelPrefs.getInstance();
    /**
     * Supplies the single key used for both the outer envelope and the inner ad payload.
     */
    private static ApiConfig keyConfig = new ApiConfig();


    public static AdManager getInstance() {
        return instance;
    }

    @SuppressLint("CheckResult")
    public void requestAd(Context context) {
        // Errors from the fetch are handed to an empty consumer, so a failed request leaves adData
        // and every stored key as they were.
        ApiRepository.getInstance()
                .getAdvertiseDataApi()
                .compose(RxTransformers.schedulersTransformer_IO())
                .compose(RxTransformers.exceptionTransformer())
                .subscribe(updateData -> handleAdData(context, updateData), new ErrorConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        //不处理
                    }
                });
    }

    /**
     * Runs in the subscriber, and it makes a blocking HTTP GET, so it must not be delivered on the
     * main thread. Objects that are not MiuiUpdateData are ignored.
     */
    private void handleAdData(Context context, Object object) throws Exception {
        if (object instanceof MiuiUpdateData) {
            try {
                MiuiUpdateData updateData = (MiuiUpdateData) object;
                if (updateData == null) return;
                //处理广告数据的获取以及本地缓存的清空
                String content = updateData.getData();
                String key = keyConfig.getKey_enter();
                // The decrypted bytes are trimmed before parsing, because JSONObject rejects
                // trailing non-JSON text.
                String json = new String(CryptoUtil.decrypt(content.getBytes(), key.getBytes())).trim();
                JSONObject jsonObj = new JSONObject(json);
                String fileUrl = jsonObj.getString("fileUrl");
                // A second, synchronous download: the envelope only points to a file, and the
                // actual ad JSON is inside that file's "data" field.
                String fileBody = HttpRequest.get(fileUrl).body();
                JSONObject fileJson = new JSONObject(fileBody);
                String adJson = fileJson.getString("data");
                adJson = new String(CryptoUtil.decrypt(adJson.getBytes(), key.getBytes())).trim();
                Gson gson = new Gson();
                adData = gson.fromJson(adJson, AdData.class);
                if (null != adData) {
                    // Only an open splash entry updates the image, show-time and video keys.
                    // Otherwise only the image key is cleared, so a stored video URL and show time
                    // stay in place.
                    if (null != adData && null != adData.getKaiping() && adData.getKaiping().isOpen()) {
                        downloadImage(adData.getKaiping().getPic(), adData.getKaiping().getShowTime());
                        startDownloadFile(context, adData.getKaiping().getVideoUrl());
                    } else {
                        clearHistory();
                    }
                }
            } catch (Throwable t) {
            }
        }

    }

    /**
     * A stored URL equal to the new one skips the download. Because the key is written before the
     * download runs, a failed download is not retried by a later fetch with the same URL.
     */
    private void startDownloadFile(Context context, String videoUrl) {
        if(prefs == null) {
            return;
        }
        if (TextUtils.isEmpty(videoUrl)) {
            prefs.putValue(splashVideoKey, "");
            return;
        }
        String historyVideoUrl = prefs.getString(splashVideoKey, "");
        if (!TextUtils.isEmpty(historyVideoUrl) && historyVideoUrl.equals(videoUrl)) {
            return;
        }
        prefs.putValue(splashVideoKey, videoUrl);
        new AsyncLoader<File>() {
            @Override
            protected File doInBackground() {
                try {
                    // An empty path ends the task without downloading. An existing file at the
                    // path is reused as is.
                    String path = FileUtil.getDownloadMp4Path(context, videoUrl);
                    if (TextUtils.isEmpty(path)) {
                        return null;
                    }
                    File dest = new File(path);
                    if (dest.exists()) {
                        return dest;
                    }
                    return FileUtil.download(videoUrl, path);
                } catch (Throwable t) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(File file) throws Exception {

            }
        }.start();
    }

    /**
     * Returns true only when a play ad URL exists and the stored show time falls on a different
     * day. For example, a time saved this morning gives false until tomorrow.
     */
    public boolean canShowPlayAdUrl() {
        String adUrl = getPlayAdurl();
        if (TextUtils.isEmpty(adUrl)) {
            return false;
        }
        if (prefs == null) {
            return false;
        }
        long showTime = prefs.getLong(playShowTimeKey);
        if (!DateUtils.isSameDay(showTime)) {
            return true;
        }
        return false;
    }

    /**
     * Callers record the showing here, and that closes the canShowPlayAdUrl gate for the rest of
     * the day.
     */
    public void savePlayShowTime() {
        if (prefs == null) {
            return;
        }
        prefs.putValue(playShowTimeKey, System.currentTimeMillis());
    }


    /**
     * Clears only the image URL, which makes hasKaiPing false and getSplashUrl empty.
     */
    public void clearHistory() {
        if (prefs == null) {
            return;
        }
        prefs.putValue(splashUrlKey, "");
    }

    /**
     * The show time is stored even when the URL is empty. The download is skipped only when the
     * stored URL equals the new one and its cached file exists. For example, stored A, new A and a
     * file present returns early; new B stores B and downloads it.
     */
    public void downloadImage(String url, String showtime) {
        if (prefs == null) {
            return;
        }
        prefs.putValue(splashTimeKey, showtime);
        if (TextUtils.isEmpty(url)) {
            prefs.putValue(splashUrlKey, "");
            return;
        }
        String historyUrl = prefs.getString(splashUrlKey, "");
        // The cache file name is the MD5 of the stored URL. The skip needs the two URLs to be
        // equal anyway, so this names the same file the new URL would.
        String name = FileHashUtils.getMD5String(historyUrl);
        File file = new File(ImageCache.getCacheDir(KkApplication.get()), name);
        if (!TextUtils.isEmpty(historyUrl) && historyUrl.equals(url) && file.exists()) {
            return;
        }
        prefs.putValue(splashUrlKey, url);
        ImageCache.startDownloadImage(url);

    }

    /**
     * Reads only the in-memory data, so it gives "" before any fetch or when the exit entry is
     * closed.
     */
    public String getExitAdurl() {
        if (adData != null && adData.getExit() != null && adData.getExit().isOpen()) {
            return adData.getExit().getPic();
        }
        return "";
    }

    /**
     * Needs a non-empty picture and an open flag. Either missing gives "".
     */
    public String getPlayAdurl() {
        if (adData != null && adData.getPlay() != null && !TextUtils.isEmpty(adData.getPlay().getPic()) && adData.getPlay().isOpen()) {
            return adData.getPlay().getPic();
        }
        return "";
    }

    /**
     * Checks only the persisted URL, so it can be true after a restart before any fetch, and
     * whether or not the image has finished downloading.
     */
    public boolean hasKaiPing() {
        if (prefs == null) {
            return false;
        }
        String historyUrl = prefs.getString(splashUrlKey, "");
        if (TextUtils.isEmpty(historyUrl)) {
            return false;
        }
        return true;
    }

    public int getSplashTime() {
        if (prefs == null) {
            return 0;
        }
        String time = prefs.getString(splashTimeKey, "");
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        // Integer.parseInt throws NumberFormatException if the server stored a non-numeric show
        // time; for example, "5" gives 5.
        return Integer.parseInt(time);
    }

    public String getSplashUrl() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(splashUrlKey, "");
    }

    /**
     * Returns "" after a fetch whose open splash entry had no video, and keeps the last value when
     * the splash entry is closed.
     */
    public String getSplashVideoUrl() {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(splashVideoKey, "");
    }
}
