/*
 * Runnable that reports one ad's data to the server. Any monitoring list on the ad's model is
 * first handed to a separate MonitorTask on the shared executor. The task then builds a request
 * from the ad data and posts it as JSON, with a ReportCallback that holds this task receiving the
 * outcome. Failures while building or sending are caught and passed to EventLogger.logAsync, so
 * run() never throws.
 */
package com.vallemex.advertsdk.core;

import android.util.Log;

public class AdLoadTask implements Runnable {

    /**
     * Public so that code holding this task, such as the ReportCallback created below, can reach
     * the ad it was built for.
     */
    public final AdData2 adData;

    public AdLoadTask(AdData2 adData) {
        this.adData = adData;
    }

    @Override
    public void run() {
        if (adData == null) {
            return;
        }
        // Monitoring is queued as its own task before the report is built, so it runs even if the
        // report below fails; an empty list queues nothing.
        if (adData.adModel != null && adData.adModel.monitored != null) {
            if (adData.adModel.monitored.list != null && !adData.adModel.monitored.list.isEmpty()) {
                ThreadConfig.taskExecutor.executor.execute(new MonitorTask(adData.adModel.monitored, adData.adModel.sid));
            }
        }
        // Catching Throwable also covers Errors, so nothing escapes to the executor thread.
        try {

            AdRequest2 message = DeviceInfoFactory.buildSidInfo(adData);
            String api = ApiEndpoint.buildUrl(StringDecoder.decode("", ""));
            HttpRequestBuilder requestBody = JsonRequestFactory.createJsonPost(
                    api,
                    message).addDefaultHeader();
            requestBody.enqueue(new ReportCallback(this));
        } catch (Throwable e) {
            // The exception message and stack trace are logged through the same asynchronous path
            // that EventLogger uses elsewhere.
            EventLogger.logAsync(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    e.getMessage(),
                    Log.getStackTraceString(e),
                    "");
        }
    }
}
