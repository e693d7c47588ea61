/*
 * Mutable holder for one play address and the options parsed with it. Only the URL is set at
 * construction; the rest stay at 0 or null until their setters are called.
 */
package com.qy.kktv.home.d;

import java.util.Map;

/**
 * A parsed play address with the request headers, decoder and start offset it asks for.
 */
public class KPlaySource {
    private String url;
    /**
     * Player type to use; 0 or less keeps the current decoder.
     */
    private int decType;
    private String epgName;
    /**
     * Start offset in seconds; 0 or less plays from the start.
     */
    private int seekTime;
    /**
     * Null until setExtraInfo is called, so readers must allow for a missing map.
     */
    private Map<String, String> extraInfo;

    /**
     * decType and seekTime start at 0, so a bare source keeps the current decoder and plays from
     * the start.
     */
    public KPlaySource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDecType() {
        return decType;
    }

    public void setDecType(int decType) {
        this.decType = decType;
    }

    public String getEpgName() {
        return epgName;
    }

    public void setEpgName(String epgName) {
        this.epgName = epgName;
    }

    public int getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(int seekTime) {
        this.seekTime = seekTime;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }
}
