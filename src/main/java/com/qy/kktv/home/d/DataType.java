package com.qy.kktv.home.d;

import android.text.TextUtils;

import com.qy.kktv.home.ChannelPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of the channel list with its channels (parsed by Gson from the decrypted list).
 * Categories are equal when id, cateId, cateCode, name and type are equal.
 */
public class DataType {
    private int id;
    private String cateId;
    private String cateCode;
    private String cateName;
    /**
     * "fav" for the favourites entry, "share" for the share-code group.
     */
    private String type;
    private List<DataChannel> channels;
    /**
     * Hidden by the user (ChannelPrefs delete types); worked out at run time, never stored.
     */
    private transient boolean delete;

    /**
     * Copies the category's channels, each marked with the category's cateId as its parent and
     * with its favourite flag taken from the stored favourites. The copies also become the
     * category's own list, so the menu and the flat channel list hold the same objects, and each
     * favourite joins the favourites list in memory. Stored favourites match like
     * ChannelPrefs.delFav: own channels (media type 2) by number and name, others by EPG id and
     * number.
     */
    public static List<DataChannel> copyChannels(DataType type, List<CollectBeanData.BeanCollect> collects) {
        List<DataChannel> copies = new ArrayList<>();
        if (type == null || type.getChannels() == null) {
            return copies;
        }
        for (DataChannel channel : type.getChannels()) {
            if (channel == null) {
                continue;
            }
            DataChannel copy = channel.copy();
            copy.setCateIdParent(type.getCateId());
            if (isCollected(copy, collects)) {
                copy.setFav(true);
                // Same guard as LivePresenter.syncCollectData: one entry per channel number.
                if (!ChannelPrefs.getInstance().isContainChannelCollect(copy)) {
                    ChannelPrefs.getInstance().addTempCollect(copy);
                }
            }
            copies.add(copy);
        }
        type.setChannels(copies);
        return copies;
    }

    private static boolean isCollected(DataChannel channel, List<CollectBeanData.BeanCollect> collects) {
        if (collects == null || collects.isEmpty()) {
            return false;
        }
        String num = channel.getChannelNum() + "";
        for (CollectBeanData.BeanCollect cb : collects) {
            if (cb == null || !num.equals(cb.num)) {
                continue;
            }
            if (channel.getMediaType() == 2) {
                if (TextUtils.equals(cb.name, channel.getChannelName())) {
                    return true;
                }
            } else if (cb.channelId != null && cb.channelId.equals(channel.getEpgId())) {
                return true;
            }
        }
        return false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateCode() {
        return cateCode;
    }

    public void setCateCode(String cateCode) {
        this.cateCode = cateCode;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<DataChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<DataChannel> channels) {
        this.channels = channels;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataType)) {
            return false;
        }
        DataType other = (DataType) o;
        return id == other.id
                && TextUtils.equals(cateId, other.cateId)
                && TextUtils.equals(cateCode, other.cateCode)
                && TextUtils.equals(cateName, other.cateName)
                && TextUtils.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (cateId != null ? cateId.hashCode() : 0);
        result = 31 * result + (cateCode != null ? cateCode.hashCode() : 0);
        result = 31 * result + (cateName != null ? cateName.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DataType{" + cateName + ", id=" + id + ", cateId=" + cateId + "}";
    }
}
