package com.vallemex.advertsdk.core;

import android.util.Log;

import okhttp3.Call;

public class ReportCallback extends BaseCallback<ResponseData> {

    public ReportCallback(AdLoadTask task) {
    }

    @Override
    public void onSuccess(Object o) {
        ResponseData responseData = (ResponseData) o;
        String logMsg = StringDecrypt.decrypt("", "");
        Logger.debug(logMsg + GsonHolder.gson.toJson(responseData));
        if (responseData != null && responseData.res != null) {
            boolean compare = responseData.res;
        }
    }

    @Override
    public void onFailure(Call call, Exception e) {
        String tag = StringDecrypt.decrypt("", "");
        String event = StringDecrypt.decrypt("", "");
        EventLogger.logAsync(tag, event, "", e.getMessage(), Log.getStackTraceString(e));
    }
}
