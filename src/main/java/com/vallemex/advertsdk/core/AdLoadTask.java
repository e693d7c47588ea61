package com.vallemex.advertsdk.core;

import android.util.Log;

public class AdLoadTask implements Runnable {

    public final AdData2 task;

    public AdLoadTask(AdData2 adType) {
        task = adType;
    }

    @Override
    public void run() {
        if (task == null) {
            return;
        }
        if (task.adModel != null && task.adModel.monitored != null) {
            if (task.adModel.monitored.list != null && !task.adModel.monitored.list.isEmpty()) {
                ThreadConfig.taskExecutor.executor.execute(new MonitorTask(task.adModel.monitored, task.adModel.sid));
            }
        }
        try {

            AdRequest2 message = DeviceInfoFactory.buildSidInfo(task);
            String api = ApiEndpoint.buildUrl(StringDecoder.decode("", ""));
            HttpRequestBuilder requestBody = JsonRequestFactory.createJsonPost(
                    api,
                    message).addDefaultHeader();
            requestBody.enqueue(new ReportCallback(this));
        } catch (Throwable e) {
            EventLogger.logAsync(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    e.getMessage(),
                    Log.getStackTraceString(e),
                    "");
        }
    }
}
