/*
 * AdListener that reads the whole response body as a string.
 */
package com.vallemex.advertsdk.core;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Hands on the response body as text.
 */
public abstract class ResponseCallback extends AdListener<String> {

    @Override
    public String parseResponse(Call call, Response response) throws IOException {
        // A missing body yields an empty string, never null.
        return response.body() == null ? "" : response.body().string();
    }
}
