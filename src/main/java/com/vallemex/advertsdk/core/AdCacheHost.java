/*
 * Provides one shared AdCacheHost, created when the nested holder class first loads.
 */
package com.vallemex.advertsdk.core;

public class AdCacheHost {

    public static class InstanceHolder {
        public static final AdCacheHost INSTANCE = new AdCacheHost();
    }

}
