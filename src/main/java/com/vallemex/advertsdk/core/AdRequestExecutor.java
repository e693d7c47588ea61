/*
 * A one-method loading contract with an immediate or deferred result; failures may also surface as
 * IOException.
 */
package com.vallemex.advertsdk.core;

import java.io.IOException;

/**
 * Loads the ad a request asks for: returns it when it has it at once, otherwise hands it
 * to the handler later and returns null.
 */
public interface AdRequestExecutor {
    AdData2 load(AdRequest request, AdLifecycleHandler<AdData2> handler) throws IOException;
}
