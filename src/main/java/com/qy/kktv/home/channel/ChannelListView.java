/*
 * Drives a side panel that lists the channels of one category in a leanback VerticalGridView, and
 * shows a placeholder view when a category has nothing to list. Data enters through the two
 * updateData methods, one per category and one per area, and reaches the ChannelPresenter through
 * showContent or update. initView and then initData must run first, because they set up the grid,
 * the empty view, the width and the adapter that those paths use. Clicks, focus changes, long
 * clicks and border crossings come back from the presenter into this class, which repaints rows,
 * toggles favourites in ChannelPrefs and reports to the ChannelSelectListener and the
 * EpgChangeListener.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.Presenter;

import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.R;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.utils.AppInfo;
import com.qy.kktv.home.utils.ChannelManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppointListener;
import unnamed.ChannelPresenter;
import unnamed.FocusListener;
import unnamed.ItemInteractionListener;
import unnamed.ItemLongClickListener;
import unnamed.LivePresenter;
import unnamed.ListCopier;

public class ChannelListView extends ChannelPanel implements ItemInteractionListener, ItemLongClickListener, AppointListener {


    private VerticalGridView gridView;
    private ChannelPresenter adapter;

    private LinearLayout emptyView;

    private ChannelSelectListener selectListener;

    private ChannelPrefs channelPrefs;
    /**
     * Read from the dp_356 dimension in initView, returned as the shown width, and written onto
     * rootView's layout params on every category update.
     */
    private int panelWidth;

    /**
     * Category currently listed. It is passed to overStep, used to fetch the play list on click,
     * and update does nothing while it is null.
     */
    private DataType currentType;
    private DataChannel selectedChannel;
    /**
     * Parsed from the category id in updateData, so a non-numeric id makes Integer.parseInt throw
     * NumberFormatException there.
     */
    private int cateId;

    private TextView versionText;

    public interface ChannelSelectListener {
        boolean isShowProgram();

        void showChooseMode();

        void itemSelect(DataChannel channelInfo, boolean isFromType, int position);

        void programRequest(DataChannel channelInfo);

        void hideSelf();

        void overStep(int where, DataType dataType);

    }

    /**
     * Leading row of the self-built category. The click, focus and long-click handlers match it by
     * name rather than by identity. initView replaces it once context exists, because its name
     * comes from a string resource.
     */
    DataChannel diyChannel = new DataChannel();

    @Override
    protected int getHiddenWidth() {
        return 0;
    }

    @Override
    protected int getShownWidth() {
        return panelWidth;
    }

    @Override
    public void initView(View root) {
        rootView = root;
        context = root.getContext();
        gridView = findView(rootView, R.id.GridView_programs);
        emptyView = findView(rootView, R.id.na_container);

        TextView channelTitle = findView(rootView, R.id.textview_channel_title);
        versionText = findView(rootView, R.id.version_channel_number);
        // Built once here. updateData hides it, so it is visible only until the first category
        // loads.
        String info = "Version:" + AppInfo.getVersionName(context)+"("+AppInfo.getVersionCode(context)+")"+"\r\n"+
                Build.MODEL+"_"+Build.BRAND+"("+ ChannelPrefs.getInstance().getChannel()+")";
        versionText.setText(info);

        panelWidth = (int) rootView.getContext().getResources().getDimension(R.dimen.dp_356);
        channelPrefs = ChannelPrefs.getInstance();
        diyChannel = new DataChannel();
        diyChannel.setChannelName(diyName());
    }

    @Override
    public View getParent() {
        return super.getParent();
    }

    public boolean hasFocus() {
        return gridView != null && gridView.hasFocus();
    }

    @Override
    public boolean requestFocus(int position) {
        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
            // Posting defers the selection and focus until the grid's pending layout has run.
            gridView.post(() -> focusPosition(position));
            return true;
        }
        return false;
    }


    // -1 keeps the current selection and only moves focus back to the list
    private void focusPosition(int position) {
        int currentSelectPosition = gridView.getSelectedPosition();

        if (position == -1) {
            gridView.setSelectedPosition(currentSelectPosition);
            gridView.requestFocus();

        } else {
            gridView.setSelectedPosition(position);
            gridView.requestFocus();
        }

    }

    public void setParent(View parent) {
        rootView = parent;
    }

    /**
     * Needs context, so it works only after initView.
     */
    private String diyName() {
        return context.getString(R.string.self_build_channel);
    }

    /**
     * When cateId is 88888, a null or empty list shows the empty view and returns before the
     * adapter is touched. Every other case shows the grid, hands channelList to the adapter and
     * resets the selection to row 0. adapter is created in initData, so initData must already have
     * run.
     */
    private void showContent() {
        if (cateId == 88888) {
            if (channelList == null || channelList.size() == 0) {
                gridView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        }
        emptyView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        // When pendingShopFilter is set, ListCopier removes shop entries before the list reaches
        // the adapter.
        if (pendingShopFilter) {
            pendingShopFilter = true;
            channelList = new ListCopier().deleteShop(channelList);
        }
        adapter.setData(channelList);
        gridView.setSelectedPosition(0);
        adapter.notifyDataSetChanged();


    }

    @Override
    public void initData() {
        gridView.setItemAnimator(null);
        initAdapter();
    }

    /**
     * Reuses an existing presenter, so calls after the first, such as the one from update, only
     * re-register this class's listeners and reattach the adapter to the grid.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new ChannelPresenter(context);
        }
        adapter.setOnItemViewClickedListener(this);
        adapter.setOnItemViewTouchClickListener(this);
        adapter.setOnItemViewLongClickedListener(this);
        adapter.setOnItemViewFocusedListener(this);
        gridView.setAdapter(adapter);
        adapter.setOverstepBorderListener(new FocusListener() {
            @Override
            public boolean onOverstepBorder(View view, Presenter.ViewHolder itemViewHolder, int where) {
                // With no listener this returns true. Otherwise only where values 2 and 0 are
                // forwarded together with currentType, and it returns false.
                if (selectListener == null) return true;
                if (where == 2) {
                    selectListener.overStep(2, currentType);
                }else if (where==0){
                    selectListener.overStep(0, currentType);
                }
                return false;
            }
        });
    }

    private EpgChangeListener epgListener;

    public void setEpglistener(EpgChangeListener epgListener) {
        this.epgListener = epgListener;
    }

    private boolean pendingShopFilter = false;

    @Override
    public void onItemClicked(View itemView, int position, Presenter.ViewHolder holder, Object data) {
        if (data == null) return;
        DataChannel channelInfo = (DataChannel) data;
        // the self-built entry opens the choose mode instead of playing
        if (channelInfo.getChannelName().equals(diyName())) {
            if (selectListener != null) {
                selectListener.showChooseMode();
                return;
            }

        }
        // Publishes the category's full channel list and the category itself to LivePresenter
        // before the channel change is reported.
        LivePresenter.setCurrentChannelList(ChannelManager.getInstance().getDataTypeList(currentType));
        LivePresenter.setCurrentCategory( currentType);
        // Clears the previously highlighted holder first, so that only the clicked row keeps the
        // selected colours.
        if (adapter.getLastHolder() != null) {
            adapter.updateColor(adapter.getLastHolder(), false, false, false);
        }
        adapter.updateColor(holder, true, false, false);
        if (epgListener != null) {
            epgListener.onChangeChannel(channelInfo);
        }

    }

    @Override
    public void onItemFocusChanged(View itemView, Presenter.ViewHolder holder, Object data, int position, boolean hasFocus) {
        if (hasFocus) {

            DataChannel channelInfo = (DataChannel) data;
            // A null itemView returns before any repaint or report.
            if (itemView == null) {
                return;
            }

            holder.view.setBackgroundResource(R.drawable.shape_channel_item_focused);

            if (adapter.getLastHolder() != null) {
                adapter.updateColor(adapter.getLastHolder(), false, false, false);
            }
            // The last flag follows whether the listener currently shows programmes, and is false
            // when no listener is set.
            adapter.updateColor(holder, true, true, selectListener != null ? selectListener.isShowProgram() : false);
            if (selectListener != null) {
                if (channelInfo == null) {
                    return;
                }
                // The self-built row and rows with null data are still repainted, but are never
                // reported through itemSelect.
                if (channelInfo.getChannelName().equals(diyName())) {
                    return;
                }
                if (hasFocus) {
                    selectListener.itemSelect(channelInfo, true, position);
                }
            }

            return;
        } else {
            holder.view.setBackgroundResource(R.drawable.shape_channel_item_normal);
            // On focus loss, the row at the grid's selected position keeps the selected background
            // instead of the normal one, so the current row stays marked while focus is elsewhere.
            if (position == gridView.getSelectedPosition()) {
                holder.view.setBackgroundResource(R.drawable.shape_channel_item_selected);
            }
            adapter.updateColor(holder,
                    position == gridView.getSelectedPosition(),
                    false, selectListener != null ? selectListener.isShowProgram() : false);
            return;
        }

    }

    public void freshBg(boolean hasFocus) {

    }

    @Override
    public boolean onItemLongClicked(View itemView, int position, Presenter.ViewHolder holder, Object data) {
        try {
            DataChannel channelInfo = (DataChannel) data;
            if (channelInfo == null) return false;
            if (channelInfo.getChannelName().equals(diyName())) {
                return true;
            }
            // long click toggles the favourite state
            if (!channelPrefs.isContainChannelCollect(channelInfo)) {
                if (channelInfo.getMediaType() == 2) {
                    return true;
                } else {
                    // The tip flag is written only while it is still false, so it is set once, on
                    // the first add.
                    if (!ChannelPrefs.getInstance().getBoolean("IS_COMPETE_COLLECT_TIP", false)) {
                        ChannelPrefs.getInstance().putValue("IS_COMPETE_COLLECT_TIP", true);
                    }
                    channelInfo.setFav(true);
                    adapter.updateFav(holder, true);
                    channelPrefs.addFav(channelInfo);
                }
            } else {

                channelInfo.setFav(false);
                channelPrefs.delFav(channelInfo);
                adapter.updateFav(holder, false);
                adapter.notifyItemRemoved(position);
                adapter.notifyDataSetChanged();
                // After a removal, the empty view becomes visible only when the category name
                // equals this literal and the temp collect list is null or empty. In every other
                // case it is set INVISIBLE.
                if (currentType.getCateName().equals("收藏/搜索")
                        && (channelPrefs.getTempCollect() == null || channelPrefs.getTempCollect().size() == 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }
            // Consumed: the key's release must not also click (play the row and close the menu).
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void programListRequest(DataChannel channelInfo) {
        if (selectListener != null) {
            selectListener.programRequest(channelInfo);
        }
    }

    public void setChannelSelectItem(ChannelSelectListener selectItem) {
        this.selectListener = selectItem;
    }

    private List<DataChannel> channelList;
    private Context context;

    /**
     * Restores the panel width and hides the version text before loading. The self-built category
     * gets a fresh list with diyChannel inserted at index 0 ahead of the user channels; contains
     * goes through equals, so it is never added twice. For example, two user channels give a list
     * of three with the placeholder first. Every other category takes its list from
     * ChannelManager.
     */
    public void updateData(DataType dataType) {
        currentType = dataType;
        cateId = Integer.parseInt(dataType.getCateId());
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        lp.width = panelWidth;
        rootView.setLayoutParams(lp);
        versionText.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);


        if (dataType.getCateName().equals("自建频道")) {
            List<DataChannel> userChannelList = ChannelManager.getInstance().getmUserChannelList();

            channelList = new ArrayList<DataChannel>();
            if (userChannelList != null && !userChannelList.isEmpty()) {
                channelList.addAll(userChannelList);
            }
            if (!channelList.contains(diyChannel)) {
                channelList.add(0, diyChannel);
            }
        } else {
            channelList = ChannelManager.getInstance().getDataTypeList(dataType);
        }
        showContent();
        // After the new list is shown, the holder highlighted last is painted back to unselected.
        if (adapter != null) {
            Presenter.ViewHolder holder = adapter.getLastHolder();
            adapter.updateColor(holder, false,
                    false, selectListener != null ? selectListener.isShowProgram() : false);

        }
    }



    /**
     * Loads the area's channels, sets currentType to the category with id "dfpd", and selects
     * dataChannel's index in that list. For example, a channel at index 4 selects row 4, while a
     * channel that is absent gives indexOf -1 and selects row 0. A null or empty list leaves the
     * grid as it was.
     */
    public void updateData(AreaEntity entity, DataChannel dataChannel) {
        String area = "";
        if (entity != null) {
            area = entity.getCode();
        }
        List<DataChannel> channels = ChannelManager.getInstance().getAeraChannelList(area);
        this.currentType = ChannelManager.getInstance().getTypeById("dfpd");
        selectedChannel = dataChannel;
        int position = -1;
        if (dataChannel != null && channels != null) {
            position = channels.indexOf(dataChannel);
        }

        if (channels != null && channels.size() > 0) {
            update(channels, (position < 0 && channels != null) ? 0 : position);
        }
    }

    /**
     * Does not touch channelList, so showContent's state is unchanged. A non-empty list reattaches
     * the adapter and selects position; a null or empty list hides both the grid and the empty
     * view.
     */
    public void update(List<DataChannel> channels, int position) {
        if (currentType == null) {
            return;
        }
        if (channels != null && channels.size() > 0) {
            gridView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            initAdapter();
            adapter.setData(channels);
            gridView.setSelectedPosition(position);
        } else {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setHeaderInfo(String cateId, String cateName, String cateTitle) {
    }

}
