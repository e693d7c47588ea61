/*
 * Hosts a MainView channel menu as a fragment and turns its EPG listener events into playback
 * calls on the LivePresenter taken from the hosting LiveMainActivity, usually hiding itself
 * afterwards. onCreateView builds the view, registers the fragment with MenuTimeoutHandler and
 * runs init, which looks up the activity and presenter once but reloads the view's data on every
 * call. Showing the fragment again refreshes data, focus and the timeout timer, while hiding it
 * posts a ChannelMenuDismiss event on RxBus and resets part of the view's data.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.home.channel.EpgChangeListener;
import com.qy.kktv.home.channel.MainView;
import com.qy.kktv.home.d.ChannelMenuDismiss;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.fuabc.WxLoginManager;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.view.MenuTimeoutHandler;

import java.util.List;

public class ChannelMenuFragment extends com.qy.kktv.BaseFragment {

    private MainView mainView;

    private boolean firstResume = true;

    private LiveMainActivity liveActivity;

    private LivePresenter presenter;

    /**
     * Delegates straight to mainView, so it must only be called after onCreateView has created the
     * view; before that mainView is null.
     */
    public void cateGoryRequest(int index) {
        this.mainView.cateGoryRequest(index);
    }

    /**
     * The activity and presenter are looked up only while liveActivity is null, so the presenter
     * is cached after the first successful lookup; if getActivity returns null here, presenter
     * stays null and the playback callbacks below skip playing.
     */
    public void init() {
        if (this.liveActivity == null) {
            this.liveActivity = (LiveMainActivity) getActivity();
            if (this.liveActivity != null) {
                this.presenter = this.liveActivity.getLivePresenter();
            }
        }
        // Runs on every call, so each onCreateView and each re-show reloads the menu data.
        this.mainView.initData();
    }

    public void requestFocus() {

    }

    public void discardFocus() {

    }

    public void initData(List<DataType> list, DataChannel channel) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context comes from BaseFragment; a new MainView is built each time the view is created
        // and released again in onDestroyView.
        this.mainView = new MainView(context);
        // Registering here lets the menu timeout handler act on this fragment; onHiddenChanged
        // repeats the registration whenever the fragment is shown again.
        MenuTimeoutHandler.getInstance().setMenu(this);
        this.mainView.setOnEpgMenuListener(new EpgChangeListener() {
            @Override
            public void onChangeChannel(DataChannel channel) {
                WxLoginManager.getInstance().getToken();
                if(channel.isVip()){
                    // VIP 频道不在此处播放
                } else {
                    if (presenter != null) {
                        presenter.playLiveChannel(channel);
                    }
                    // Only the non-VIP branch plays and hides, so a VIP selection leaves the menu
                    // open.
                    hideSelf();
                }
            }

            @Override
            public void playShiftChannel(DataChannel channel, long startTime, long endTime) {
                if (presenter != null) {
                    // The start and end times go to the presenter unchanged, and the menu hides
                    // whether or not a presenter exists.
                    presenter.playShiftTimeChannel(channel, startTime, endTime);
                }
                hideSelf();
            }

            @Override
            public void showChooseMode() {
                showModeDialog();
                hideSelf();
            }

            @Override
            public void showSearch() {
                showSearchDialog();
                hideSelf();
                discardFocus();
            }

            @Override
            public void hideSelf() {
                hideFragmentSelf();
            }
        });
        // Returning true consumes every key event delivered to this listener, so none falls
        // through from the menu's root view.
        this.mainView.setOnKeyListener((v, keyCode, event) -> true);
        init();
        return this.mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mainView.destoryView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A show with an existing view re-runs init and focus setup, then re-registers with
        // MenuTimeoutHandler and restarts its timer so the timeout counts from this moment.
        if (!hidden && mainView != null) {
            init();
            mainView.initFocus();
            MenuTimeoutHandler.getInstance().setMenu(this);
            MenuTimeoutHandler.getInstance().resetTimer();
        } else if (hidden) {
            RxBus.getDefault().post(new ChannelMenuDismiss());
            mainView.resetSomeData();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Initial focus is set on the first resume only; later showings get focus through
        // onHiddenChanged, and the flag is cleared even when mainView is null.
        if (firstResume && mainView != null) {
            mainView.initFocus();
        }
        firstResume = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 模式对话框
     */
    private TipDialogFragment modeDialog;

    public void showModeDialog() {
        // The dialog is created lazily once and reused on later calls.
        if (modeDialog == null) {
            modeDialog = TipDialogFragment.newInstance();
        }
        if (getChildFragmentManager() != null) {
            modeDialog.showSelf(getChildFragmentManager(), TipDialogFragment.sourceTag);
        }
    }

    /**
     * 搜索对话框
     */
    public void showSearchDialog() {
        TextUtils.isEmpty(WxLoginManager.getInstance().getToken());
    }

    /**
     * 自建版本
     */
    private SelfBuildDialog tipDialog;

    /**
     * Unlike showModeDialog, this uses the parent fragment manager, returns early when there is
     * none, and reuses TipDialogFragment.sourceTag as its tag.
     */
    public void showSelfTipDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        if (tipDialog == null) {
            tipDialog = SelfBuildDialog.newInstance();
        }
        tipDialog.showSelf(getFragmentManager(), TipDialogFragment.sourceTag);
    }
}
