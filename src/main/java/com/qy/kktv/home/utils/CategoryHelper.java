/*
 * Static predicates over DataType that recognise special categories by fixed type, id, code or
 * name values; every test returns false for a null type instead of throwing.
 */
package com.qy.kktv.home.utils;

import com.qy.kktv.home.d.DataType;

/**
 * Tells the special channel categories apart.
 * <ul>
 * <li>favourites: the "我的收藏" entry ChannelLoader adds (type "fav", id 88888);</li>
 * <li>local setting: the "本地频道" entry ChannelLoader adds (id 12220), filled by the IP location;</li>
 * <li>region: the server category with cateCode "dfpd" (ChannelListView), browsed by region;</li>
 * <li>custom / self-build: the own channels category "自建频道";</li>
 * <li>share group: a category of type "share", which shows the share-code keypad.</li>
 * </ul>
 */
public class CategoryHelper {
    public static final String TYPE_FAVORITE = "fav";
    public static final String CATE_CODE_REGION = "dfpd";
    public static final String TYPE_SHARE = "share";
    public static final String CATE_ID_FAVORITE = "88888";
    public static final String CATE_ID_LOCAL = "12220";
    public static final String CATE_NAME_CUSTOM = "自建频道";

    public static boolean isFavoriteCategory(DataType type) {
        // Either marker alone is enough: a type of fav or an id of 88888 makes it the favourites
        // category.
        return type != null && (TYPE_FAVORITE.equals(type.getType()) || CATE_ID_FAVORITE.equals(type.getCateId()));
    }

    public static boolean isLocalSetting(DataType type) {
        return type != null && CATE_ID_LOCAL.equals(type.getCateId());
    }

    public static boolean isRegion(DataType type) {
        // Matches on cateCode only, so the name and id of the region category do not matter.
        return type != null && CATE_CODE_REGION.equals(type.getCateCode());
    }

    public static boolean isCustomCategory(DataType type) {
        return type != null && CATE_NAME_CUSTOM.equals(type.getCateName());
    }

    /**
     * Runs the same test as isCustomCategory, because self-built and custom categories are
     * recognised by the same name.
     */
    public static boolean isSelfBuildCategory(DataType type) {
        return isCustomCategory(type);
    }

    public static boolean isShareGroup(DataType type) {
        return type != null && TYPE_SHARE.equals(type.getType());
    }
}
