/*
 * The default onLoaded moves showAd onto the main thread, while onFailed calls handleException on
 * whatever thread the loader uses.
 */
package com.vallemex.advertsdk.core;

/**
 * Receives a loaded ad (shown on the main thread) or the reason it could not be loaded.
 */
public interface AdLifecycleHandler<T extends AdData2> {

    void showAd(T data);

    void handleException(Exception e);

    /** Called by loaders from any thread. */
    default void onLoaded(T data) {
        MainThreadRunner.instance.runOnMainThread(() -> showAd(data));
    }

    /** Called by loaders from any thread. */
    default void onFailed(Exception e) {
        handleException(e);
    }
}
