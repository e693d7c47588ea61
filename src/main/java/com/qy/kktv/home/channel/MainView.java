/*
 * Builds a channel-switching menu from five panes: categories, a channel list, a program guide, a
 * region picker and a share-group build panel, each backed by a helper object bound to its
 * container. The constructor calls initView to create the helpers; callers then run initData,
 * which loads the category list and places the selection on the playing channel, and then
 * initFocus, which sets which panes are visible and calls initListener. Selection callbacks from
 * each pane switch container visibility and push data to the neighbouring pane, and edge callbacks
 * move focus between panes. Region choices reach the channel list through a main-looper Handler
 * message delayed by 40 ms, and each selection resets the MenuTimeoutHandler timer.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qy.kktv.home.R;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.utils.CategoryHelper;
import com.qy.kktv.home.utils.ChannelManager;
import com.qy.kktv.home.view.MenuTimeoutHandler;

import java.util.List;

import unnamed.AreaManager;
import unnamed.AppConfigManager;
import unnamed.OverBoardListener;
import unnamed.LivePresenter;

public class MainView extends FrameLayout implements View.OnClickListener, OverBoardListener,
        BuildAddView.DisFocusListener {
    /**
     * Runs on the main looper; message 2 carries the AreaEntity chosen in the region pane and
     * loads that area's channels into the channel list.
     */
    private Handler handler;
    private ChannelListView channelView;
    private ChannelProgramView programView;
    private CategoryChannelView categoryView;
    private RegionChannelView regionView;
    private ConstraintLayout categoryContainer;
    private FrameLayout channelContainer;
    private FrameLayout programContainer, regionContainer;
    private TextView feedBackText;
    private EpgChangeListener epgListener;
    /**
     * currentChannel is the channel last highlighted in the list and is what showProgram opens;
     * playingChannel is captured once in initData.
     */
    private DataChannel currentChannel, playingChannel;
    private List<DataType> typeList;
    /**
     * Position of the playing channel in the current category's list, shifted by one for
     * self-built categories; initFocus uses it to place focus.
     */
    private int channelIndex;
    private DataType currentType;

    private BuildAddView buildAddView;
    private ImageView okPicView;
    /**
     * Passed to programView.requestFocus when focus moves right into the guide.
     */
    private int programMarginWidth;
    private View maskView;

    public MainView(Context context) {
        this(context, null);
    }

    public MainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_change_channel_main, this);

        createHandler();
        buildAddView = findViewById(R.id.child_build);
        buildAddView.setDisFocus(this);
        categoryContainer = findViewById(R.id.channel_single_category_container);
        channelContainer = findViewById(R.id.channel_single_list_container);
        programContainer = findViewById(R.id.channel_single_program_container);
        regionContainer = findViewById(R.id.channel_single_region_container);
        okPicView = findViewById(R.id.channel_single_ok);
        feedBackText = findViewById(R.id.category_select_name);

        View feedbackValueView = findViewById(R.id.channel_single_feedback_value);
        feedBackText.setText(AppConfigManager.getInstance().getFeedBackTip());
        getResources().getDimension(R.dimen.channel_single_category_width);
        // With no OK picture configured, the picture, the feedback tip and its value view are all
        // hidden together.
        if (TextUtils.isEmpty(AppConfigManager.getInstance().getOKPic())) {
            okPicView.setVisibility(GONE);
            feedBackText.setVisibility(GONE);
            feedbackValueView.setVisibility(GONE);
        }

        // The region pane starts hidden and is shown only for region categories.
        regionContainer.setVisibility(GONE);
        programMarginWidth = (int) (context.getResources()).getDimension(R.dimen.channel_single_epg_margin);

        maskView = findViewById(R.id.channel_single_mask);
        maskView.setOnClickListener(this);
        findViewById(R.id.channel_single_category_bg).setOnClickListener(this);

        // Must follow the findViewById calls, because each helper binds to one of those
        // containers.
        initView();
    }

    /**
     * Builds the handler only once, so a second call keeps the same instance and any queued
     * messages.
     */
    private void createHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // arg1 and arg2 are set by the sender but not read here; the current play
                    // channel is passed along with the area.
                    if (msg != null && msg.what == 2) {
                        AreaEntity entity = (AreaEntity) (msg.obj);
                        channelView.updateData(entity, LivePresenter.getCurrentPlayChannel());
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Forwards the child index unchanged; callers in this class pass -1.
     */
    public void cateGoryRequest(int child) {
        if (categoryView != null) {
            categoryView.requestFocus(child);
        }
    }


    /**
     * Depends on initView having created programView.
     */
    public void destoryView() {
        programView.unregisterReceiver();
    }

    /**
     * Returns early on a null type or an empty channel list, leaving every pane as it was. The
     * category pane gets the type's index in typeList, which is -1 if the type is not listed.
     * indexOf gives -1 when the playing channel is not in the list; for a self-built category the
     * result is then raised by one, so -1 becomes 0 and index 2 becomes 3. Any exception sets the
     * index to 0.
     */
    public void findPosition(DataType type, DataChannel playingChannel) {
        if (type == null) {
            return;
        }
        List<DataChannel> childList = ChannelManager.getInstance().getDataTypeList(type);
        if (childList == null || childList.size() == 0) {
            return;
        }
        int index = typeList.indexOf(type);
        categoryView.updateData(typeList, index);

        try {
            channelIndex = childList.indexOf(playingChannel);
            if (CategoryHelper.isSelfBuildCategory(type)) {
                channelIndex += 1;
            }
        } catch (Exception ex) {
            channelIndex = 0;
            ex.printStackTrace();
        }

        channelContainer.setVisibility(View.VISIBLE);
        // For a region category, the playing channel's region code picks the area shown in both
        // the region pane and the channel list; otherwise the whole category's channels are
        // listed.
        if (playingChannel != null && type != null && CategoryHelper.isRegion(type)) {
            String locationCode = playingChannel == null ? "" : playingChannel.getRegion();
            AreaEntity area = AreaManager.getInstance().getRegionByCode(locationCode);
            regionView.updateRegion(area);
            channelView.updateData(area, playingChannel);
        } else {
            channelView.updateData(type);
        }
    }

    /**
     * Every pane clears or prepares itself before the list is read. An empty or null type list
     * stops here, so findPosition never runs. With no current category in the presenter, the first
     * listed type is used.
     */
    public void initData() {
        categoryView.initData();
        channelView.initData();
        programView.initData();
        regionView.initData();
        playingChannel = LivePresenter.getCurrentPlayChannel();

        typeList = ChannelManager.getInstance().getShowTypeList();
        if (typeList == null || typeList.size() == 0) {
            return;
        }
        DataType type = LivePresenter.getmCurrentCategory();
        if (type == null) {
            type = typeList.get(0);
        }
        findPosition(type, playingChannel);
    }

    /**
     * Resets to the category-plus-channel layout, hiding the guide, the build panel and the mask.
     * initData should run first, since focus uses channelIndex and the listeners read typeList.
     */
    public void initFocus() {
        categoryContainer.setVisibility(View.VISIBLE);
        programContainer.setVisibility(View.GONE);
        buildAddView.setVisibility(GONE);

        channelContainer.setBackground(getResources().getDrawable((R.drawable.main_channel_list_big)));

        maskView.setVisibility(View.GONE);

        DataChannel playingEntity = LivePresenter.getCurrentPlayChannel();
        currentType = LivePresenter.getmCurrentCategory();
        // When playing inside a region category, the region pane is shown and the channel list
        // takes focus with -1; otherwise the stored channelIndex is focused, but only while the
        // channel list is visible.
        if (playingEntity != null && currentType != null && CategoryHelper.isRegion(currentType)) {
            regionContainer.setVisibility(View.VISIBLE);
            channelView.requestFocus(-1);
        } else if (playingEntity == null || currentType == null || !CategoryHelper.isRegion(currentType)) {
            regionContainer.setVisibility(View.GONE);

            if (channelContainer.getVisibility() == VISIBLE) {
                channelView.requestFocus(channelIndex);
            }
        }
        initListener();

    }

    /**
     * Each call registers new callbacks on every pane, replacing the earlier ones.
     */
    public void initListener() {
        channelView.setEpglistener(epgListener);
        categoryView.setCategorySelectItem(new CategoryChannelView.CategoryCallback() {
            @Override
            public void hideSelf() {
                if (epgListener != null) {
                    epgListener.hideSelf();
                }
            }

            @Override
            public void itemSelect(int index) {
                // Negative indexes are ignored before typeList is read.
                if (index < 0) {
                    return;
                }
                MenuTimeoutHandler.getInstance().resetTimer();
                currentType = typeList.get(index);

                programContainer.setVisibility(View.GONE);
                buildAddView.setVisibility(GONE);

                if (channelView == null || typeList == null || typeList.size() == 0 || index < 0) {
                    return;
                }

                DataType category = null;
                if (typeList.size() > index && index >= 0) {
                    category = typeList.get(index);
                }
                channelContainer.setVisibility(View.VISIBLE);
                // When the category has channels, the first one becomes currentChannel, so
                // showProgram can open it before any channel is highlighted.
                List<DataChannel> childList = ChannelManager.getInstance().getDataTypeList(category);
                if (childList != null && childList.size() != 0) {
                    currentChannel = childList.get(0);
                }
                // If childList is null the call throws and the catch sets the index to -1.
                try {
                    channelIndex = childList.indexOf(playingChannel);
                } catch (Exception ex) {
                    channelIndex = -1;
                    ex.printStackTrace();
                }
                // Region categories list the first region's channels and show the region pane;
                // share groups show only the build panel; any other category lists its own
                // channels.
                if (CategoryHelper.isRegion(category)) {
                    channelContainer.setVisibility(View.VISIBLE);
                    regionContainer.setVisibility(View.VISIBLE);
                    AreaEntity area = AreaManager.getInstance().getFirstRegion();
                    channelView.updateData(area, LivePresenter.getCurrentPlayChannel());
                    regionView.refresh();
                } else {
                    if (CategoryHelper.isShareGroup(category)) {
                        buildAddView.setVisibility(View.VISIBLE);
                        channelContainer.setVisibility(View.GONE);
                        regionContainer.setVisibility(GONE);
                        programContainer.setVisibility(GONE);
                    } else {
                        regionContainer.setVisibility(View.GONE);
                        channelContainer.setVisibility(View.VISIBLE);
                        channelView.updateData(category);
                    }
                }

            }


            @Override
            public void rightRequest(DataType type) {
                if (CategoryHelper.isRegion(type)) {
                    if (!regionView.requestFocus(-1)) {
                        categoryView.requestFocus(-1);
                    }
                } else if (CategoryHelper.isShareGroup(type)){
                    buildAddView.request();
                }else {
                    channelView.requestFocus(-1);
                }
            }
        });

        channelView.setChannelSelectItem(new ChannelListView.ChannelSelectListener() {
            @Override
            public void hideSelf() {
                if (epgListener != null) {
                    epgListener.hideSelf();
                }
            }

            @Override
            public boolean isShowProgram() {
                return programContainer.getVisibility() == VISIBLE;
            }

            @Override
            public void showChooseMode() {
                if (epgListener != null) {
                    epgListener.showChooseMode();
                }
            }

            @Override
            public void itemSelect(DataChannel channel, boolean hasFocus, int currentIndex) {
                MenuTimeoutHandler.getInstance().resetTimer();
                currentChannel = channel;
                if (channel != null && !CategoryHelper.isRegion(currentType)) {
                    programContainer.getVisibility();
                }

                if (programContainer.getVisibility() == VISIBLE) {
                    programView.updateData(channel, true);
                } else {
                    programView.updateData(channel);
                }
            }


            @Override
            public void overStep(int direct, DataType type) {
                if (direct == 2) {
                    if (CategoryHelper.isRegion(type)) {
                        return;
                    } else {
                        if (categoryContainer.getVisibility() == VISIBLE) {
                        }
                        if (programContainer.getVisibility() == VISIBLE) {
                        }

                    }
                    programContainer.setVisibility(VISIBLE);
                    maskView.setVisibility(VISIBLE);

                    channelContainer.setBackgroundResource(R.drawable.main_channel_list_small);
                    if (!programView.requestFocus(programMarginWidth)) {
                        channelView.requestFocus(0);
                    }
                    categoryContainer.setVisibility(GONE);
                } else if (direct == 0) {
                    if (CategoryHelper.isRegion(type)) {
                        regionView.requestFocus(-1);
                        return;
                    } else {
                        showCategory();
                    }
                }

            }

            @Override
            public void programRequest(DataChannel channel) {
                if (channel != null) {
                    categoryContainer.setVisibility(VISIBLE);
                    programContainer.setVisibility(VISIBLE);
                    updateProgram(channel);
                    programView.requestFocus(-1);
                }
            }
        });


        programView.setEpglistener(epgListener);
        programView.setProgramRequest(new ChannelProgramView.ProgramRequestListener() {
            @Override
            public void channelRequestFocus() {
                // Focus returns to the channel list only while it is visible.
                if (channelView.isVisible()) {
                    channelView.requestFocus(-1);
                }
            }

            @Override
            public void itemSelect() {
                MenuTimeoutHandler.getInstance().resetTimer();
            }
        });

        regionView.setRegionListener(new RegionListener() {
            @Override
            public boolean isChannelVisible() {
                return channelContainer.getVisibility() == VISIBLE;
            }

            @Override
            public void showRightTip() {
            }

            @Override
            public void hideRightTip() {
            }

            // Border 0 moves focus to the categories and border 2 to the channel list; any other
            // border returns false.
            @Override
            public boolean overstepBorder(int border, int top) {
                if (border == 0) {
                    categoryView.requestFocus(-1);
                    return true;
                } else if (border == 2) {
                    channelView.requestFocus(-1);
                    return true;
                }
                return false;
            }

            @Override
            public void selectedItem(Object entity, int top, int child) {
                MenuTimeoutHandler.getInstance().resetTimer();
                handler.removeMessages(2);
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = entity;
                msg.arg1 = child;
                msg.arg2 = top;
                handler.sendMessageDelayed(msg, 40);
            }

            // Always reports false, and the setter below stores nothing.
            @Override
            public boolean isInit() {
                return false;
            }

            @Override
            public void setIsInit(boolean init) {

            }
        });

    }

    /**
     * programView receives this view as its constructor argument; the guide container is hidden
     * straight after binding.
     */
    public void initView() {
        programView = new ChannelProgramView(this);
        programView.initView(programContainer);
        programContainer.setVisibility(View.GONE);

        channelView = new ChannelListView();
        channelView.initView(channelContainer);

        categoryView = new CategoryChannelView();
        categoryView.initView(categoryContainer);

        regionView = new RegionChannelView();
        regionView.initView(regionContainer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.channel_single_mask:
            case R.id.channel_single_category_bg:
                showCategory();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDisFocus() {
        cateGoryRequest(-1);

    }

    @Override
    public void overBoard(int distance, int keycode) {
        if (keycode == 0 && distance == 3) {
            channelView.requestFocus(-1);
        }
    }

    /**
     * Resets the guide and clears the build panel's text; the other panes keep their data.
     */
    public void resetSomeData() {
        programView.reset();
        buildAddView.clearTxt();
    }


    public void setOnEpgMenuListener(EpgChangeListener listener) {
        epgListener = listener;
    }

    /**
     * Restores the category layout: big list background, no mask, focus on the categories.
     */
    public void showCategory() {
        categoryContainer.setVisibility(View.VISIBLE);
        programContainer.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        channelContainer.setBackground(getResources().getDrawable((R.drawable.main_channel_list_big)));
        categoryView.requestFocus(-1);
    }

    /**
     * Does nothing until a channel has been highlighted or picked as currentChannel; then swaps
     * the categories for the guide, shrinks the list background and shows the mask.
     */
    public void showProgram() {
        if (currentChannel != null) {
            categoryContainer.setVisibility(View.GONE);
            programContainer.setVisibility(View.VISIBLE);
            channelContainer.setBackground(getResources().getDrawable((R.drawable.main_channel_list_small)));
            maskView.setVisibility(View.VISIBLE);

            updateProgram(currentChannel);
            programView.requestFocus(-1);

        }
    }

    public void updateProgram(DataChannel channel) {
        programView.updateData(channel);
    }

}
