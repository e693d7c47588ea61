/*
 * Response wrapper with a single string field; callers decrypt data themselves, and this class
 * only carries it.
 */
package com.qy.kktv.home.d;

/**
 * Envelope of the calls that answer with an encrypted payload (channel list address, ad config,
 * play plug-in update, share code); data is that payload.
 */
public class MiuiUpdateData {
    private String data;

    public String getData() {
        return data;
    }
}
