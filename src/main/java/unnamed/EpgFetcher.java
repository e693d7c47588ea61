/*
 * Base for EPG sources: subclasses implement getEpg and can use two helpers, one that drops a
 * URL's scheme and one that performs a blocking HTTP GET with an optional user agent and headers,
 * returning the response body as a string.
 */
package unnamed;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.StringUtils;

import java.util.Map;
import java.util.Set;

public abstract class EpgFetcher {

    public abstract String getEpg(Context context, String tvgName, String tvgId, String date);

    /**
     * 去除url的请求协议
     * 如:http://www.example.com去除后：www.example.com
     */
    String stripScheme(String url) {
        return StringUtils.isBlank(url) || !url.contains("://") ? url : url.split("://")[1];
    }

    String httpGet(String uri, String userAgent, Map<String, String> headers) {

        HttpRequest request = HttpRequest.get(uri);
        if (!StringUtils.isBlank(userAgent)) {
            request = request.userAgent(userAgent);
        }


        if (headers != null) {

            Set<Map.Entry<String, String>> entries = headers.entrySet();

            for (Map.Entry<String, String> entry : entries) {
                if (entry == null) continue;
                // Null entries and entries with a blank key or value are skipped rather than sent.
                if (StringUtils.isBlank(entry.getKey()) || StringUtils.isBlank(entry.getValue()))
                    continue;
                request = request.header(entry.getKey(), entry.getValue());
            }

        }
        // Connect timeout is 5 s and read timeout 10 s, given in milliseconds.
        request = request.connectTimeout(5000).readTimeout(10000);
        return request.body();
    }


}
