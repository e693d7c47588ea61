package com.vallemex.advertsdk.core;

import java.io.IOException;

/**
 * 统一调度接口
 */
public class AdLoader2 {
    public final AdRequestExecutor requestExecutor;

    public AdLoader2(AdRequestExecutor requestExecutor) {
        this.requestExecutor = requestExecutor;
    }

    public final void loadAd(final AdRequest adRequest) throws IOException {
        if ((adRequest == null || adRequest.res == null)) {
            throw new AdException(StringDecoder.decode("", ""));
        }

        AdLifecycleHandler<AdData2> handler = new AdLifecycleHandler<AdData2>() {
            @Override
            public void showAd(AdData2 bean) {
                doMainThreadSuccess(bean);
            }

            @Override
            public void handleException(Exception e) {
                doMainThreadError(e);
            }
        };

        AdData2 adData2 = this.requestExecutor.load(adRequest, handler);
        if (adData2 != null) {
            doMainThreadSuccess(adData2);
        }
    }

    private void doMainThreadError(final Exception e) {
        Runnable runnable = new DispatchError(this, e);
        MainThreadRunner.instance.runOnMainThread(runnable);
    }

    private void doMainThreadSuccess(final AdData2 result) {
        // 广告原始数据结果回调
        Runnable runnable = new DispatchSuccess(this, result);
        MainThreadRunner.instance.runOnMainThread(runnable);
    }
}
