/*
 * Builds an immutable OkHttp Request in the constructor from loose parts and keeps the listener
 * that will receive the answer. The body is the first of body, content, bytes or file that is set.
 * Query params are used only when there is no body, and headers are added as given. A null method
 * is chosen by whether a body exists.
 */
package com.vallemex.advertsdk.core;

import java.io.File;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One plain HTTP call: the OkHttp request built from its parts, and the listener of its answer.
 * Without a body or content it is a GET with the params in the query.
 */
public class ApiRequest {
    public final Request httpRequest;
    public final AdListener<?> listener;

    public ApiRequest(Object tag, String url, String method, Map<String, String> headers,
                      Map<String, String> params, String content, MediaType contentType,
                      byte[] bytes, File file, RequestBody body, Integer id, AdListener<?> listener) {
        this.listener = listener;
        // HttpUrl.get throws IllegalArgumentException for a malformed url, so a bad address fails
        // at construction.
        HttpUrl httpUrl = HttpUrl.get(url);
        RequestBody requestBody = body;
        // An explicit body wins; otherwise content, then bytes, then file, each typed with
        // contentType.
        if (requestBody == null && content != null) {
            requestBody = RequestBody.create(contentType, content);
        } else if (requestBody == null && bytes != null) {
            requestBody = RequestBody.create(contentType, bytes);
        } else if (requestBody == null && file != null) {
            requestBody = RequestBody.create(contentType, file);
        }
        if (params != null && requestBody == null) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            httpUrl = urlBuilder.build();
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader keeps repeated names rather than replacing an earlier value.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // A null method picks GET without a body and POST with one; OkHttp's builder rejects an
        // explicit GET that has a body.
        String realMethod = method != null ? method : (requestBody == null ? "GET" : "POST");
        builder.method(realMethod, requestBody);
        this.httpRequest = builder.build();
    }
}
