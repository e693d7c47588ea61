package com.qy.kktv.home.d;

import android.text.TextUtils;

import java.util.List;

/**
 * One channel of the channel list (parsed by Gson from the decrypted list, and stored with the
 * self-built channels). Two channels are equal when id, EPG id, name and number are equal, so a
 * copy made for another category (or read back from storage) is found in any list.
 */
public class DataChannel {
    private String id;
    private String epgId = ""; // own channels (upload, share code) carry none
    private String channelName;
    private int channelNum;
    private int categoryID;
    /**
     * 2 marks a channel that carries its own streams (self-built or shared).
     */
    private int mediaType;
    private boolean vip;
    private boolean needLogin;
    private boolean supportBack;
    private boolean shop;
    private boolean fav;
    private String region;
    private String pic;
    private String tagName;
    private String tagColor;
    /**
     * cateId of the category this copy was taken from (see DataType.copyChannels).
     */
    private String cateIdParent;
    private List<KkVideoStream> streams;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEpgId() {
        return epgId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public boolean isSupportBack() {
        return supportBack;
    }

    public boolean isShop() {
        return shop;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public String getRegion() {
        return region;
    }

    public String getPic() {
        return pic;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagColor() {
        return tagColor;
    }

    public String getCateIdParent() {
        return cateIdParent;
    }

    void setCateIdParent(String cateIdParent) {
        this.cateIdParent = cateIdParent;
    }

    public List<KkVideoStream> getStreams() {
        return streams;
    }

    public void setStreams(List<KkVideoStream> streams) {
        this.streams = streams;
    }

    /**
     * A field-by-field copy; the stream list is shared.
     */
    DataChannel copy() {
        DataChannel c = new DataChannel();
        c.id = id;
        c.epgId = epgId;
        c.channelName = channelName;
        c.channelNum = channelNum;
        c.categoryID = categoryID;
        c.mediaType = mediaType;
        c.vip = vip;
        c.needLogin = needLogin;
        c.supportBack = supportBack;
        c.shop = shop;
        c.fav = fav;
        c.region = region;
        c.pic = pic;
        c.tagName = tagName;
        c.tagColor = tagColor;
        c.cateIdParent = cateIdParent;
        c.streams = streams;
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataChannel)) {
            return false;
        }
        DataChannel other = (DataChannel) o;
        return channelNum == other.channelNum
                && TextUtils.equals(id, other.id)
                && TextUtils.equals(epgId, other.epgId)
                && TextUtils.equals(channelName, other.channelName);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (epgId != null ? epgId.hashCode() : 0);
        result = 31 * result + (channelName != null ? channelName.hashCode() : 0);
        result = 31 * result + channelNum;
        return result;
    }

    @Override
    public String toString() {
        return "DataChannel{" + channelNum + " " + channelName + ", id=" + id + ", epgId=" + epgId + "}";
    }
}
