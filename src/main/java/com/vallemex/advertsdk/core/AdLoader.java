/*
 * Holds the one container an ad is fetched for, fixed at construction.
 */
package com.vallemex.advertsdk.core;

/**
 * Fetches the ad of one container (the fetch answer goes to FetchCallback).
 */
public class AdLoader {
    public final BaseAdContainer container;

    public AdLoader(BaseAdContainer container) {
        this.container = container;
    }
}
