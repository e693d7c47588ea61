/*
 * Holds the app's channel catalogue in one eagerly created singleton and answers lookups over it.
 * setData stores the full type and channel lists and at once derives the visible type list by
 * dropping categories whose codes are saved as deleted. updateNativeData later filters all
 * channels to the current area code, keeps them ordered by channel number with one entry per id,
 * stores them as the local category's channels, names that category and broadcasts a refresh.
 * getDataTypeList is the central dispatcher that the navigation and type lookups all go through.
 * Until setData runs, the lookups that guard against a missing list return null.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.ChannelPrefs;

import java.util.ArrayList;
import java.util.List;

import unnamed.ListCopier;
import unnamed.AreaManager;

public class ChannelManager {

    /**
     * Created at class load, so getInstance never returns null and every caller shares the same
     * lists.
     */
    private static ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    /**
     * Full category list from setData; the type lookups and getDataTypeByDataChannel search this
     * one, including categories the user has hidden.
     */
    private List<DataType> typeList;
    /**
     * Full channel list from setData; the id, name and number lookups scan it directly, while
     * getAllChannels returns it through ListCopier.deleteShop.
     */
    private List<DataChannel> channelList;

    /**
     * Categories left after removing user-deleted codes; this is the very same list object as
     * typeList when nothing is deleted. Next and previous navigation walk this list.
     */
    private List<DataType> showTypeList;
    /**
     * Channels of the local-area category, rebuilt by updateNativeData and returned without
     * further processing by getDataTypeList for the local category.
     */
    private List<DataChannel> nativeChannelList;
    private DataType localType;

    /**
     * Last result of refreshAreaChannel; null when the area code is empty or there are no channels
     * at all.
     */
    private List<DataChannel> areaChannelList;
    private List<DataChannel> userChannelList;//用户默认频道列表
    /**
     * Display name of the local category, the region name followed by 频道; null until
     * updateNativeData runs.
     */
    private String nativeName;

    public String getNativeName() {
        return nativeName;
    }

    public void setmUserChannelList(List<DataChannel> mUserChannelList) {
        this.userChannelList = mUserChannelList;
    }

    public void cleanUserChannel() {
        this.userChannelList.clear();
    }

    public List<DataChannel> getmUserChannelList() {
        return userChannelList;
    }

    public void setLocalType(DataType localType) {
        this.localType = localType;
    }

    public DataType getLocalType() {
        return localType;
    }

    /**
     * Rebuilds the local category for the area code that AreaManager currently reports. Null
     * entries are dropped before storing, then the name is refreshed and a refresh_simple
     * broadcast lets listeners reload. It always returns true, even when no channel matched and
     * the local list ends up empty.
     */
    public boolean updateNativeData() {
        String areaCode = AreaManager.getInstance().getCode();
        areaChannelList = refreshAreaChannel(areaCode);
        List<DataChannel> nativeChannels = new ArrayList<>();
        if (areaChannelList != null && !areaChannelList.isEmpty()) {
            for (DataChannel channel : areaChannelList) {
                if (channel == null) {
                    continue;
                }
                nativeChannels.add(channel);
            }
        }
        setNativeData(nativeChannels);
        updateNativeName(areaCode);
        Intent intent = new Intent("com.belvodex.base.refresh_simple");
        KkApplication.get().sendBroadcast(intent);
        return true;
    }

    private void updateNativeName(String areaCode) {
        AreaEntity areaEntity = AreaManager.getInstance().getRegionByCode(areaCode);
        nativeName = getLocalName(areaEntity);
    }

    /**
     * Falls back to 本地 when the area is unknown, so a null entity gives 本地频道 and an entity named
     * 北京 gives 北京频道.
     */
    public String getLocalName(AreaEntity areaEntity) {
        String region = "本地";
        if (areaEntity != null) {
            region = areaEntity.getName();
        }
        return region + "频道";
    }

    /**
     * 设置本地分类频道
     */
    public void setNativeData(List<DataChannel> channels) {
        nativeChannelList = new ListCopier().deleteShop(channels);
    }

    // 筛选出该地区的频道，并按频道号排序
    private List<DataChannel> refreshAreaChannel(String areaCode) {
        // An empty or null area code yields null, which updateNativeData treats the same as
        // finding no matching channel.
        if (TextUtils.isEmpty(areaCode)) {
            return null;
        }
        // Reads through getAllChannels, so the scan sees the deleteShop result of channelList; a
        // missing or empty catalogue returns null rather than an empty list.
        List<DataChannel> channels = getInstance().getAllChannels();
        List<DataChannel> currentChannel = null;
        if (channels != null && !channels.isEmpty()) {
            currentChannel = new ArrayList<>();
            List<DataChannel> top = new ArrayList<>();
            List<DataChannel> bottom = new ArrayList<>();
            for (DataChannel channel : channels) {
                // Only channels whose region equals the area code exactly are kept. The first one
                // seeds the list, and each later one goes through addNativeData, which keeps the
                // list sorted by channel number and unique by id.
                if (channel == null || !areaCode.equals(channel.getRegion())) {
                    continue;
                } else {
                    if (currentChannel.isEmpty()) {
                        currentChannel.add(channel);
                    } else {
                        // Reassigned because addNativeData returns deleteShop's result, and every
                        // later insertion must build on that result.
                        currentChannel = addNativeData(channel, currentChannel);
                    }
                }
            }
            if (!top.isEmpty()) {
                currentChannel.addAll(top);
            }
            if (!bottom.isEmpty()) {
                currentChannel.addAll(bottom);
            }
        }
        return currentChannel;
    }

    /**
     * Inserts channel into list, which must already be sorted ascending by channel number.
     * Scanning from the end, initialPosition settles on the lowest index holding a larger number,
     * or list.size() to append. An older entry with the same non-empty id is dropped only if the
     * new number is larger; otherwise the channel is not inserted. Example: numbers [3 with id A,
     * 5, 8] and a new id A numbered 6 give initialPosition 2 and currentPosition 0. Removing index
     * 0 shifts the target to 1, which yields [5, 6, 8].
     */
    private List<DataChannel> addNativeData(DataChannel channel, List<DataChannel> list) {
        int currentPosition = -1;
        int initialPosition = list.size();
        for (int i = list.size() - 1; i >= 0; i--) {
            DataChannel comparator = list.get(i);
            // Null slots are skipped, so they neither match an id nor set the insertion point.
            if (comparator == null) {
                continue;
            }
            if (!TextUtils.isEmpty(channel.getId())) {
                if (channel.getId().equals(comparator.getId())) {
                    // An equal number also falls into the else branch, so a duplicate id with the
                    // same number is rejected.
                    if (channel.getChannelNum() > comparator.getChannelNum()) {//变大
                        currentPosition = i;
                    } else {//变小：不插入
                        // -1 cancels the insertion; breaking here stops the scan before any lower
                        // index could reset it.
                        initialPosition = -1;
                        break;
                    }
                }
            }
            // Because the loop runs downward, each hit overwrites the previous one, which leaves
            // the smallest index whose number is larger.
            if (channel.getChannelNum() < comparator.getChannelNum()) {
                initialPosition = i;
            }
        }
        if (currentPosition == initialPosition) {
            if (currentPosition >= 0 && currentPosition < list.size()) {
                list.set(initialPosition, channel);
            }
        }
        // Removing the old duplicate first shifts every later index down by one, hence the
        // adjustment below.
        if (currentPosition >= 0 && currentPosition < list.size()) {
            list.remove(currentPosition);
        }
        if (initialPosition >= 0) {
            if (currentPosition >= 0 && currentPosition < initialPosition) {
                initialPosition -= 1;
            }
            // Clamped so that the insertion index never exceeds the list's size after the removal.
            list.add(initialPosition > list.size() ? list.size() : initialPosition, channel);
        }
        return new ListCopier().deleteShop(list);
    }

    /**
     * 设置总的数据频道
     */
    public void setData(List<DataType> types, List<DataChannel> channels) {
        this.typeList = types;
        this.channelList = channels;
        AreaManager.getInstance().getCode();
        // Recomputed here so the visible types always follow the latest typeList and the saved
        // deletions.
        refreshShowTypeList();
    }

    // 处理用户设置的频道过滤(被删除)的频道
    public void refreshShowTypeList() {
        List<DataType> mLastTypeList = typeList;
        // The saved value is a '#'-separated list of category codes; for example, a#b hides every
        // type whose cate code is a or b.
        String deleteType = ChannelPrefs.getInstance().getDeleteType();
        if (TextUtils.isEmpty(deleteType)) {
            // With no deletions, the visible list is the same object as typeList and the delete
            // flags are left as they were.
            showTypeList = mLastTypeList;
        } else {
            showTypeList = new ArrayList<>();
            String[] mDeleteTypes = deleteType.split("#");
            for (DataType mDataType : mLastTypeList) {
                boolean isShow = true;
                for (int i = 0; i < mDeleteTypes.length; i++) {
                    if (mDataType != null && !TextUtils.isEmpty(mDataType.getCateCode()) && mDataType.getCateCode().equals(mDeleteTypes[i])) {
                        isShow = false;
                    }
                }
                if (isShow) {
                    // Every type's delete flag is rewritten on each pass, so a category the user
                    // has restored is cleared again.
                    mDataType.setDelete(false);
                    showTypeList.add(mDataType);
                } else {
                    mDataType.setDelete(true);
                }
            }
        }
    }

    // 获取过滤被删除分类后需要显示的类型数据
    public List<DataType> getShowTypeList() {
        return showTypeList;
    }

    public List<DataType> getTypeList() {
        return typeList;
    }

    public List<DataChannel> getAllChannels() {
        return new ListCopier().deleteShop(channelList);
    }

    // 根据type，获取type下的频道数据
    public List<DataChannel> getDataTypeList(DataType mDataType) {
        if (mDataType == null) {
            return null;
        }
        // Picks the source by category kind: the local list built by updateNativeData, the list
        // set through setmUserChannelList, the favourites held in ChannelPrefs, or the type's own
        // channels passed through deleteShop. The first three are returned without going through
        // deleteShop.
        if (CategoryHelper.isLocalSetting(mDataType)) {
            return nativeChannelList;
        } else if (CategoryHelper.isCustomCategory(mDataType)) {
            return getInstance().getmUserChannelList();
        } else if (CategoryHelper.isFavoriteCategory(mDataType)) {
            return ChannelPrefs.getInstance().getTempCollect();
        }
        return new ListCopier().deleteShop(mDataType.getChannels());
    }

    //根据地区获取频道
    public List<DataChannel> getAeraChannelList(String areaCode) {
        if (TextUtils.isEmpty(areaCode)) {
            return null;
        }
        // Only the local category's channels are searched, so this returns null until setLocalType
        // has been called, and also when no channel has this region; it never returns an empty
        // list.
        DataType localType = getLocalType();
        if (localType == null) {
            return null;
        }
        List<DataChannel> localChannels = getInstance().getDataTypeList(localType);
        List<DataChannel> aeraChannelList = null;
        if (localChannels != null && !localChannels.isEmpty()) {
            for (DataChannel channel : localChannels) {
                if (channel == null) {
                    continue;
                } else if (areaCode.equals(channel.getRegion())) {
                    if (aeraChannelList == null) {
                        aeraChannelList = new ArrayList<>();
                    }
                    aeraChannelList.add(channel);
                }
            }
        }
        return aeraChannelList;
    }

    // 根据频道，获取频道所在type
    public DataType getDataTypeByDataChannel(DataChannel mDataChannel, int position) {//int position ，代表着是哪个界面掉此方法
        if (mDataChannel == null) {
            return null;
        }
        String mLastCateCode = ChannelPrefs.getInstance().getLastCateId();
        if (typeList == null || typeList.isEmpty()) {
            return null;
        }
        List<DataChannel> mCollect = null;
        DataType collectType = null;
        // Searches typeList in order, so hidden categories can still match and the earliest type
        // that contains the channel wins. The favourites type is searched in this pass only when
        // position is 1 or the last category saved in ChannelPrefs is 我的收藏. Otherwise its channels
        // are just kept for the fallback below.
        for (DataType type : typeList) {
            if (type == null) {
                continue;
            } else if (CategoryHelper.isFavoriteCategory(type)) {
                mCollect = ChannelPrefs.getInstance().getTempCollect();
                collectType = type;
                if (position != 1 && (TextUtils.isEmpty(mLastCateCode) || !("我的收藏").equals(mLastCateCode))) {
                    continue;
                }
            }
            // Membership uses indexOf, so it depends on DataChannel.equals.
            int index = getInstance().getIndexDataChannel(type, mDataChannel);
            if (index >= 0) {
                return type;
            }
        }
        /**
         * 被收藏的频道也被放在了特定分类下面，如果没找到，上面没有点击某分类下面的频道
         * 那么遍历我的收藏里面的数据是否包该频道
         */
        if (mCollect != null && !mCollect.isEmpty()) {
            for (DataChannel channel : mCollect) {
                if (channel == null) {
                    continue;
                }
                if (mDataChannel.equals(channel)) {
                    return collectType;
                }
            }
        }
        return null;
    }

    // 获取频道在type列表的位置
    public int getIndexDataChannel(DataType mDataType, DataChannel mDataChannel) {
        if (mDataType != null && mDataChannel != null) {
            List<DataChannel> mTmpChannels = getInstance().getDataTypeList(mDataType);
            if (mTmpChannels == null) {
                return -1;
            }
            // indexOf already yields -1 when the channel is absent, and the boxed value is never
            // null, so the result passes straight through.
            Integer index = mTmpChannels.indexOf(mDataChannel);
            if (index != null) {
                return index;
            }
        }
        return -1;
    }

    // 根据id获取频道
    public DataChannel getDataChannelById(String mEpgId) {
        // Matches the epg id, not getId, and scans the raw channelList; the first match wins.
        if (channelList != null && !TextUtils.isEmpty(mEpgId)) {
            for (DataChannel mChannel : channelList) {
                if (mEpgId.equals(mChannel.getEpgId())) {
                    return mChannel;
                }
            }
        }
        return null;
    }

    // 根据名字获取频道
    public DataChannel getDataChannelByName(String mChannelName) {
        if (channelList != null && !TextUtils.isEmpty(mChannelName)) {
            for (DataChannel mChannel : channelList) {
                // Exact, case-sensitive name match; when several channels share a name, the first
                // one is returned.
                if (mChannelName.equals(mChannel.getChannelName())) {
                    return mChannel;
                }
            }
        }
        return null;
    }

    // 获取频道分类
    public DataType getDataType(String mCateId) {
        if (typeList != null && !TextUtils.isEmpty(mCateId)) {
            for (DataType mType : typeList) {
                // Category ids compare case-insensitively here, unlike the exact cate code match
                // in getTypeById.
                if (mType != null && mType.getCateId().equalsIgnoreCase(mCateId)) {
                    return mType;
                }
            }
        }
        return null;
    }

    public DataType getTypeById(String mCateCode) {
        List<DataType> types = typeList;
        // Requires setData to have supplied typeList and a non-null code, since neither is checked
        // here.
        for (DataType type : types) {
            if (mCateCode.equals(type.getCateCode())) {
                return type;
            }
        }
        return null;
    }

    // 获取下一个type
    public DataType getNextType(DataType mLastDataType) {
        if (mLastDataType == null) {
            return null;
        }
        List<DataType> mShowTypeList = getShowTypeList();
        if (mShowTypeList != null && mShowTypeList.size() > 0) {
            int mIndex = mShowTypeList.indexOf(mLastDataType);
            if (mIndex < 0) {
                return null;
            }
            boolean isFindNext = false;
            // Walks forward circularly from the entry after the current one; with four types and
            // the current one at index 3, the search starts at 0. It skips null, favourite and
            // empty categories and stops on returning to the start. So the current type is never
            // returned, and null means no other type qualifies.
            int mNextIndex = mIndex == mShowTypeList.size() - 1 ? 0 : mIndex + 1;
            while (mNextIndex != mIndex) {
                List<DataChannel> mChannelList = getInstance().getDataTypeList(mShowTypeList.get(mNextIndex));
                if (mShowTypeList.get(mNextIndex) != null && !CategoryHelper.isFavoriteCategory(mShowTypeList.get(mNextIndex)) && mChannelList != null && mChannelList.size() > 0) {
                    isFindNext = true;
                    break;
                } else {
                    mNextIndex = mNextIndex + 1 >= mShowTypeList.size() ? 0 : mNextIndex + 1;
                }
            }
            if (isFindNext) {
                return mShowTypeList.get(mNextIndex);
            }
        }
        return null;
    }

    // 获取前一个type
    public DataType getPreType(DataType mLastDataType) {
        if (mLastDataType == null) {
            return null;
        }
        List<DataType> mShowTypeList = getShowTypeList();
        if (mShowTypeList != null && mShowTypeList.size() > 0) {
            int mIndex = mShowTypeList.indexOf(mLastDataType);
            if (mIndex < 0) {
                return null;
            }
            // Mirrors getNextType but moves backwards: from index 0 the search starts at the last
            // entry, which is 3 for four types.
            int mPreIndex = mIndex == 0 ? mShowTypeList.size() - 1 : mIndex - 1;
            boolean isFindPre = false;
            while (mPreIndex != mIndex) {
                List<DataChannel> mChannelList = getInstance().getDataTypeList(mShowTypeList.get(mPreIndex));
                if (mShowTypeList.get(mPreIndex) != null && !CategoryHelper.isFavoriteCategory(mShowTypeList.get(mPreIndex)) && mChannelList != null && mChannelList.size() > 0) {
                    isFindPre = true;
                    break;
                } else {
                    mPreIndex = mPreIndex - 1 < 0 ? mShowTypeList.size() - 1 : mPreIndex - 1;
                }
            }
            if (isFindPre) {
                return mShowTypeList.get(mPreIndex);
            }
        }
        return null;
    }

    public DataChannel getChannelByNum(int num) {
        if (channelList != null && !channelList.isEmpty()) {
            // The first channel in catalogue order with this number wins; null entries are
            // skipped.
            for (int i = 0; i < channelList.size(); i++) {
                DataChannel channel = channelList.get(i);
                if (channel != null && channel.getChannelNum() == num) {
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * 获取语音输入的cid
     *
     * @param type  1：按id查找 2：按频道名称查找 3：按频道号查找
     * @param value id、频道名称或者频道号
     * @return 找到的频道的epgId，没找到时返回空字符串
     */
    public String getCidFromVoice(int type, String value) {
        DataChannel mChannel = null;
        // Type 3 parses value with Integer.parseInt, so non-numeric text throws
        // NumberFormatException. Unknown types and failed lookups return an empty string.
        if (type == 1) {
            mChannel = ChannelManager.getInstance().getDataChannelById(value);
        } else if (type == 2) {
            mChannel = ChannelManager.getInstance().getDataChannelByName(value);
        } else if (type == 3) {
            mChannel = ChannelManager.getInstance().getChannelByNum(Integer.parseInt(value));
        }
        if (mChannel != null) {
            return mChannel.getEpgId();
        }
        return "";
    }
}
