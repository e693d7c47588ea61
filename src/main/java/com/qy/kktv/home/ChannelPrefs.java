/*
 * A process-wide singleton that keeps app settings in two SharedPreferences files: a general one
 * and one for favourites. It also holds in-memory lists of favourite channels, VOD favourites and
 * self-built channels. init(Context) must run before any use. Until then reads fall back to null,
 * -1, false or "" and most writes are dropped, while clearAll, contains and remove need the store
 * to exist. Favourites are saved as Gson JSON under KEY_FAV_DATA in the favourites file and
 * mirrored in tempCollect. Self-built channels are saved as JSON under KEY_SLEFBUILD_DATA_v2 in
 * the general file and mirrored in selfBuildChannels and in the ChannelManager user list.
 */
package com.qy.kktv.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qy.kktv.home.d.CollectBeanData;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.SelfBeanData;
import com.qy.kktv.home.d.SoftDecodeData;
import com.qy.kktv.home.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.AreaManager;

public class ChannelPrefs {
    private SharedPreferences prefs = null;
    private SharedPreferences collectPrefs = null;
    private Context context = null;

    /**
     * Names of the two preference files opened by init; changing either leaves previously saved
     * data unread.
     */
    private String prefsFileName = "mkt_version_v10";
    private String collectPrefsFileName = "mkt_collect_v10";

    /**
     * In-memory favourites; nothing here writes it to disk, so it stays in step with KEY_FAV_DATA
     * only through addFav and delFav.
     */
    private List<DataChannel> tempCollect = new ArrayList<DataChannel>();
    private List<DataChannel> tempVodCollect = new ArrayList<DataChannel>();
    private List<DataChannel> selfBuildChannels = new ArrayList<>();

    private boolean showIcon = false;

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the stores stay
     * null until init runs.
     */
    private static ChannelPrefs instance = new ChannelPrefs();

    /**
     * Static and kept apart from the preference stores, so it is lost when the process ends.
     */
    private static boolean inForeground;

    private ChannelPrefs() {
    }

    public static ChannelPrefs getInstance() {
        return instance;
    }

    public static boolean getIsInForeground() {
        return inForeground;
    }

    public static void setIsInForeground(boolean inForeground) {
        ChannelPrefs.inForeground = inForeground;
    }

    /**
     * Swaps every self-built entry whose channel number equals the item's for the item, keeping
     * its position in the list; a null item or an empty list leaves everything as it was.
     */
    private void updateSelfTempChannel(DataChannel item) {
        if (item == null) {
            return;
        }
        if (selfBuildChannels == null || selfBuildChannels.size() == 0) {
            return;
        } else {
            for (int i = 0; i < selfBuildChannels.size(); i++) {
                if (selfBuildChannels.get(i).getChannelNum() == item.getChannelNum()) {
                    selfBuildChannels.remove(i);
                    selfBuildChannels.add(i, item);
                }
            }
        }
    }

    /**
     * Appends with no duplicate check, unlike addTempCollect, and returns the live cached list
     * rather than a copy.
     */
    public List<DataChannel> addAllTempCollect(List<DataChannel> lists) {
        if (lists != null && !lists.isEmpty()) {
            tempCollect.addAll(lists);
        }
        return tempCollect;
    }

    /**
     * Loads the saved favourites, appends one record, writes the whole JSON back, then adds the
     * channel to the memory cache. The saved list is not checked for duplicates; only the cache
     * is, through addTempCollect. Any exception is logged and stops the remaining steps.
     */
    public void addFav(DataChannel item) {
        if (item == null) {
            return;
        }

        try {
            CollectBeanData beans = ChannelPrefs.getInstance().getCollect();
            List<CollectBeanData.BeanCollect> lists = beans.getData();
            // Category and number are saved as strings, so delFav must compare strings too:
            // channel 12 is stored as "12" and matched against getChannelNum() + "".
            CollectBeanData.BeanCollect beanCollect = new CollectBeanData.BeanCollect(item.getEpgId(), item.getCategoryID() + "", item.getChannelNum() + "", item.getChannelName());
            lists.add(beanCollect);
            putValueCollect("KEY_FAV_DATA", new Gson().toJson(beans));
            addTempCollect(item);
        } catch (Exception e) {
            LogUtil.printstackEx(e);
        }
    }

    /**
     * addSelfCollect runs first so that the item already carries its assigned number and category
     * 69991 when it is serialized. Exceptions are swallowed without logging.
     */
    public void addSelfChannels(DataChannel item) {
        try {
            addSelfCollect(item);
            SelfBeanData beans = ChannelPrefs.getInstance().getSelfBuildCollect();
            List<DataChannel> lists = beans.getData();
            lists.add(item);
            ChannelPrefs.getInstance().putValue("KEY_SLEFBUILD_DATA_v2", new Gson().toJson(beans));
        } catch (Exception e) {
        }
    }

    /**
     * Numbers self-built channels from 935. The next number is the last list entry's number plus
     * one, not the largest number: a list ending at 937 gives 938. A null argument adds nothing,
     * and the live list is still returned.
     */
    public List<DataChannel> addSelfCollect(DataChannel beanCollect) {
        int num = 935;
        if (selfBuildChannels == null || selfBuildChannels.size() == 0) {
            num = 935;
        } else {
            DataChannel bc = selfBuildChannels.get(selfBuildChannels.size() - 1);
            num = bc.getChannelNum() + 1;
        }
        if (beanCollect != null) {
            beanCollect.setChannelNum(num);
            beanCollect.setCategoryID(69991);
            selfBuildChannels.add(beanCollect);
            // Share-code channels are own channels too: the own-channels category lists them.
            List<DataChannel> userChannels = com.qy.kktv.home.utils.ChannelManager.getInstance().getmUserChannelList();
            // Uses DataChannel.contains, and therefore its equals, to avoid adding the same object
            // twice; nothing is added when the manager's list is null.
            if (userChannels != null && !userChannels.contains(beanCollect)) userChannels.add(beanCollect);
        }
        return selfBuildChannels;
    }

    /**
     * A cached entry with the same channel number and the same EPG id makes this call a no-op. A
     * channel with the same number but a different EPG id is still added.
     */
    public void addTempCollect(DataChannel item) {
        if (item == null) {
            return;
        }

        if (tempCollect.size() != 0) {
            for (DataChannel ch : tempCollect) {
                if (ch.getChannelNum() == item.getChannelNum() && ch.getEpgId().equals(item.getEpgId())) {
                    return;
                }
            }
        }
        tempCollect.add(item);
    }

    public List<DataChannel> addTempVodCollect(DataChannel item) {
        if (item != null) {
            tempVodCollect.add(item);
        }
        return tempVodCollect;
    }

    public void clearAll() {
        // Clears only the general file; favourites in the other file stay.
        prefs.edit().clear().commit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Channels with media type 2 are matched by number and name, all others by EPG id and number.
     * Only the first match is removed. The break is needed because removing from the list inside a
     * for-each would throw ConcurrentModificationException on the next iteration. After the
     * rewrite, the object is dropped from the cache by equality.
     */
    public void delFav(DataChannel item) {
        try {
            CollectBeanData beans = getCollect();
            List<CollectBeanData.BeanCollect> lists = beans.getData();
            for (CollectBeanData.BeanCollect cb : lists) {
                if (item != null && item.getMediaType() == 2) {
                    if (cb.num.equals(item.getChannelNum() + "") && cb.name.equals(item.getChannelName())) {
                        lists.remove(cb);
                        break;
                    }

                } else if (cb.channelId.equals(item.getEpgId()) && cb.num.equals(item.getChannelNum() + "")) {
                    lists.remove(cb);
                    break;
                }
            }
            beans.setData(lists);
            putValueCollect("KEY_FAV_DATA", new Gson().toJson(beans));
            removeCollect(item);
        } catch (Exception e) {
            LogUtil.printstackEx(e);
        }
    }

    /**
     * Returns false before init whatever defValue is, so isAutoBoot reports false until init even
     * though its default is true.
     */
    public boolean getBoolean(String key, boolean defValue) {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(key, defValue);
    }

    public String getChannel() {
        return getString("KEY_CHANNEL", "");
    }

    /**
     * Key format is shared with putChannleScale. -1 means no scale is saved for this channel, or
     * the id is empty, or init has not run.
     */
    public int getChannelScale(String channelId) {
        if (prefs == null || TextUtils.isEmpty(channelId)) {
            return -1;
        }
        return prefs.getInt("USER_SCALE_mk_" + channelId, -1);
    }

    public String getCityId() {
        return getString("key_city_id");
    }

    public String getCollect(String key) {
        if (collectPrefs == null) {
            return "";
        }
        return collectPrefs.getString(key, "");
    }

    /**
     * Returns null both when nothing is saved under SOFT_DECODE_URL and when init has not run; a
     * malformed JSON string throws from Gson.
     */
    public List<String> getDecodeUrls() {
        if (prefs == null) {
            return null;
        }
        SoftDecodeData decodeData = new SoftDecodeData();
        String json = prefs.getString("SOFT_DECODE_URL", "");
        if (!TextUtils.isEmpty(json)) {
            decodeData = new Gson().fromJson(json, SoftDecodeData.class);
            return decodeData.getData();
        } else {
            return null;
        }
    }

    public String getDeleteType() {
        return getString("KEY_DELETE_TYPE");

    }

    public String getExpireDate() {
        return getString("KEY_VP_EXPIRE_DATA");
    }

    /**
     * -1 signals an uninitialised store, while 0 is the default for a missing key, so callers can
     * tell the two apart.
     */
    public int getInt(String key) {
        if (prefs == null) {
            return -1;
        }
        return prefs.getInt(key, 0);
    }

    public String getLastCateId() {
        return getString("key_LAST_CATE_NAME");
    }

    public String getLastPlayChannelId() {
        return getString("key_LAST_PLAY_CHANNEL_ID", "");
    }

    public String getLocalChannelCityId() {
        return getString("key_city_code", "");
    }

    public String getLocalChannelRegionId() {
        return getString("key_pv_code", "");
    }

    /**
     * Same -1 and 0 split as getInt(String).
     */
    public long getLong(String key) {
        if (prefs == null) {
            return -1;
        }
        return prefs.getLong(key, 0);
    }

    public String getRegion() {
        return getString("key_region");
    }

    /**
     * The value comes from AreaManager, not from this store, unlike the key_region_id written by
     * saveRegionId.
     */
    public String getRegionId() {
        AreaManager.getInstance();
        return AreaManager.getRegionID();
    }

    public List<DataChannel> getSelfBuildChannels() {
        return selfBuildChannels;
    }

    /**
     * Gives a fresh empty SelfBeanData when nothing is saved or parsing fails. Each call builds a
     * new object, so changes to it count only after the JSON is written back, as addSelfChannels
     * does.
     */
    public SelfBeanData getSelfBuildCollect() {
        SelfBeanData beans = new SelfBeanData();
        try {
            String json = getString("KEY_SLEFBUILD_DATA_v2");
            if (!TextUtils.isEmpty(json)) {
                beans = new Gson().fromJson(json, SelfBeanData.class);
            }
        } catch (Exception e) {

        }
        return beans;

    }

    public boolean getShowIcon() {
        return showIcon;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * Pairs with putSuccessPlayIndex through the "LAST_INDEX_" + epgId key; an unseen id gives 0.
     */
    public int getSuccessPlayIndex(String epgId) {
        return getInt("LAST_INDEX_" + epgId, 0);
    }

    public boolean getSwitchReverse() {
        return getBoolean("KEY_SWITCH_REVERSE", true);
    }

    public List<DataChannel> getTempCollect() {
        return tempCollect;
    }

    public String getUserSettingRegionID() {
        return getString("key_pv_code");
    }

    /**
     * A null context leaves both stores null, so later reads keep returning fallbacks.
     */
    public void init(Context context) {
        this.context = context;
        if (this.context != null) {
            prefs = this.context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            collectPrefs = this.context.getSharedPreferences(collectPrefsFileName, Context.MODE_PRIVATE);
        }
    }

    public boolean isAutoBoot() {
        return getBoolean("key_auto_boot", true);
    }

    public boolean isAutoStart() {
        return getBoolean("auto_start", false);
    }

    /**
     * Matches on channel number only, which is looser than the number-plus-EPG-id check in
     * addTempCollect.
     */
    public boolean isContainChannelCollect(DataChannel ch) {
        // 判断当前播放的是否在列表中
        if (tempCollect != null && tempCollect.size() != 0) {
            for (DataChannel dc : tempCollect) {
                if (dc.getChannelNum() == ch.getChannelNum()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRealBoot(String action) {
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Uses apply, which writes to disk in the background. The putValue overloads use commit, which
     * blocks until the write finishes.
     */
    public void putBoolean(String key, boolean value) {
        if (prefs == null) {
            return;
        }
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putChannleScale(String channelId, int value) {
        if (prefs == null || TextUtils.isEmpty(channelId)) {
            return;
        }
        // Written under the same key that getChannelScale reads.
        prefs.edit().putInt("USER_SCALE_mk_" + channelId, value).commit();
    }

    public void putChannleStartSettings(String channelId, int value) {
        if (prefs == null || TextUtils.isEmpty(channelId)) {
            return;
        }
        // One int per channel, stored under the "CHANNEL_START_SETTINGS_" prefix.
        prefs.edit().putInt("CHANNEL_START_SETTINGS_" + channelId, value).commit();
    }

    public void putInt(String key, int value) {
        if (prefs == null) {
            return;
        }
        prefs.edit().putInt(key, value).commit();
    }

    public void putLastCateId(String cateId) {
        putValue("key_LAST_CATE_NAME", cateId);
    }

    public void putLastPlayChannelId(String channelId) {
        putValue("key_LAST_PLAY_CHANNEL_ID", channelId);
    }

    public void putSuccessPlayIndex(String epgid, int index) {
        putValue("LAST_INDEX_" + epgid, index);
    }

    public void putValue(String key, String value) {
        if (prefs == null) {
            return;
        }
        prefs.edit().putString(key, value).commit();
    }

    public void putValue(String key, long value) {
        if (prefs == null) {
            return;
        }
        prefs.edit().putLong(key, value).commit();
    }

    public void putValue(String key, int value) {
        if (prefs == null) {
            return;
        }
        prefs.edit().putInt(key, value).commit();
    }

    public void putValue(String key, boolean value) {
        if (prefs == null) {
            return;
        }
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Writes to the favourites file, not the general one; getCollect(String) reads back from the
     * same file.
     */
    public void putValueCollect(String key, String value) {
        if (collectPrefs == null) {
            return;
        }
        collectPrefs.edit().putString(key, value).commit();
    }

    public void putVipExpireDate(String value) {
        putValue("KEY_VP_EXPIRE_DATA", value);
    }

    /**
     * Returns commit's result, so false means the write to disk failed.
     */
    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }

    /**
     * Removes by object equality, so a different DataChannel instance for the same channel is
     * removed only if DataChannel.equals treats them as equal.
     */
    public void removeCollect(DataChannel ch) {
        if (ch != null && tempCollect.contains(ch)) {
            tempCollect.remove(ch);
        }
    }

    public void removeVodCollect(DataChannel ch) {
        if (ch != null) {
            tempVodCollect.remove(ch);
        }
    }

    public void saveCity(String city) {
        putValue("key_city", city);
    }

    public void saveCityId(String cityId) {
        putValue("key_city_id", cityId);
    }

    public void saveCountry(String country) {
        putValue("key_country", country);
    }

    public void saveDesc(String desc) {
        putValue("desc", desc);
    }

    /**
     * These save methods store raw strings in the general file under fixed keys and do nothing
     * before init.
     */
    public void saveGeo(String geo) {
        putValue("geo", geo);
    }

    public void saveIP(String ip) {
        putValue("ip", ip);
    }

    public void saveISP(String isp) {
        putValue("key_isp", isp);
    }

    public void saveRegion(String region) {
        putValue("key_region", region);
    }

    public void saveRegionId(String regionId) {
        putValue("key_region_id", regionId);
    }

    public void saveRegions(String data) {
        putValue("regions", data);
    }

    public void saveRemote(String remoteType) {
        putValue("remote", remoteType);
    }

    public void saveReverse(boolean enable) {
        putBoolean("KEY_SWITCH_REVERSE", enable);
    }

    /**
     * key_pv_code is also read by getLocalChannelRegionId and getUserSettingRegionID.
     */
    public void saveUserRegion(String regionid) {
        putValue("key_pv_code", regionid);
    }

    public void setAutoBoot(boolean enable) {
        putBoolean("key_auto_boot", enable);
    }

    public void setAutoStart(boolean enable) {
        putBoolean("auto_start", enable);
    }

    public void setDeleteType(String type) {
        putValue("KEY_DELETE_TYPE", type);
    }

    public void setIsNeedUpdate(boolean enable) {
        putBoolean("need_update", enable);
    }

    /**
     * Can only be set to true and is not saved, so each new process starts with false.
     */
    public void setShowIcon() {
        showIcon = true;
    }

    /**
     * Returns null before init even when a default is given: getChannel yields "" for an unset key
     * after init, but null before it.
     */
    public String getString(String key, String defValue) {
        if (prefs == null) {
            return null;
        }
        return prefs.getString(key, defValue);
    }

    /**
     * Falls back to an empty CollectBeanData when nothing is saved or the JSON does not parse;
     * addFav and delFav build on this object.
     */
    public CollectBeanData getCollect() {
        CollectBeanData beans = new CollectBeanData();
        try {
            String json = getCollect("KEY_FAV_DATA");
            if (!TextUtils.isEmpty(json)) {
                beans = new Gson().fromJson(json, CollectBeanData.class);
            }
        } catch (Exception e) {
        }
        return beans;
    }

    public int getInt(String key, int defValue) {
        if (prefs == null) {
            return -1;
        }
        return prefs.getInt(key, defValue);
    }

    /**
     * Returns -1 before init, whatever defValue is.
     */
    public long getLong(String key, long defValue) {
        if (prefs == null) {
            return -1;
        }
        return prefs.getLong(key, defValue);
    }

    // 判断当前播放的是否在列表中
    public DataChannel isContainChannelCollect(String epgid) {
        // Looks up the cache by EPG id and returns the stored channel object itself. It returns
        // null for an empty id or when nothing matches.
        if (TextUtils.isEmpty(epgid)) {
            return null;
        }
        if (tempCollect != null && tempCollect.size() != 0) {
            for (DataChannel dc : tempCollect) {
                if (epgid.equals(dc.getEpgId())) {
                    return dc;
                }
            }
        }
        return null;
    }

}
