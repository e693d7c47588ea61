package unnamed;

import android.content.Context;

import com.qy.kktv.home.utils.StringUtils;
import com.qy.kktv.home.utils.UserAgentUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgFetcher2 extends EpgFetcher {
    @Override
    public String getEpg(final Context context, final String parentCode, final String platform, final String date) {
        try {
            // A cached value for this code and date skips the network entirely.
            final String data = EpgCache.getData(context, parentCode, date);
            if (!StringUtils.isBlank(data)) {
                return data;
            }
            final String s = stripScheme(platform);
            final String http = com.qy.kktv.home.utils.ServerAddress.rewrite("http://api.cntv.cn/epg/epginfo?serviceId=cbox&c=%s&d=%s");
            final String s2 = String.format(http, s, date);
            final String httpGet = httpGet(s2, UserAgentUtils.getFakeWindowsBrowserAgent(), null);
            // The stripped channel code must appear in the body, because it is the key of the
            // object read next.
            if (!StringUtils.isBlank(httpGet) && httpGet.contains(s)) {
                final JSONArray optJSONArray = new JSONObject(httpGet).optJSONObject(s).optJSONArray("program");
                if (optJSONArray != null && optJSONArray.length() > 0) {
                    final JSONArray list = new JSONArray();
                    for (int i = 0; i < optJSONArray.length(); ++i) {
                        final JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                        // Entries lacking t, st or et are dropped silently; showTime is optional
                        // and becomes "" when absent.
                        if (optJSONObject != null && optJSONObject.has("t") && optJSONObject.has("st") && optJSONObject.has("et")) {
                            final String optString = optJSONObject.optString("t");
                            final String optString2 = optJSONObject.optString("showTime");
                            // Start and end values are scaled by 1000, so st 1700000000 is stored
                            // as 1700000000000.
                            final long n = optJSONObject.optLong("st") * 1000L;
                            final long n2 = optJSONObject.optLong("et") * 1000L;
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.put("title", optString);
                            jsonObject.put("playTime", optString2);
                            jsonObject.put("startTime", n);
                            jsonObject.put("endTime", n2);
                            list.put(jsonObject);
                        }
                    }
                    // An all-dropped list returns "" without caching, so the next call fetches
                    // again.
                    if (list.length() == 0) {
                        return "";
                    }
                    final JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("id", parentCode);
                    jsonObject2.put("content", list);
                    final String string = jsonObject2.toString();
                    EpgCache.save(context, string, parentCode, date);
                    return string;
                }
            }
        }
        catch (Throwable t) {}
        return "";
    }
}
