/*
 * Singleton holding app-wide state: it remembers the current activity, stores the market channel
 * in ChannelPrefs and handles share codes. getShare posts the code as JSON through the scheduler
 * and exception transformers, then handleShare turns each shared entry into a VIP own channel,
 * stores it and posts UpdateSelfBuild. A failed request and an empty answer both end with the same
 * not-found toast.
 */
package com.qy.kktv.home.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.home.AppConstants;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DiyBean;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.d.UpdateSelfBuild;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import unnamed.ApiRepository;
import unnamed.ErrorConsumer;
import unnamed.ToastUtil;

/**
 * App-wide state: the activity on screen, the market channel, and the share-code lookup that adds
 * the code's channels to the own channels.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private Activity activity;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /** Keeps the activity on screen; returns its application context. */
    public Context getApp(Activity activity) {
        this.activity = activity;
        // A null activity is stored too, which clears the reference, and the method then returns
        // null.
        return activity == null ? null : activity.getApplicationContext();
    }

    /**
     * Stores the market (distribution) channel the app was started with, under the key that
     * ChannelPrefs.getChannel reads (shown in the version lines).
     */
    public static void getMarketData() {
        String channel = UMConfigure.getChannel();
        // An empty or null channel leaves any stored value untouched.
        if (!TextUtils.isEmpty(channel)) {
            ChannelPrefs.getInstance().putValue("KEY_CHANNEL", channel);
        }
    }

    /** Looks the share code up on the server and adds its channels as own channels. */
    public void getShare(String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入正确的自建码");
            return;
        }
        String topData = "{\"code\":\"" + code + "\"}";
        RequestBody body = RequestBody.create(AppConstants.MEDIA_TYPE_JSON, topData);
        ApiRepository.getInstance()
                .requestShare(body)
                .compose(RxTransformers.schedulersTransformer())
                .compose(RxTransformers.exceptionTransformer())
                .subscribe(this::handleShare, new ErrorConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        ToastUtil.show("查询不到该自建码");
                    }
                });
    }

    private void handleShare(Object o) {
        // Any answer other than a DiyBean is ignored, with no toast.
        if (!(o instanceof DiyBean)) {
            return;
        }
        DiyBean diy = (DiyBean) o;
        // A non-zero errCode, a null list or an empty list all count as an unknown code.
        if (diy.getErrCode() != 0 || diy.getData() == null || diy.getData().isEmpty()) {
            ToastUtil.show("查询不到该自建码");
            return;
        }
        List<DataChannel> list = new ArrayList<>();
        for (DiyBean.DataBean dataBean : diy.getData()) {
            DataChannel channel = new DataChannel();
            channel.setChannelName(dataBean.getName());
            channel.setId(dataBean.getId());
            // Every shared channel gets media type 2 and the VIP mark, whatever the server sent.
            channel.setMediaType(2);
            channel.setVip(true);
            List<KkVideoStream> streams = new ArrayList<>();
            String url = dataBean.getUrl();
            if (url != null) {
                // Example: "a,,b" gives streams a and b. When url is null or only commas, the
                // channel keeps no streams set.
                for (String part : url.split(",")) {
                    if (!TextUtils.isEmpty(part)) {
                        KkVideoStream stream = new KkVideoStream();
                        stream.setUrl(part);
                        streams.add(stream);
                    }
                }
            }
            if (!streams.isEmpty()) {
                channel.setStreams(streams);
            }
            list.add(channel);
        }
        // Channels are stored one at a time, only after the whole list has been built.
        for (DataChannel channel : list) {
            ChannelPrefs.getInstance().addSelfChannels(channel);
        }
        ToastUtil.show("添加成功");
        // Posted after storing, so subscribers that reload the own channels see the new ones.
        RxBus.getDefault().post(new UpdateSelfBuild());
    }
}
