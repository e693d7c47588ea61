/*
 * Shows one settings list at a time in a single VerticalGridView and applies the user's choice.
 * updateData records which tab is open and which stream is current. For each tab it builds that
 * tab's option list once, picks the starting row from ChannelPrefs or AreaManager, and attaches
 * the tab's adapter and click callback. Every click goes through clickItem, which reads the stored
 * tabIndex to decide the meaning. Stream, decoder and scale changes go to the LivePresenter of the
 * hosting LiveMainActivity, and the other choices are written to ChannelPrefs. initView must run
 * first, since every later call uses gridView.
 */
package com.qy.kktv.home.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.d.SetBean;
import com.qy.kktv.home.utils.ChannelManager;
import com.qy.kktv.home.view.BaseFramlayout;
import com.qy.kktv.home.view.BaseLayer;
import com.qy.kktv.home.view.ItemFocusListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.AreaAdapter;
import unnamed.AreaManager;
import unnamed.LivePresenter;
import unnamed.SetListAdapter;
import unnamed.StreamListAdapter;

public class LiveSettingsPanel extends BaseLayer implements ItemFocusListener {

    /**
     * Returned as both the shown and the hidden width of this layer.
     */
    private int tabType;

    /**
     * Tab whose list is currently in the grid; written by updateData and read by clickItem, so a
     * click is always read against the last tab loaded.
     */
    private int tabIndex = 0;
    /**
     * Row of the selected stream; clickItem updates it on a stream click and updateFirstText turns
     * it into the "(n/size)" counter.
     */
    private int currentIndex;
    private AreaAdapter areaAdapter;

    /**
     * Option lists are filled only while empty, so calling updateData again for the same tab does
     * not add duplicate rows.
     */
    private List<SetBean> decoderItems = new ArrayList<SetBean>();
    private List<SetBean> scaleItems = new ArrayList<SetBean>();
    private List<SetBean> autoBootItems = new ArrayList<SetBean>();
    private List<SetBean> collectItems = new ArrayList<SetBean>();
    private List<SetBean> reverseItems = new ArrayList<SetBean>();
    private List<SetBean> startItems = new ArrayList<SetBean>();
    private List<SetBean> autoStartItems = new ArrayList<SetBean>();
    private List<SetBean> rememberItems = new ArrayList<SetBean>();

    /**
     * Adapters are created on the first visit to their tab and reused later, so the initial
     * selection given to a constructor comes from that first visit; later visits move the row only
     * through setSelectedPosition.
     */
    private SetListAdapter decoderAdapter;
    private SetListAdapter scaleAdapter;
    private SetListAdapter autoBootAdapter;
    private SetListAdapter collectAdapter;
    private SetListAdapter reverseAdapter;
    private SetListAdapter startAdapter;
    private SetListAdapter autoStartAdapter;
    private SetListAdapter rememberAdapter;
    private StreamListAdapter streamAdapter;

    /**
     * Region list cached from AreaManager on the first visit to tab 5.
     */
    private List<AreaEntity> regionList = new ArrayList<AreaEntity>();

    private VerticalGridView gridView;
    private List<KkVideoStream> streamList;
    /**
     * Receives the stream tip text built by updateFirstText; may be null, in which case the tip is
     * simply not sent.
     */
    private ParentRefreshListener parentListener;
    /**
     * Taken from the parent view in initView; clickItem acts only when it is a LiveMainActivity.
     * updateData's parameter of the same name shadows it and only reaches the adapter
     * constructors.
     */
    private Context hostContext;

    @Override
    public View getParent() {
        return super.getParent();
    }

    public LiveSettingsPanel(BaseFramlayout framlayout) {
        super(framlayout);
    }

    /**
     * Both widths return the same value, so showing and hiding this layer use one width.
     */
    @Override
    protected int getShowWidth() {
        return tabType;
    }

    @Override
    protected int getHideWidth() {
        return tabType;
    }

    /**
     * Must run before updateData or requestFocus, which dereference gridView.
     */
    @Override
    public void initView(View parent) {
        this.parent = parent;
        hostContext = parent.getContext();
        gridView = (VerticalGridView) findView(this.parent, R.id.gv_settings_layer_stream);
    }

    @Override
    public void initData() {
    }

    /**
     * The argument is used as a grid row, not a tab. The selection is posted so it runs after any
     * pending layout, and true means the request was queued because the grid is visible, not that
     * focus was already taken.
     */
    @Override
    public boolean requestFocus(int tabIndex) {
        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
            gridView.post(() -> {
                selectGridPosition(tabIndex);
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the listener that updateFirstText notifies after a stream is picked.
     */
    public void setChildSelectItem(ParentRefreshListener parentListener) {
        this.parentListener = parentListener;
    }

    public interface ParentRefreshListener {
        void refreshParentData(String streamTip);
    }

    /**
     * Registered on every list adapter as the focus callback, but focus changes need no action
     * here.
     */
    @Override
    public void onItemFocusChanged(View view, RecyclerView.ViewHolder viewHolder, int position, boolean hasFocus) {
    }

    public void setParent(View parent) {
        this.parent = parent;
    }

    /**
     * Each branch follows one pattern: build the option rows if empty, read the saved choice as a
     * row index, create the adapter once, select that row, attach the adapter, then wire focus and
     * click callbacks. Tab numbers handled are 0–8 and 11; any other value leaves the grid
     * unchanged.
     */
    public void updateData(Context hostContext, List<KkVideoStream> streamList, int tabIndex, int currentIndex) {
        this.tabIndex = tabIndex;
        this.streamList = streamList;
        this.currentIndex = currentIndex;
        if (tabIndex == 0) {
            if (streamAdapter == null) {
                streamAdapter = new StreamListAdapter(hostContext);
            }
            streamAdapter.setData(streamList);
            streamAdapter.setSelectPosition(currentIndex);
            gridView.setAdapter(streamAdapter);
            gridView.setSelectedPosition(currentIndex);
            streamAdapter.setOnItemViewFocusedListener(this);
            streamAdapter.setOnItemClickListener(this::onStreamClick);
        } else if (tabIndex == 1) {
            if (decoderItems.isEmpty()) {
                decoderItems.add(new SetBean(0, "系统"));
                decoderItems.add(new SetBean(1, "硬解"));
                decoderItems.add(new SetBean(2, "软解"));
            }
            // Without a stored decoder choice the list opens on row 1, "硬解". The row index equals
            // the SetBean id passed to changeDecoder on click.
            int userDeco = ChannelPrefs.getInstance().getInt("USER_DECODE_mk", 1);
            if (decoderAdapter == null) {
                decoderAdapter = new SetListAdapter(hostContext, decoderItems, userDeco);
            }
            gridView.setSelectedPosition(userDeco);
            gridView.setAdapter(decoderAdapter);
            decoderAdapter.setOnItemViewFocusedListener(this);
            decoderAdapter.setOnItemClickListener(this::onDecoderClick);
        } else if (tabIndex == 2) {
            if (scaleItems.isEmpty()) {
                scaleItems.add(new SetBean(0, "智能全屏"));
                scaleItems.add(new SetBean(1, "原始比例"));
                scaleItems.add(new SetBean(2, "4：3"));
                scaleItems.add(new SetBean(3, "16：9"));
            }
            int scaleIndex = 0;
            // The saved scale is read only while a channel is playing; otherwise the list opens on
            // row 0. A missing value arrives as -1 and is mapped to 0, "智能全屏".
            if (LivePresenter.getCurrentPlayChannel() != null) {
                scaleIndex = ChannelPrefs.getInstance().getInt("USER_SCALE_mk", -1);
                if (scaleIndex < 0) scaleIndex = 0;
            }
            if (scaleAdapter == null) {
                scaleAdapter = new SetListAdapter(hostContext, scaleItems, scaleIndex);
            }
            gridView.setSelectedPosition(scaleIndex);
            gridView.setAdapter(scaleAdapter);
            scaleAdapter.setOnItemViewFocusedListener(this);
            scaleAdapter.setOnItemClickListener(this::onScaleClick);
        } else if (tabIndex == 3) {
            if (collectItems.isEmpty()) {
                collectItems.add(new SetBean(0, "是"));
                collectItems.add(new SetBean(1, "否"));
            }
            // The collect list opens on the playing channel's state: "是" when it is collected.
            DataChannel playing = LivePresenter.getCurrentPlayChannel();
            // With no playing channel the check short-circuits and the list opens on row 1, "否".
            int index = playing != null && ChannelPrefs.getInstance().isContainChannelCollect(playing) ? 0 : 1;
            if (collectAdapter == null) {
                collectAdapter = new SetListAdapter(hostContext, collectItems, index);
            }
            gridView.setSelectedPosition(index);
            gridView.setAdapter(collectAdapter);
            collectAdapter.setOnItemViewFocusedListener(this);
            collectAdapter.setOnItemClickListener(this::onCollectClick);
        } else if (tabIndex == 4) {
            if (reverseItems.isEmpty()) {
                reverseItems.add(new SetBean(0, "是"));
                reverseItems.add(new SetBean(1, "否"));
            }
            boolean reverse = ChannelPrefs.getInstance().getSwitchReverse();
            int reverseIndex = reverse ? 0 : 1;
            if (reverseAdapter == null) {
                reverseAdapter = new SetListAdapter(hostContext, reverseItems, reverseIndex);
            }
            gridView.setSelectedPosition(reverseIndex);
            gridView.setAdapter(reverseAdapter);
            reverseAdapter.setOnItemViewFocusedListener(this);
            reverseAdapter.setOnItemClickListener(this::onReverseClick);
        } else if (tabIndex == 5) {
            // The starting region row comes from AreaManager rather than ChannelPrefs.
            int codeIndex = AreaManager.getInstance().getCurrentCodeIndex();
            // The region list is fetched only while the cache is null or empty, so a list loaded
            // once is kept for later visits.
            if (regionList == null || regionList.isEmpty())
                regionList = AreaManager.getInstance().getRegionList();
            // With no region data the method returns before touching the grid, so the previous
            // tab's adapter stays visible.
            if (regionList == null) return;
            if (areaAdapter == null) {
                areaAdapter = new AreaAdapter(hostContext, regionList, codeIndex);
            }
            gridView.setSelectedPosition(codeIndex);
            gridView.setAdapter(areaAdapter);
            // The scroll is delayed 200 ms so it runs after the grid has laid out the newly
            // attached adapter.
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.scrollToPosition(codeIndex);
                }
            }, 200);
            areaAdapter.setOnItemClickListener(new AreaAdapter.AreaItemClickListener() {
                @Override
                public void onItemClick(View view, int position, AreaEntity area) {
                    // A region with an empty code is ignored. Otherwise it is saved first and
                    // ChannelManager reloads its data before the highlight moves to the clicked
                    // row.
                    if (area != null && !TextUtils.isEmpty(area.getCode())) {
                        ChannelPrefs.getInstance().saveUserRegion(area.getCode());
                        ChannelManager.getInstance().updateNativeData();
                        areaAdapter.setSelectPosition(position); //更新选中项
                        areaAdapter.notifyDataSetChanged();
                        gridView.smoothScrollToPosition(position);
                    }
                }
            });
        } else if (tabIndex == 6) {
            if (startItems.isEmpty()) {
                startItems.add(new SetBean(0, "上次历史"));
                startItems.add(new SetBean(1, "进入收藏"));
                startItems.add(new SetBean(2, "默认设置"));
            }
            // Stored start mode equals the row: 0 last history, 1 favourites, 2 default; the click
            // handler writes the same number back under this key.
            int start = ChannelPrefs.getInstance().getInt("CHANNEL_START_SETTINGS", 0);
            if (startAdapter == null) {
                startAdapter = new SetListAdapter(hostContext, startItems, start);
            }
            gridView.setSelectedPosition(start);
            gridView.setAdapter(startAdapter);
            startAdapter.setOnItemViewFocusedListener(this);
            startAdapter.setOnItemClickListener(this::onStartClick);
        } else if (tabIndex == 7) {
            if (autoStartItems.isEmpty()) {
                autoStartItems.add(new SetBean(0, "是"));
                autoStartItems.add(new SetBean(1, "否"));
            }
            // Yes maps to row 0 and no to row 1, the same mapping clickItem uses when saving.
            int selected = 0;
            if (ChannelPrefs.getInstance().isAutoStart()) {
                selected = 0;
            } else {
                selected = 1;
            }
            if (autoStartAdapter == null) {
                autoStartAdapter = new SetListAdapter(hostContext, autoStartItems, selected);
            }
            gridView.setSelectedPosition(selected);
            gridView.setAdapter(autoStartAdapter);
            autoStartAdapter.setOnItemViewFocusedListener(this);
            autoStartAdapter.setOnItemClickListener(this::onAutoStartClick);
        } else if (tabIndex == 11) {
            if (autoBootItems.isEmpty()) {
                autoBootItems.add(new SetBean(0, "打开"));
                autoBootItems.add(new SetBean(1, "关闭"));
            }
            int selected = 0;
            if (ChannelPrefs.getInstance().isAutoBoot()) {
                selected = 0;
            } else {
                selected = 1;
            }
            if (autoBootAdapter == null) {
                autoBootAdapter = new SetListAdapter(hostContext, autoBootItems, selected);
            }
            gridView.setSelectedPosition(selected);
            gridView.setAdapter(autoBootAdapter);
            autoBootAdapter.setOnItemViewFocusedListener(this);
            autoBootAdapter.setOnItemClickListener(this::onAutoBootClick);
        } else if (tabIndex == 8) {
            if (rememberItems.isEmpty()) {
                rememberItems.add(new SetBean(0, "记忆上次源"));
                rememberItems.add(new SetBean(1, "不记录"));
            }
            int selected = 0;
            // Unset preference reads as false, so the list opens on row 1, "不记录".
            if (ChannelPrefs.getInstance().getBoolean("KEY_JIYI_LAST", false)) {
                selected = 0;
            } else {
                selected = 1;
            }
            if (rememberAdapter == null) {
                rememberAdapter = new SetListAdapter(hostContext, rememberItems, selected);
            }
            gridView.setSelectedPosition(selected);
            gridView.setAdapter(rememberAdapter);
            rememberAdapter.setOnItemViewFocusedListener(this);
            rememberAdapter.setOnItemClickListener(this::onRememberClick);
        }
    }

    /**
     * Moves the selection before requesting focus so the grid gains focus on that row.
     */
    private void selectGridPosition(int tabIndex) {
        gridView.setSelectedPosition(tabIndex);
        gridView.requestFocus();
    }

    /*** 刷新信号源 ***/
    private void updateFirstText() {
        // Example: currentIndex 2 with five streams gives "信号源(3/5)". The shown number is capped
        // at the list size, so an index past the end shows "5/5", and a null or empty list sends
        // just "信号源".
        String txt = "信号源";
        if (streamList != null && !streamList.isEmpty()) {
            int size = streamList.size();
            int index = currentIndex + 1;
            if (index >= size) index = size;
            txt += "(" + index + "/" + streamList.size() + ")";
        }
        if (parentListener != null) {
            parentListener.refreshParentData(txt);
        }
    }

    /*** 信号源 ***/
    private void onStreamClick(View view, int position) {
        // Each handler forwards to clickItem, which decides by tabIndex rather than by which
        // handler fired.
        clickItem(position);
    }

    /*** 解码 ***/
    private void onDecoderClick(View view, int position) {
        clickItem(position);
    }

    /*** 画面比例 ***/
    private void onScaleClick(View view, int position) {
        clickItem(position);
    }

    /* 收藏 */
    private void onCollectClick(View view, int position) {
        clickItem(position);
    }

    /*** 是否反转 ***/
    private void onReverseClick(View view, int position) {
        clickItem(position);
    }

    private void onStartClick(View view, int position) {
        clickItem(position);
    }

    private void onAutoStartClick(View view, int position) {
        clickItem(position);
    }

    private void onAutoBootClick(View view, int position) {
        clickItem(position);
    }

    private void onRememberClick(View view, int position) {
        clickItem(position);
    }

    /**
     * When the host context is not a LiveMainActivity the click is ignored entirely, including the
     * highlight update.
     */
    private void clickItem(int position) {
        if (hostContext instanceof LiveMainActivity) {
            LivePresenter livePresenter = ((LiveMainActivity) hostContext).getLivePresenter();
            if (tabIndex == 0) {
                // currentIndex is updated before updateFirstText so the tip counter shows the
                // newly chosen stream.
                currentIndex = position;
                // 信号源....
                updateFirstText();
                streamAdapter.setSelect(position);
                streamAdapter.notifyDataSetChanged();
                livePresenter.changeStream(position);
            } else if (tabIndex == 1) {
                decoderAdapter.setSelect(position);
                decoderAdapter.notifyDataSetChanged();
                // Row positions match the SetBean ids, so position goes straight to the presenter
                // as the decoder choice.
                livePresenter.changeDecoder(position);
            } else if (tabIndex == 2) {
                scaleAdapter.setSelect(position);
                scaleAdapter.notifyDataSetChanged();
                livePresenter.changeScale(position);
            } else if (tabIndex == 3) {
                collectAdapter.setSelect(position);
                collectAdapter.notifyDataSetChanged();
                // 收藏.取消收藏
                ChannelPrefs prefs = ChannelPrefs.getInstance();
                DataChannel currentPlayChannel = LivePresenter.getCurrentPlayChannel();
                // Row 0 adds the playing channel only when it is not already collected, so a
                // repeated "是" does not add it twice. Row 1 removes it regardless. Both branches
                // update the temporary collect list, the channel's fav flag and the favourites
                // store together.
                boolean containChannelCollect = prefs.isContainChannelCollect(LivePresenter.getCurrentPlayChannel());
                if (position == 0 && !containChannelCollect) {
                    prefs.addTempCollect(LivePresenter.getCurrentPlayChannel());
                    LivePresenter.getCurrentPlayChannel().setFav(true);
                    prefs.addFav(currentPlayChannel);
                } else if (position == 1) {
                    prefs.removeCollect(LivePresenter.getCurrentPlayChannel());
                    LivePresenter.getCurrentPlayChannel().setFav(false);
                    prefs.delFav(currentPlayChannel);
                }
            } else if (tabIndex == 4) {
                reverseAdapter.setSelect(position);
                reverseAdapter.notifyDataSetChanged();
                // Row 0 saves reverse on and row 1 off; updateData reads the same flag back to
                // choose the opening row.
                if (position == 0) {
                    ChannelPrefs.getInstance().saveReverse(true);
                } else if (position == 1) {
                    ChannelPrefs.getInstance().saveReverse(false);
                }
            } else if (tabIndex == 5) {
                // Only the highlight changes here; saving a region is done by the AreaAdapter
                // click listener set in updateData.
                areaAdapter.setSelect(position);
                areaAdapter.notifyDataSetChanged();
            } else if (tabIndex == 6) {
                startAdapter.setSelect(position);
                startAdapter.notifyDataSetChanged();
                // The row number itself is stored, which is what updateData reads back for this
                // tab.
                ChannelPrefs.getInstance().putInt("CHANNEL_START_SETTINGS", position);
            } else if (tabIndex == 7) {
                // Row 0 turns the option on and any other row turns it off; the same rule holds
                // for tabs 11 and 8 below.
                if (position == 0) {
                    ChannelPrefs.getInstance().setAutoStart(true);
                } else {
                    ChannelPrefs.getInstance().setAutoStart(false);
                }
                autoStartAdapter.setSelect(position);
                autoStartAdapter.notifyDataSetChanged();
            } else if (tabIndex == 11) {
                if (position == 0) {
                    ChannelPrefs.getInstance().setAutoBoot(true);
                } else {
                    ChannelPrefs.getInstance().setAutoBoot(false);
                }
                autoBootAdapter.setSelect(position);
                autoBootAdapter.notifyDataSetChanged();
            } else if (tabIndex == 8) {
                if (position == 0) {
                    ChannelPrefs.getInstance().putBoolean("KEY_JIYI_LAST", true);
                } else {
                    ChannelPrefs.getInstance().putBoolean("KEY_JIYI_LAST", false);
                }
                rememberAdapter.setSelect(position);
                rememberAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * This panel ignores background drawables.
     */
    @Override
    public void setDrawableBg(Drawable drawable) {

    }
}
