package com.qy.kktv.home.d;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored favourites (ChannelPrefs "KEY_FAV_DATA", Gson JSON).
 */
public class CollectBeanData {
    private List<BeanCollect> data = new ArrayList<>();

    public List<BeanCollect> getData() {
        return data;
    }

    public void setData(List<BeanCollect> data) {
        this.data = data;
    }

    /**
     * One favourite: the channel's EPG id, category id, number and name, all as text.
     */
    public static class BeanCollect {
        public String channelId;
        public String categoryId;
        public String num;
        public String name;

        public BeanCollect(String channelId, String categoryId, String num, String name) {
            this.channelId = channelId;
            this.categoryId = categoryId;
            this.num = num;
            this.name = name;
        }
    }
}
