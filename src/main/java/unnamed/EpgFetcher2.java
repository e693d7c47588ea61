/*
 * Fetches one day's programme guide for a channel, first from EpgCache and otherwise from a remote
 * epginfo JSON API. The response is converted into a JSON object holding the channel name as "id"
 * and a "content" list of title, playTime, startTime and endTime entries. That object is cached
 * before it is returned. Any failure or empty result yields an empty string.
 */
package unnamed;

import android.content.Context;

import com.qy.kktv.home.utils.StringUtils;
import com.qy.kktv.home.utils.UserAgentUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgFetcher2 extends EpgFetcher {
    @Override
    public String getEpg(final Context context, final String tvgName, final String tvgId, final String date) {
        try {
            final String data = EpgCache.getData(context, tvgName, date);
            // A non-blank cache hit returns without any network call; a blank or missing entry
            // falls through to the fetch.
            if (!StringUtils.isBlank(data)) {
                return data;
            }
            // The stripped code goes into the URL and is also the key of the response object that
            // holds the programme list.
            final String code = stripScheme(tvgId);
            final String urlFormat = com.qy.kktv.home.utils.ServerAddress.rewrite("http://api.cntv.cn/epg/epginfo?serviceId=cbox&c=%s&d=%s");
            final String url = String.format(urlFormat, code, date);
            final String body = httpGet(url, UserAgentUtils.getFakeWindowsBrowserAgent(), null);
            // The contains check is a cheap filter before parsing; if the key is still absent,
            // optJSONObject returns null and the resulting NullPointerException is caught below,
            // returning "".
            if (!StringUtils.isBlank(body) && body.contains(code)) {
                final JSONArray programs = new JSONObject(body).optJSONObject(code).optJSONArray("program");
                if (programs != null && programs.length() > 0) {
                    final JSONArray list = new JSONArray();
                    for (int i = 0; i < programs.length(); ++i) {
                        final JSONObject item = programs.optJSONObject(i);
                        // Entries missing any of t, st or et are skipped, while a missing showTime
                        // becomes "" through optString.
                        if (item != null && item.has("t") && item.has("st") && item.has("et")) {
                            final String title = item.optString("t");
                            final String playTime = item.optString("showTime");
                            // st and et are seconds and are scaled to milliseconds, e.g.
                            // 1700000000 becomes 1700000000000.
                            final long startTime = item.optLong("st") * 1000L;
                            final long endTime = item.optLong("et") * 1000L;
                            final JSONObject entry = new JSONObject();
                            entry.put("title", title);
                            entry.put("playTime", playTime);
                            entry.put("startTime", startTime);
                            entry.put("endTime", endTime);
                            list.put(entry);
                        }
                    }
                    // Empty results are returned without being cached, so the next call fetches
                    // again.
                    if (list.length() == 0) {
                        return "";
                    }
                    final JSONObject result = new JSONObject();
                    result.put("id", tvgName);
                    result.put("content", list);
                    final String json = result.toString();
                    EpgCache.save(context, json, tvgName, date);
                    return json;
                }
            }
        }
        catch (Throwable t) {}
        return "";
    }
}
