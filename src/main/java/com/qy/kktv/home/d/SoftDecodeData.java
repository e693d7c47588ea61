/*
 * Holds the URL prefixes that select the software decoder; data may be null when nothing was
 * stored.
 */
package com.qy.kktv.home.d;

import java.util.List;

/**
 * URL prefixes that are played with the software decoder (ChannelPrefs "SOFT_DECODE_URL").
 */
public class SoftDecodeData {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
