/*
 * Wraps a single AdminBridge core behind an eagerly built singleton. readyPrepare runs on a new
 * thread: it extracts a bundled file into the private "dex" directory when the file is missing or
 * older than the app, then attaches the context, starts the core and reports a status. parse turns
 * the core's answer for a channel URL into a KPlaySource, reading either a JSON object or a bare
 * URL and collecting request headers. Most other methods pass straight through to the core.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.qy.kktv.home.d.KPlaySource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PlaySourceManager {
    /**
     * Created in the static initializer, so every getInstance call returns the same object.
     */
    private static final PlaySourceManager instance;

    static {
        instance = new PlaySourceManager();
    }

    private Bundle extras = new Bundle();
    private AdminBridge core = new AdminBridge();
    private PlaySourceManager() {
        new HashMap<String, String>();
    }
    /**
     * When PrefsStore holds an entry keyed by the source URL, a non-empty value becomes the
     * User-Agent header. Any Throwable is swallowed, so a failed lookup never fails parse.
     */
    private static void applyStoredUserAgent(String url, Map<String, String> header) {
        try {
            if (com.qy.kktv.home.utils.PrefsStore.getInst().hasKey(url)) {
                String userAgent = com.qy.kktv.home.utils.PrefsStore.getInst().findValue(url);
                if (!TextUtils.isEmpty(userAgent)) {
                    header.put("User-Agent", userAgent);
                }
            }
        }catch (Throwable e) {

        }
    }
    public static PlaySourceManager getInstance() {
        return instance;
    }

    public void setHeaders(Map<String, String> headers) {
    }

    private boolean isValidUrl(String url) {
        if (com.qy.kktv.home.utils.StringUtils.isBlank(url)) {
            return false;
        }
        try {
            Uri u = Uri.parse(url);
            String scheme = u.getScheme();
            String host = u.getAuthority();
            return !com.qy.kktv.home.utils.StringUtils.isBlank(scheme) && !com.qy.kktv.home.utils.StringUtils.isBlank(host);
        } catch (Exception e) {
            return false;
        }
    }

    public void adjustShopBanner(String url, ImageView image) {
        core.adjustShopBanner(url, image);
    }
    public int getVersionCode(Context context) {
        return AppUtils.getVersionCodeJar(context);
    }



    public void hookView(View[] views) {
        core.hookView(views);
    }

    /**
     * Returns null for a blank core response, invalid play URL or any JSON error. Otherwise it
     * returns a source whose header map is never null.
     */
    public KPlaySource parse(String url) {
        String response = core.parseChannel(url);
        if (com.qy.kktv.home.utils.StringUtils.isBlank(response)) {
            return null;
        }
        KPlaySource s = null;
        if (response.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(response);
                String playUrl = json.optString("url");
                if (!isValidUrl(playUrl)) {
                    return null;
                }
                s = new KPlaySource(playUrl);
                int type = json.optInt("decType");
                String epgName = json.optString("name");
                // The "time" value is multiplied by 60, so 5 becomes a seek time of 300. A missing
                // key gives 0.
                int seekSeconds = json.optInt("time");
                s.setSeekTime(seekSeconds * 60);
                s.setDecType(type);
                s.setEpgName(epgName);
                Map<String, String> header = new HashMap<>();
                JSONObject extraInfo = json.optJSONObject("extraInfo");
                if (extraInfo != null) {
                    // Every extraInfo key is copied as a header, and any exception here discards
                    // the whole result.
                    Iterator<String> iter = extraInfo.keys();
                    if (iter != null) {
                        while (iter.hasNext()) {
                            String key = iter.next();
                            header.put(key, extraInfo.getString(key));
                        }
                    }
                }
                // Applied after extraInfo, so a stored User-Agent replaces one that came from
                // extraInfo.
                applyStoredUserAgent(url, header);
                s.setExtraInfo(header);
            } catch (Exception e) {
                return null;
            }
        } else {
            // A non-JSON response is itself the play URL. If it is invalid, s stays null and null
            // is returned.
            if (isValidUrl(response)) {
                Map<String, String> header = new HashMap<>();
                s = new KPlaySource(response);
                applyStoredUserAgent(url, header);
                // Written after the stored value, so for such responses this fixed User-Agent
                // wins.
                if (response.contains("ysten")) {
                    header.put("User-Agent","0151");
                    Log.d("lgio","add_header!!");
                }
                s.setExtraInfo(header);
            }
        }
        return s;
    }

    public String parserEpgInfo(String url, String epgId, boolean fullInfo) {
        return core.parseEpgInfo(url, epgId, fullInfo);
    }

    public void readyPrepare(final Context context,
                             final InitCallback listener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                int miuiVersionCode = AppUtils.getVersionCodeJar(context);
                int expectedCode = AppUtils.getVersionCode(context);
                int status = 0;
                File dexDir = context.getDir("dex", Context.MODE_PRIVATE);
                File dexFile = new File(dexDir, "miui.apk");
                // The file is re-extracted when it is missing or when the version code from
                // AppUtils.getVersionCodeJar is lower than AppUtils.getVersionCode.
                if (!dexFile.exists() || miuiVersionCode < expectedCode) {
                    try {
                        AppUtils.extract(context, dexFile);
                    } catch (IOException e) {
                        Log.e("MIPM", "", e);
                        // An extraction failure is reported as status -1, but the core is still
                        // attached and started.
                        status = -1;
                    }
                }
                core.attachContext(context);
                core.beginApp(extras);
                if (listener != null) {
                    // The listener is called on this background thread with 0 or -1, not on the
                    // main thread.
                    listener.onInitSDk(status);
                }
            }
        })).start();
    }

    public void shutDown() {
        if (core != null) {
            core.stopApp();
        }
    }

    public void stopPlay(String url) {
        core.stopPlay(url);
    }
}
