/*
 * A serializable server model in which the boxed Integer and Boolean fields let a missing value
 * arrive as null; AdData2 maps the null durations to -1.
 */
package com.vallemex.advertsdk.core;

import java.io.Serializable;
import java.util.List;

/**
 * One ad as the server sends it.
 */
public class AdModel implements Serializable {
    // the ad's show id, sent back in every report about it
    public String sid;
    // what to show: an image or a video
    public ResourceItem res;
    // third-party monitor addresses called when the ad is shown
    public Monitor monitored;
    // seconds the ad lasts; null or -1 shows no countdown
    public Integer totalDuration;
    // seconds before skip is offered; null or -1 offers it at once
    public Integer forcedDuration;
    // whether the "ad" tag is shown
    public Boolean displayTag;

    /**
     * One type applies to the whole list, and each ContentItem in it is one address.
     */
    public static class Monitor implements Serializable {
        // 1: the address holds template parameters; 2: it holds request parameters
        public int type;
        public List<ContentItem> list;
    }
}
