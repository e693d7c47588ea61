/*
 * Builds the settings overlay: a SettingsMenuView whose selections drive a LiveSettingsPanel page
 * area and a few one-off actions such as dialogs, an update check and an exit request. The
 * constructor inflates the layout, looks up the views and then runs initView, which creates both
 * parts and wires them together through initListener. setChannel feeds the channel list and index
 * to the menu and keeps them for the pages. setFragmentManager supplies the fragment whose
 * FragmentManager shows the dialogs. Update checks and exit requests leave through RxBus rather
 * than direct calls.
 */
package com.qy.kktv.home.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.qy.kktv.BaseFragment;
import com.qy.kktv.R;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.CheckUpdate;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.d.ShowExit;
import com.qy.kktv.home.utils.AppInfo;
import com.qy.kktv.home.utils.ChannelManager;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.view.BaseFramlayout;
import com.qy.kktv.home.view.MenuTimeoutHandler;
import com.qy.kktv.view.OpacityInt;

import java.util.List;

import unnamed.CacheClearDialog;
import unnamed.ChannelGroupFragment;
import unnamed.CleanSelfDialog;
import unnamed.SelfBuildDialog;
import unnamed.TipDialogFragment;
import unnamed.ToastUtil;

public class SetPopupWindowViewKk extends FrameLayout {
    private Context context;
    private BaseFramlayout baseFrame;
    private TextView versionText = null;
    private RelativeLayout leftContainer;
    private FrameLayout rightContainer;

    /**
     * Kept from setChannel and handed to rightPanel for every page 0 to 8. It may be null.
     */
    private List<KkVideoStream> channelList;
    private int channelIndex;

    private SettingsMenuView leftMenu;
    private LiveSettingsPanel rightPanel;

    private FragmentManager fragmentManager;
    /**
     * Each dialog is created on its first show and reused for every later show.
     */
    private CacheClearDialog cleanMemoryDialog;
    private CleanSelfDialog cleanSelfDialog;
    private ChannelGroupFragment channelManageDialog;
    private SelfBuildDialog selfTipDialog;

    /**
     * Host fragment that gets hideSelf after the channel-manage and self-build dialogs open. It is
     * set by setFragmentManager.
     */
    private BaseFragment dialogHost;


    /**
     * Alpha uses Drawable's 0 to 255 range. When no drawable comes back, null is returned and no
     * alpha is set.
     */
    public static Drawable getDrawable(int alpha, Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.settings_panel_bg);
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        return drawable;
    }

    /**
     * Receives text from the panel, restarts the menu timer and writes the text into the menu's
     * first entry.
     */
    private void refreshMenuData(String text) {
        MenuTimeoutHandler.getInstance().resetTimer();
        if (leftMenu != null) {
            leftMenu.refreshData(text);
        }
    }

    /**
     * Indices 0 to 8 show the panel and load that page for the current channel list; 9 to 14 run
     * one-off actions; any other value is ignored. Pages 0 to 8 need initView to have created
     * rightPanel.
     */
    public void changeLeftChild(int index) {
        switch (index) {
            case 0:
                leftContainer.setVisibility(View.VISIBLE);
                rightPanel.updateData(context, channelList, index, channelIndex);
                return;
            case 1:
                leftContainer.setVisibility(View.VISIBLE);
                rightPanel.updateData(context, channelList, index, channelIndex);
                return;
            case 2:
                leftContainer.setVisibility(View.VISIBLE);
                rightPanel.updateData(context, channelList, index, channelIndex);
                return;
            case 3:
                leftContainer.setVisibility(View.VISIBLE);
                rightPanel.updateData(context, channelList, index, channelIndex);
                return;
            case 4:
                leftContainer.setVisibility(View.VISIBLE);
                rightPanel.updateData(context, channelList, index, channelIndex);
                return;
            case 5:
                leftContainer.setVisibility(View.VISIBLE);
                rightPanel.updateData(context, channelList, index, channelIndex);
                return;
            case 6:
                leftContainer.setVisibility(View.VISIBLE);
                rightPanel.updateData(context, channelList, index, channelIndex);
                return;
            case 7:
                leftContainer.setVisibility(View.VISIBLE);
                rightPanel.updateData(context, channelList, index, channelIndex);
                return;
            case 8:
                leftContainer.setVisibility(View.VISIBLE);
                rightPanel.updateData(context, channelList, index, channelIndex);
                return;
            case 9:
                // The dialog is shown before the host is hidden. Without a FragmentManager no
                // dialog appears, but the host is still hidden.
                showChannelManageDialog();
                if (dialogHost != null) {
                    dialogHost.hideSelf();
                    return;
                }
                return;
            case 10:
                showSelfTipDialog();
                if (dialogHost != null) {
                    dialogHost.hideSelf();
                    return;
                }
                return;
            case 11:
                // A null or empty user channel list shows a toast instead of the dialog.
                if (ChannelManager.getInstance().getmUserChannelList() == null || ChannelManager.getInstance().getmUserChannelList().isEmpty()) {
                    ToastUtil.show("请先添加自建频道");
                    return;
                } else {
                    showCleanSelfDialog();
                    return;
                }
            case 12:
                showCleanMemoryDialog();
                return;
            case 13:
                // Stores false under today's date string in ChannelPrefs before posting
                // CheckUpdate on RxBus.
                ChannelPrefs.getInstance().putValue(DateUtils.getTodayDateStr(), false);
                RxBus.getDefault().post(new CheckUpdate());
                return;
            case 14:
                RxBus.getDefault().post(new ShowExit());
                return;

            // Indices outside 0 to 14, including negative ones, do nothing.
            default:
                break;

        }
    }

    /**
     * Asks the menu to focus item 0. The request is skipped if the grid is not visible.
     */
    public void initFocus() {
        if (leftMenu != null) {
            leftMenu.requestFocus(0);
        }
    }

    public void initListener() {
        // Focus moves (confirmed false) only switch pages 0 to 8. For 9 and above they just hide
        // the panel, so scrolling past an action never opens a dialog, checks for updates or
        // exits. Only a click or the initial selection (confirmed true) runs the action.
        leftMenu.setMenuSelectItem(new SettingsMenuView.MenuSelectListener() {
            public void itemSelect(int position, boolean confirmed) {
                MenuTimeoutHandler.getInstance().resetTimer();
                if (!confirmed) {
                    if (position < 9) {
                        changeLeftChild(position);
                        return;
                    }
                    leftContainer.setVisibility(View.GONE);
                    return;
                }

                changeLeftChild(position);
            }

            public void feedRequest() {

            }
        });


        // Text from the panel reaches the menu's first entry through refreshMenuData.
        rightPanel.setChildSelectItem(streamTip -> {
            refreshMenuData(streamTip);
        });

    }

    /**
     * Order matters here. leftMenu and rightPanel must exist before initListener registers on
     * them, and versionText must already have been found by the constructor.
     */
    public void initView() {
        // Shows Version:name(code) on one line and MODEL_BRAND on the next, separated by CRLF.
        versionText.setText("Version:" + AppInfo.getVersionName(context) + "(" + AppInfo.getVersionCode(context) + ")\r\n" + Build.MODEL + "_" + Build.BRAND);
        leftMenu = new SettingsMenuView(baseFrame);
        leftMenu.initView(rightContainer);
        getDrawable(OpacityInt.OPACITY_75.getOpacityInt(), getContext());
        rightPanel = new LiveSettingsPanel(baseFrame);
        rightPanel.initView(leftContainer);
        getDrawable(OpacityInt.OPACITY_85.getOpacityInt(), getContext());
        initListener();
        // The page container starts visible even before any page has been loaded.
        leftContainer.setVisibility(View.VISIBLE);
    }

    public void onDestroy() {
    }

    /**
     * A null list is sent to the menu as index -1 with 0 items. Otherwise index is the current
     * position within list.
     */
    public void setChannel(List<KkVideoStream> list, int index) {
        // Stored even when leftMenu is null, so later page loads use the new list.
        channelList = list;
        channelIndex = index;
        if (leftMenu != null) {
            if (channelList == null)
                leftMenu.updateData(context, -1, 0);
            else
                leftMenu.updateData(context, index, channelList.size());
        }
    }

    public void setFragmentManager(BaseFragment baseFragment) {
        // A null fragment clears the host but keeps any FragmentManager obtained earlier, so
        // dialogs can still open.
        dialogHost = baseFragment;

        if (baseFragment != null) {
            fragmentManager = baseFragment.getFragmentManager();
        }

    }

    public void setPictureUrl(String str, String str2) {
    }

    /**
     * Each show method returns quietly when no FragmentManager has been set.
     */
    public void showChannelManageDialog() {
        if (fragmentManager == null) {
            return;
        }
        if (channelManageDialog == null) {
            channelManageDialog = ChannelGroupFragment.newInstance();
        }
        channelManageDialog.showSelf(fragmentManager, TipDialogFragment.sourceTag);
    }

    public void showCleanMemoryDialog() {
        if (fragmentManager == null) {
            return;
        }
        if (cleanMemoryDialog == null) {
            cleanMemoryDialog = CacheClearDialog.newInstance();
        }

        cleanMemoryDialog.showSelf(fragmentManager, TipDialogFragment.sourceTag);
    }

    public void showCleanSelfDialog() {
        if (fragmentManager == null) {
            return;
        }
        if (cleanSelfDialog == null) {
            cleanSelfDialog = CleanSelfDialog.newInstance();
        }

        // Uses CleanSelfDialog.TAG, where the other dialogs use TipDialogFragment.sourceTag.
        cleanSelfDialog.showSelf(fragmentManager, CleanSelfDialog.TAG);
    }

    public void showSelfTipDialog() {
        if (fragmentManager == null) {
            return;
        }
        if (selfTipDialog == null) {
            selfTipDialog = SelfBuildDialog.newInstance();
        }
        // Only this dialog is set cancelable, and that happens before each show.
        selfTipDialog.setCancelable(true);
        selfTipDialog.showSelf(fragmentManager, TipDialogFragment.sourceTag);
    }

    public SetPopupWindowViewKk(Context context) {
        this(context, null, 0);
    }

    public SetPopupWindowViewKk(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetPopupWindowViewKk(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The views can be looked up only after epg_main is inflated into this layout, and
        // initView needs them, so initView runs last.
        LayoutInflater.from(context).inflate(R.layout.epg_main, this);
        this.context = context;
        baseFrame = this.findViewById(R.id.all_frame);
        leftContainer = this.findViewById(R.id.rl_left);
        versionText = this.findViewById(R.id.tv_version_id);
        rightContainer = this.findViewById(R.id.rl_menu);
        initView();
        MenuTimeoutHandler.getInstance().resetTimer();
    }
}
