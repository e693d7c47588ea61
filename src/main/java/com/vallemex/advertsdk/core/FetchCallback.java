/*
 * Handles the outcome of an ad fetch for an AdLoader. A failure goes straight to the loader's
 * container as an error. A usable AdModel is logged and announced to the status listener, then
 * matched to an AdSlot by its resource type and wired to the container. It is then handed to a
 * FetchTask on the shared executor. Any exception along that path is caught and passed to
 * reportFailure.
 */
package com.vallemex.advertsdk.core;

import com.vallemex.advertsdk.core.external.listener.OnAdStatusListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;

public class FetchCallback extends BaseCallback<AdModel> {
    public final AdLoader controller;

    public FetchCallback(AdLoader controller) {
        this.controller = controller;
    }

    @Override
    public void onFailure(Call call, Exception e) {
        controller.container.onError(e);
    }

    @Override
    public void onSuccess(Object obj) {
        final AdModel result = (AdModel) obj;
        BaseAdContainer container = controller.container;
        try {
            // A null model or one without res skips this block: event 203 is logged and the thrown
            // AdException lands in the catch below.
            if (result != null && result.res != null) {
                EventLogger.logEvent(113, result, StringDecoder.decode("", "") + container.adStatus.getUuid() + StringDecoder.decode("", "") + result.sid, null);
                OnAdStatusListener listener = container.statusListener;
                if (listener != null) {
                    listener.onFetch();
                }
                container.adStatus.fetchStatus();

                AdSlot holder = container.viewHolders != null
                        ? container.viewHolders.get(result.res.type)
                        : null;
                container.currentHolder = holder;
                DataLoader loader = holder.loader;
                AdLayoutHelper layoutHelper = holder.layoutHelper;
                // A WeakReference lets the container view be garbage-collected while the helper
                // still points at it.
                layoutHelper.containerRef = new WeakReference<>(container.getContainer());
                loader.layoutHelper = layoutHelper;
                loader.container = container;
                // The cache is created once and shared statically by every DataLoader. An
                // IOException is wrapped so that it reaches the failure report.
                if (DataLoader.resourceCache == null) {
                    try {
                        DataLoader.resourceCache = new ResourceCache(AppContext.getContext());
                    } catch (IOException e) {
                        throw new AdException(e);
                    }
                }
                // Loading continues off the calling thread, and the return keeps the success path
                // out of the failure code below.
                ThreadConfig.taskExecutor.executor.execute(new FetchTask(loader, result));
                return;
            }
            EventLogger.logEvent(203, result, null, null);
            throw new AdException(StringDecoder.decode("", ""));
        } catch (Exception e2) {
            e2.printStackTrace();
            container.reportFailure(new AdException(StringDecoder.decode("", "") + e2.getMessage(), e2));
        }
    }
}
