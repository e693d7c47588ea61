/*
 * resourceCache is static and shared by every loader, while each loader carries its own helper and
 * container.
 */
package com.vallemex.advertsdk.core;

import java.io.IOException;

/**
 * Loads an ad's resource from the cache or the network. It returns the data when it has it
 * at once, or null when it will hand it to the handler later.
 */
public abstract class DataLoader {
    public static ResourceCache resourceCache;

    public AdLayoutHelper layoutHelper;
    /**
     * Set to null by AdSlot.release, and FetchTask checks it before loading.
     */
    public BaseAdContainer container;

    public abstract AdData2 load(AdModel model, AdLifecycleHandler handler) throws IOException;
}
