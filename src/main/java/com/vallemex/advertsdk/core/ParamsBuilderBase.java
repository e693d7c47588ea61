/*
 * Base for sending a list of monitoring URLs one after another. Subclasses supply parseContent,
 * which turns an item's content into a URL, and getEventName for logging. processNext sends the
 * request for items[index]; on success it logs, advances index and calls itself, so the chain
 * continues only while requests succeed. items and index must be set before the first call.
 */
package com.vallemex.advertsdk.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import okhttp3.Call;

/**
 * @desc : 上报差参处理基类
 */
public abstract class ParamsBuilderBase {

    //表示是哪个业务类型的上报差参
    public int type;

    /**
     * Passed to every EventLogger call in this chain.
     */
    public String tag;

    /**
     * Position of the next item to send. It is advanced only inside the success callback.
     */
    public int index;
    //每个差参的ContentItem
    public List<ContentItem> items;

    public ParamsBuilderBase(int type) {
        this.type = type;
    }

    /**
     * 解析上报差参
     */
    public abstract String parseContent(String content);

    /**
     * 获得差参业务类型名字
     */
    public abstract String getEventName();

    /**
     * index 递归cheank contentItem 是否可用
     */
    public final void processNext() {
        // Once index passes the last item (for example index 3 with three items), the chain ends
        // quietly. An empty list ends it at once.
        if (index > items.size() - 1) {
            return;
        }

        try {
            ContentItem item = items.get(index);
            String url = item.content;

            Logger.error(StringDecoder.decode("", "") + url);
            String monitorUrl = parseContent(url);
            // An empty parse result stops the whole chain, not just this item.
            if (TextUtils.isEmpty(monitorUrl)) {
                return;
            }

            ResponseCallback responseBack = new ResponseCallback() {

                @Override
                public void onSuccess(Object result) {
                    Logger.debug(StringDecoder.decode("", "") + type + StringDecoder.decode("", "") + monitorUrl);
                    // The first item and the later ones are logged under different decoded labels.
                    if (index == 0) {
                        EventLogger.logAsync(getEventName(), StringDecoder.decode("", ""), monitorUrl, tag, "");
                    } else {
                        EventLogger.logAsync(getEventName(), StringDecoder.decode("", ""), monitorUrl, tag, "");
                    }
                    // A null sync flag counts as true. An item with sync false stops the chain
                    // after its own success.
                    if (item.sync == null ? true : item.sync) {
                        index++;
                        processNext();
                    }
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    Logger.debug(StringDecoder.decode("", "") + type + StringDecoder.decode("", "") + monitorUrl);
                    EventLogger.logAsync(getEventName(), StringDecoder.decode("", ""), monitorUrl, tag, "");
                }
            };
            ApiRequest request = new ApiRequest(AdConstants.TAG, monitorUrl, null, null, null, null, null, null, null, null, null, responseBack);
            try {
                ConfigManager.getInstance().httpClient.newCall(request.httpRequest).enqueue(new RequestCallback(request));
            } catch (Throwable e) {
                DebugLog.debug(Log.getStackTraceString(e));
            }
        } catch (Exception e) {
            Logger.error(Log.getStackTraceString(e));
            EventLogger.logAsync(getEventName(), StringDecoder.decode("", ""), "", tag, Log.getStackTraceString(e));
        }
    }
}
