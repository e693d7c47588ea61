/*
 * A Runnable carrying a loader and a result; when run, it logs the ad's sid, or null when the
 * result has no model.
 */
package com.vallemex.advertsdk.core;

import com.vallemex.advertsdk.utils.KKLog;

/**
 * Delivers an AdLoader2 result on the main thread.
 */
public class DispatchSuccess implements Runnable {
    public final AdLoader2 loader;
    public final AdData2 result;

    public DispatchSuccess(AdLoader2 loader, AdData2 result) {
        this.loader = loader;
        this.result = result;
    }

    @Override
    public void run() {
        // result must not be null, because its adModel is read without a check.
        KKLog.i(StringDecoder.decode("", "") + (result.adModel == null ? null : result.adModel.sid));
    }
}
