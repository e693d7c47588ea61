/*
 * Returns the cached guide JSON when there is one. Otherwise it fetches from ApiRepository's
 * domain with a browser user agent, keeps only entries that have a title, startTime and endTime,
 * wraps them with the channel id, and caches the result. Any failure or empty answer gives ""
 * rather than null. Nothing is cached in that case, so the next call fetches again.
 */
package unnamed;

import android.content.Context;

import com.qy.kktv.home.utils.StringUtils;
import com.qy.kktv.home.utils.UserAgentUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Programme guide of "mgzb-" channels. tvgName is the channel id ("mgzb-xxx", the cache key) and
 * tvgId its "mgzb://xxx" form; the guide comes from the app's own server as
 * {"content":[{"title","playTime","startTime","endTime"}]} with times in milliseconds, and is
 * returned in the app's programme JSON ({"id","content"}), cached per channel and date.
 */
public class MgzbEpgSource extends EpgFetcher {

    @Override
    public String getEpg(Context context, String tvgName, String tvgId, String date) {
        try {
            String data = EpgCache.getData(context, tvgName, date);
            if (!StringUtils.isBlank(data)) {
                return data;
            }
            String code = stripScheme(tvgId);
            String url = String.format("%s/api/epg?c=%s&d=%s", ApiRepository.getDomain(), code, date);
            String body = httpGet(url, UserAgentUtils.getFakeWindowsBrowserAgent(), null);
            if (StringUtils.isBlank(body)) {
                return "";
            }
            JSONArray content = new JSONObject(body).optJSONArray("content");
            if (content == null) {
                return "";
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < content.length(); i++) {
                JSONObject item = content.optJSONObject(i);
                // Entries without a title or times are dropped.
                if (item == null || !item.has("title") || !item.has("startTime") || !item.has("endTime")) {
                    continue;
                }
                JSONObject program = new JSONObject();
                program.put("title", item.optString("title"));
                program.put("playTime", item.optString("playTime"));
                // optLong gives 0 when a time is present but not a number, so such an entry is
                // kept with time 0.
                program.put("startTime", item.optLong("startTime"));
                program.put("endTime", item.optLong("endTime"));
                list.put(program);
            }
            // An answer with no usable entries counts as no guide and is not cached.
            if (list.length() == 0) {
                return "";
            }
            JSONObject result = new JSONObject();
            result.put("id", tvgName);
            result.put("content", list);
            String json = result.toString();
            // Cached under the same channel id and date that were read at the top.
            EpgCache.save(context, json, tvgName, date);
            return json;
        } catch (Throwable t) {
        }
        return "";
    }
}
