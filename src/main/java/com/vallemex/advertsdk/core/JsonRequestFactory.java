/*
 * Builds an HttpRequestBuilder that POSTs to url. The body is entityObject serialized with the
 * shared GsonHolder Gson, under a media type parsed from a decoded string.
 */
package com.vallemex.advertsdk.core;

import okhttp3.MediaType;
import okhttp3.RequestBody;

//构建json文件请求参数
public class JsonRequestFactory {
    public static HttpRequestBuilder createJsonPost(String url, Object entityObject) {
        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.requestBuilder.url(url);
        String jsonString = GsonHolder.gson.toJson(entityObject);
        RequestBody body = RequestBody.create(MediaType.parse(StringDecoder.decode("", ""))
                , jsonString);
        builder.requestBuilder.post(body);
        return builder;
    }
}
