/*
 * Holds process-wide playback and device flags in one eagerly created singleton reached through
 * getInstance. Callers set values with the setters and read them elsewhere, and no field is
 * synchronized.
 */
package com.qy.kktv.state;

import android.text.TextUtils;

import java.util.WeakHashMap;

public class AppState {

	private static AppState instance = new AppState();

	private String link = "";
	private boolean initXiri = false;
	private int voiceType;
    private String voiceParams;
    private boolean voiceFromApi;
	/**
	 * Keys are weak, so an entry can disappear once no other strong reference to its key string
	 * remains, and getLoopEpg may then return null for a channel id that was put earlier.
	 */
	private WeakHashMap<String, String> loopEpg = new WeakHashMap<>();
	private boolean shandongYidong = false;
	private boolean shandongDianxin = false;

	private AppState() {
	}

	public static AppState getInstance() {
		return instance;
	}

	public String getLink() {
		return link;
	}

	public String getLoopEpg(String key) {
		return loopEpg.get(key);
	}

    public String getVoiceParams() {
        return voiceParams;
    }

    public int getVoiceType() {
		return voiceType;
	}

    public boolean isFromVoiceApi() {
        return voiceFromApi;
    }

    public boolean isInitXiri() {
		return initXiri;
	}

	/**
	 * True only for a non-empty link that begins with "tvbus"; the default empty link gives false.
	 */
	public boolean isP2P() {
		if (TextUtils.isEmpty(link)) {
			return false;
		}
		return !TextUtils.isEmpty(link) && link.startsWith("tvbus");
	}

	/**
	 * True when either the Dianxin flag or the Yidong flag has been set.
	 */
	public boolean isShandongLocation() {
		return shandongDianxin || shandongYidong;
	}

	public boolean isShandongLocation_Yidong() {
		return shandongYidong;
	}

	public void putLoop(String channelId, String epgName) {
		loopEpg.put(channelId, epgName);
	}

    public void setFromVoiceApi(boolean voiceFlag) {
        voiceFromApi = voiceFlag;
    }

	public void setInitXiri(boolean initXiri) {
		this.initXiri = initXiri;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setShandongLocation_Dianxin(boolean is) {
		this.shandongDianxin = is;
	}

	public void setShandongLocation_Yidong(boolean is) {
		this.shandongYidong = is;
	}

    public void setVoiceParams(String voiceParams) {
        this.voiceParams = voiceParams;
    }

    public void setVoiceType(int voiceType) {
		this.voiceType = voiceType;
	}

    public void addLog(String log) {

	}
}
