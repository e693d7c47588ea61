/*
 * Sending side of event logs. sendLog turns five strings into a LogEntry stamped with elapsed time
 * and queues its JSON on EventReporter. uploadLog posts content to the API host. On an empty
 * reply, a non-zero code, a parse error or a network failure, it returns the content to cacheLog.
 * cacheLog passes the content to EventReporter's worker handler as a message. A connection failure
 * also clears the stored API host.
 */
package com.vallemex.advertsdk.core;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.net.ConnectException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class EventReporter2 {

    /**
     * Shared by sendLog, uploadLog's reply parsing and EventLogger.saveEntry.
     */
    public final static Gson gson = new Gson();

    /**
     * Content is handed back only when url contains the current API host and the content is
     * non-empty. Anything else is dropped.
     */
    public synchronized static void cacheLog(String url, String content) {
        if (url.contains(ApiEndpoint.getApiHost())) {
            Logger.info(StringDecoder.decode("", ""));
            EventReporter reporter = EventReporter.SingletonHolder.INSTANCE;
            Logger.info(StringDecoder.decode("", "") + content);
            if (!TextUtils.isEmpty(content)) {
                // 交给 EventReporter 的 handler 缓存日志
                Message message = Message.obtain();
                message.what = 275;
                message.obj = content;
                reporter.workerHandler.sendMessage(message);
            }
        }
    }

    public static class InstanceHolder {
        /**
         * Holder idiom: the instance is created when InstanceHolder is first accessed.
         */
        public final static EventReporter2 INSTANCE = new EventReporter2();
    }

    /**
     * Synchronized on the singleton, so concurrent executor tasks add entries one at a time.
     */
    public synchronized void sendLog(final String type, final String key, final String sid, final String msg, final String fullLog) {
        LogEntry logEntity = new LogEntry();
        logEntity.setKey(type);
        logEntity.setVal(key);
        logEntity.setExt1(sid);
        logEntity.setExt2(msg);
        logEntity.setExt3(fullLog);
        logEntity.setDtime(CacheSettings.getElapsedTime());
        String text = gson.toJson(logEntity);
        EventReporter.SingletonHolder.INSTANCE.enqueue(text);
    }

    public synchronized static void uploadLog(final String content) {
        // Captured once, so every callback compares against the host this upload used.
        final String url = ApiEndpoint.getApiHost();

        Logger.debug(StringDecoder.decode("", "") + content);
        String realContent = StringDecoder.decode("", "") + content;
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        requestBuilder.requestBuilder.url(url);
        RequestBody body = RequestBody.create(MediaType.parse(StringDecoder.decode("", "")), realContent);
        requestBuilder.requestBuilder.post(body);
        requestBuilder.requestBuilder.addHeader(HttpRequestBuilder.HEADER_KEY, StringDecoder.decode("", ""));

        requestBuilder.enqueue(new ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                String response = (String) data;
                Logger.debug(StringDecoder.decode("", "") + response);
                // Empty replies count as failures, and the content is cached again.
                if (TextUtils.isEmpty(response)) {
                    cacheLog(url, content);
                    return;
                }
                try {
                    ResponseModel message = gson.fromJson(response, ResponseModel.class);
                    // Only code 0 counts as accepted; any other code keeps the content for a later
                    // retry.
                    if (message == null || message.code != 0) {
                        cacheLog(url, content);
                        return;
                    }
                    Logger.info(StringDecoder.decode("", "") + response);
                } catch (Exception e) {
                    cacheLog(url, content);
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Logger.debug(StringDecoder.decode("", "") + Log.getStackTraceString(e));
                // The content is cached before the host is cleared, so cacheLog's host check still
                // sees the host that was used.
                cacheLog(url, content);
                // 当网络异常时，重新获得一次api
                if (e instanceof ConnectException) {
                    ApiEndpoint.setApiHost(null);
                }

            }


        });
    }
}
