/*
 * Model of one play source. id and back have getters only and no setters, while url and hd can
 * also be set in code, as AppContext does when it builds streams from a share code.
 */
package com.qy.kktv.home.d;

/**
 * One play source of a channel (streams_v3 answer, or the channel's own streams).
 */
public class KkVideoStream {
    private String id;
    private String url;
    /**
     * Quality label shown in the source list, e.g. "高清" or "流畅".
     */
    private String hd;
    /**
     * True when the source can play past programmes (time-shift).
     */
    private boolean back;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public boolean isBack() {
        return back;
    }
}
