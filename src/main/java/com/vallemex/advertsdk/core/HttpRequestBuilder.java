/*
 * Wraps an OkHttp Request.Builder so callers can add fixed headers in a chain and then send the
 * request asynchronously through the SDK's shared client. ResponseHandler adapts OkHttp's callback
 * to an AdListener. Successful responses go to onSuccess with the body left open, while non-2xx
 * statuses and network errors go to onFailure.
 */
package com.vallemex.advertsdk.core;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequestBuilder {

    public static final String HEADER_KEY = StringDecoder.decode("", "");
    public static final String HEADER_VALUE = StringDecoder.decode("", "");

    public Request.Builder requestBuilder = new Request.Builder();

    /**
     * Returns this so header calls can be chained before enqueue.
     */
    public HttpRequestBuilder addDefaultHeader() {
        requestBuilder.addHeader(HEADER_KEY, StringDecoder.decode("", ""));
        return this;
    }

    public HttpRequestBuilder addExtraHeader() {
        requestBuilder.addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        return this;
    }

    public void enqueue(AdListener<?> listener) {
        // The request is built only at this point, so the URL and headers must already be set on
        // requestBuilder. OkHttp refuses to build a request without a URL.
        ConfigManager.getInstance().httpClient.newCall(requestBuilder.build()).enqueue(new ResponseHandler(listener));
    }

    public static class ResponseHandler implements Callback {

        public final AdListener<?> listener;

        public ResponseHandler(AdListener<?> listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            DebugLog.debug(e.toString());
            if (listener != null) {
                listener.onFailure(call, e);
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            // isSuccessful covers status codes 200 to 299. For example, a 404 goes to onFailure
            // with the code in the message.
            if (response.isSuccessful()) {
                if (listener != null) {
                    listener.onSuccess(call, response);
                }
            } else {
                Exception exception = new Exception(StringDecoder.decode("", "") + response.code());
                if (listener != null) {
                    listener.onFailure(call, exception);
                }
                // On failure the body is closed here. On success it stays open for the listener to
                // read.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
    }

}
