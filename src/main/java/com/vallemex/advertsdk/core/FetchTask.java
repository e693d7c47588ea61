/*
 * Loads one model through its loader and reports to the loader's container. A null container means
 * the slot was released, and then nothing is done.
 */
package com.vallemex.advertsdk.core;

/**
 * Loads a fetched ad's resource off the main thread and hands it to the container.
 */
public class FetchTask implements Runnable {
    public final DataLoader loader;
    public final AdModel model;

    public FetchTask(DataLoader loader, AdModel model) {
        this.loader = loader;
        this.model = model;
    }

    @Override
    public void run() {
        BaseAdContainer container = loader.container;
        if (container == null) {
            return;
        }
        try {
            // The container is passed as the handler, so a deferred loader reports to it later and
            // returns null now.
            AdData2 data = loader.load(model, container);
            if (data != null) {
                container.onLoaded(data);
            }
        } catch (Exception e) {
            // The failure is logged as event 204 together with the model before the container
            // hears of it.
            EventLogger.logEvent(204, model, e.getMessage(), e);
            container.onFailed(e);
        }
    }
}
