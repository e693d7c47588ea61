/*
 * Runs one synchronous GET with fixed timeouts and the caller's headers, and gives back the
 * response body as a string. Every failure comes back as null, so callers cannot tell a refused
 * request from a dropped connection.
 */
package com.qy.kktv.home.utils;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Map;

/**
 * Small blocking HTTP helper for the login and QR requests.
 */
public class HttpUtils {
    /**
     * Milliseconds. The connection may take up to 5 s to open, and each read may then wait up to
     * 10 s.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * GETs url with the given headers (entries with a null name or value are left out) and returns
     * the body, or null when the request fails or the server answers with an error status.
     */
    public static String doHttpGetString(String url, Map<String, String> headers) {
        try {
            HttpRequest request = HttpRequest.get(url)
                    .connectTimeout(CONNECT_TIMEOUT)
                    .readTimeout(READ_TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // Skipping a null name or value keeps a partly filled header map from aborting
                    // the whole request.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        request.header(entry.getKey(), entry.getValue());
                    }
                }
            }
            // The headers must already be set at this point, because asking for the status is what
            // sends the request.
            if (!request.ok()) {
                return null;
            }
            return request.body();
        } catch (Exception e) {
            Log.w("HttpUtils", "get failed: " + url, e);
            return null;
        }
    }
}
