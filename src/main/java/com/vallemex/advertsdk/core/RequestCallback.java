package com.vallemex.advertsdk.core;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RequestCallback implements Callback {
    public final ApiRequest callback;

    public RequestCallback(ApiRequest callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        DebugLog.debug(e.toString());
        if (callback.listener != null)
            callback.listener.onCallResult(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) {

        if (response == null) {
            if (callback.listener != null) {
                callback.listener.onCallResult(call, new Exception(StringDecoder.decode("", "")));
            }
            return;
        }
        if (response.isSuccessful()) {
            if (callback.listener != null)
                callback.listener.onCallResult(call, response);
        } else {
            Exception e = new Exception(StringDecoder.decode("", "") + response.code());
            if (callback.listener != null) {
                callback.listener.onCallResult(call, e);
                if (response.body() != null) {
                    response.body().close();
                }
            }
        }
    }
}
