/*
 * Hosts full-screen live TV playback: it builds the player view and the splash overlay, then
 * creates a channel loader, a playback presenter and an update manager and acts as the view for
 * all three. Channel data flows from ChannelLoader into LivePresenter, which calls back through
 * the PlayView methods to show loading, program bills, the login overlay or the offline overlay.
 * Overlay changes go through a main-looper Handler, and other callbacks hop to the UI thread with
 * runOnUiThread. Broadcast receivers and RxBus subscriptions feed outside channel commands,
 * appointment prompts, downloads and toasts into the same presenter and dialogs. Key and touch
 * input stay inert until playback starts or an exception is shown, and a static flag records
 * whether the activity is between onStart and onStop or finish.
 */
package com.qy.kktv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qy.kktv.home.AppConstants;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.CheckUpdate;
import com.qy.kktv.home.d.ConfigData;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.KPlaySource;
import com.qy.kktv.home.d.KkBill;
import com.qy.kktv.home.d.NormalDownload;
import com.qy.kktv.home.d.Offline;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.ShowExit;
import com.qy.kktv.home.d.ToastEvent;
import com.qy.kktv.home.d.UpdateSelfBuild;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.fuabc.LoginDialog;
import com.qy.kktv.home.fuabc.LoginView;
import com.qy.kktv.home.hk.TimeShiftDialog;
import com.qy.kktv.home.offline.OfflineManager;
import com.qy.kktv.home.offline.OfflineView;
import com.qy.kktv.home.radio.RadioView;
import com.qy.kktv.home.update.UpdateHelper;
import com.qy.kktv.home.usb.DeviceUsbReceiver;
import com.qy.kktv.home.utils.AppContext;
import com.qy.kktv.home.utils.AppInfo;
import com.qy.kktv.home.utils.ChannelManager;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.ImageCache;
import com.qy.kktv.home.utils.LauncherPrefs;
import com.qy.kktv.home.utils.LoginEvent;
import com.qy.kktv.home.utils.ParcelUtils;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.utils.SecurityCheck;
import com.qy.kktv.home.utils.SpeedMonitor;
import com.qy.kktv.home.utils.StatsReporter;
import com.qy.kktv.home.view.ChannelKeyController;
import com.qy.kktv.home.view.GestureHandler;
import com.qy.kktv.home.view.KkLiveView;
import com.qy.kktv.home.view.InnerMarqueeTextView;
import com.qy.kktv.home.view.SplashLaunchView;
import com.qy.kktv.home.yh.AppointDialog;
import com.qy.kktv.home.yh.AppointManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdManager;
import unnamed.AppConfigManager;
import unnamed.AppUpdateManager;
import unnamed.ChannelFragment;
import unnamed.ChannelLoader;
import unnamed.ChannelMenuFragment;
import unnamed.ErrorConsumer;
import unnamed.ExitDialog;
import unnamed.HotChannelDialog;
import unnamed.LivePresenter;
import unnamed.PlayAdDialog;
import unnamed.PlayerExitView;
import unnamed.EpgManager2;
import unnamed.SdkExitDialog;
import unnamed.SdkInitializer;
import unnamed.ToastUtil;
import unnamed.UiSchedulers;
import unnamed.UpdateDialog;
import unnamed.UpdateDialog2;
import unnamed.WifiExitPopup;

/**
 * Implements the callback interfaces of ChannelLoader, LivePresenter and AppUpdateManager; those
 * callbacks may arrive off the main thread, which is why most of them post their UI work instead
 * of touching views directly.
 */
public class LiveMainActivity extends FdActivity implements ChannelLoader.LoaderCallback, LivePresenter.PlayView, AppUpdateManager.UpdateView {


    /**
     * Set by onPause and consumed once by onResume, so returning from another app replays
     * currentChannel exactly one time.
     */
    private boolean wasPaused = false;
    private LoginView loginView;
    private OfflineView offlineView;
    /**
     * Static, so it is shared by every instance of this activity and is read through isLive
     * without needing an instance.
     */
    private static boolean liveState;
    /**
     * Set by showException; once true, initPlay no longer opens the channel menu automatically
     * even if the preference asks for it.
     */
    private boolean hasException;
    private UpdateDialog updateDialog;
    private WifiExitPopup wifiDialog;
    private ChannelMenuFragment channelMenu;
    private SplashLaunchView splashView;
    /**
     * Filled by showPlayBill before the bill is posted to the UI thread, and set to null when the
     * channel has no EPG program, so the live view receives either fresh content or null.
     */
    private YhContent[] recentProgram = null;
    private PlayerExitView exitDialog;
    /**
     * Last channel reported by onChangChannel; onResume replays it after a pause.
     */
    private DataChannel currentChannel;
    private UpdateDialog2 forceUpdateDialog;
    /**
     * Both input handlers stay null until setupEventListeners runs, and until then key and touch
     * events fall through to the default Activity handling.
     */
    private ChannelKeyController keyEventHandler;
    private GestureDetector gestureDetector;
    private LivePresenter playPresenter;
    private RadioView radioView;

    public LivePresenter getLivePresenter() {
        return playPresenter;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private ChannelLoader splashPresenter;

    private FrameLayout offlineContainer;
    private FrameLayout loginContainer;

    public ChannelLoader getSplashPresenter() {
        return splashPresenter;
    }

    private TimeShiftDialog timeShiftDialog;


    private KkLiveView liveView;

    /**
     * The fragment is created on the first call with the given presenter and reused afterwards, so
     * later calls ignore their argument. The first call puts it into the container with replace;
     * later calls show the clock and re-show the fragment only if it is hidden.
     */
    public void showSettingsDialog(LivePresenter control) {
        if (settingsDialog == null) settingsDialog = ChannelFragment.newInstance(control);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!settingsDialog.isAdded()) {
            fragmentTransaction.replace(R.id.container_seting, settingsDialog, "SetPopupDialog").commitAllowingStateLoss();
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(DateUtils.getCurrentTime("HH:mm"));
            if (settingsDialog.isHidden())
                fragmentTransaction.show(settingsDialog).commitAllowingStateLoss();
        }
    }

    // 显示播放广告
    public void showPlayAdDialog() {
        // The checks run in this order: the ad manager must allow a play ad, and neither the
        // channel menu, the settings fragment nor the exit dialog may be visible.
        if (!AdManager.getInstance().canShowPlayAdUrl()) return;
        if (isShowingChannelMenu()) return;
        if (isShowSettingMenu()) return;
        if (isShowSetting()) return;
        // The show time is saved before the dialog opens, so the ad manager measures its interval
        // from this moment. The call usually comes from MSG_AD_PLAYTIME, ten seconds after onPlay.
        AdManager.getInstance().savePlayShowTime();
        if (playAdDialog == null) {
            playAdDialog = PlayAdDialog.newInstance();
        }
        playAdDialog.showSelf(getSupportFragmentManager(), "PlayAdDialog");
    }

    /**
     * The version and description are not used here; the menus are closed first so the
     * force-update dialog is not covered.
     */
    @Override
    public void showForceUpdate(String version, String desc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideChannelMenu();
                hideSettingMenu();
                showForceUpdateDialog();
            }
        });
    }

    @Override
    public void showNormalUpdate(final String version, final String desc, boolean isNet) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideChannelMenu();
                hideSettingMenu();
                showUpdateDialog(version, desc, isNet);
            }
        });
    }

    /**
     * Progress is dropped if showForceUpdateDialog has not yet created the dialog.
     */
    @Override
    public void setForceProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (forceUpdateDialog != null) forceUpdateDialog.setProgress(progress);
            }
        });
    }

    /**
     * The rest of the UpdateView callbacks up to showConnectFail do nothing in this activity.
     */
    @Override
    public void showVersion(String version, String desc) {

    }

    @Override
    public void startDownLoad() {

    }

    @Override
    public void showDownLoadProgress(int progress) {

    }

    @Override
    public void showDownLoadException(Throwable throwable) {

    }

    @Override
    public void showForceDownloadProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showConnectFail(Throwable throwable) {

    }

    /**
     * The clock is hidden while loading so it does not overlap the loading indicator.
     */
    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeText.setVisibility(View.GONE);
                liveView.showLoading();
            }
        });
    }

    @Override
    public void noPreChannel() {
        new com.qy.kktv.view.ToastHelper(this).setShortToast("没有上一个频道了");
    }

    @Override
    public void noNextChannel() {
        new com.qy.kktv.view.ToastHelper(this).setShortToast("没有下一个频道了");
    }

    /**
     * The EPG lookup runs on the calling thread and only the UI update is posted. Because
     * recentProgram is a field, a second call made before the first runnable runs replaces the
     * content that both runnables will show.
     */
    @Override
    public void showPlayBill(DataChannel channel) {
        if (channel == null) return;
        Program program = EpgManager2.getInstance().getProgram(channel.getEpgId());
        if (program != null) {
            recentProgram = program.getRecentProgramContent();
        } else {
            recentProgram = null;
        }
        runOnUiThread(()->showPlayBillInfo(channel));
    }

    @Override
    public void showTipCanNotPlay() {
        runOnUiThread(()->showCannotPlayTip());
    }

    /**
     * The channel argument is not used; the message makes showLoginView run on the main looper
     * whatever thread calls this.
     */
    @Override
    public void showLogin(DataChannel channel) {
        messageHandler.sendEmptyMessage(MSG_LOGIN_SHOW);
    }

    @Override
    public void hideLogin() {
        messageHandler.sendEmptyMessage(MSG_LOGIN_HIDE);
    }

    /**
     * The offline data is not used; the overlay is shown through the handler so it runs on the
     * main thread.
     */
    @Override
    public void showOffline(Offline.DataBean offline) {
        messageHandler.sendEmptyMessage(MSG_OFFLINE_SHOW);
    }

    @Override
    public void hideOffline() {
        messageHandler.sendEmptyMessage(MSG_OFFLINE_HIDE);
    }

    @Override
    public void showShopBanner(DataChannel channel) {
        runOnUiThread(()->liveView.showShopBanner(channel));
    }

    /**
     * Returns the application context rather than the activity, so views built with getContext,
     * such as RadioView, do not hold the activity.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    @Override
    public KkLiveView getLiveView() {
        return liveView;
    }

    @Override
    public void hideLoading() {
        runOnUiThread(()->hideLoadingView());
    }

    /**
     * Pending ad and offline messages are removed so a timer scheduled for the previous channel
     * cannot fire while the new one plays. Radio channels then get the radio overlay, and all
     * others hide it.
     */
    @Override
    public void onChangChannel(DataChannel channel) {
        this.currentChannel = channel;
        messageHandler.removeMessages(MSG_AD_PLAYTIME);
        messageHandler.removeMessages(MSG_OFFLINE_BETWEEN);
        if (LivePresenter.isRadioChannel(channel)) {
            openRadioView(channel);
        }
        else {
            stopRadioView();
        }
    }

    @Override
    public void onEpgDataLoaded(List<DataType> liveCategory, List<DataChannel> liveChannels) {
        playPresenter.initEpgData(liveCategory, liveChannels);
    }

    @Override
    public void onPlay() {
        // A positive shift time means time-shifted playback, which gets the label; live playback
        // hides it.
        if (playPresenter.getShiftTime() > 0) {
            timeShiftText.setVisibility(View.VISIBLE);
            timeShiftText.setText(getResources().getString(R.string.shift_play));
        } else {
            timeShiftText.setVisibility(View.GONE);
        }
        // Schedules the offline overlay for the channel now playing, if the offline manager has a
        // future start time for it.
        handleOffline();
        // The ad timer is restarted rather than added, so switching channels quickly keeps only
        // one pending ad, 10000 ms after the latest play.
        messageHandler.removeMessages(MSG_AD_PLAYTIME);
        messageHandler.sendEmptyMessageDelayed(MSG_AD_PLAYTIME, 10000);

        timeText.setVisibility(View.VISIBLE);
        timeText.setText(DateUtils.getCurrentTime("HH:mm"));
        // The clock stays up for 3000 ms after playback starts, unless the channel menu is open at
        // that moment, since the menu shows the clock too.
        timeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShowingChannelMenu())
                    timeText.setVisibility(View.GONE);
            }
        }, 3000);
    }

    @Override
    public void showException(String message) {
        // Input handlers are enabled here as well, so the user can still use keys and gestures
        // when loading fails. The Wi-Fi popup is posted so it is anchored to liveView on a later
        // main-thread pass.
        hasException = true;
        setupEventListeners();
        liveView.post(()->showWifiDialogOnStart());
    }

    @Override
    public void onLastChannelLoaded(DataType category, DataChannel channel, KPlaySource quality) {
        // The presenter gets the channel first, then the static category and channel list are set
        // so later channel switching walks this category.
        playPresenter.initChannel(category, channel, quality);
        LivePresenter.setCurrentChannelList(ChannelManager.getInstance().getDataTypeList(category));
        LivePresenter.setCurrentCategory(category);
    }

    /**
     * The popup is created once with the first non-null activity and reused; it is shown only when
     * both it and liveView exist.
     */
    public void showWifiDialog(Activity activity) {
        if (wifiDialog == null && activity != null) {
            wifiDialog = new WifiExitPopup(activity);
        }
        if (liveView != null && wifiDialog != null)
            wifiDialog.showCenter(liveView);
    }

    private void showWifiDialogOnStart() { showWifiDialog(this); }

    /**
     * Turns outside broadcasts into channel changes: previous and next step the presenter by -1
     * and +1, and the id, number and name actions look up a channel and play it.
     */
    private class ChannelActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            log("enter==onReceive voice==>>");
            if (context == null || intent == null) return;
            String action = intent.getAction();
            log("enter==onReceive voice==>>==" + action);
            if (TextUtils.isEmpty(action)) return;
            // Any exception in these lookups, for example from a channel that is not found, is
            // caught below and the broadcast is ignored.
            try {
                if (action.equalsIgnoreCase(AppConstants.ACTION_CHANNEL_PRE)) {
                    playPresenter.switchChannel(-1);
                } else if (action.equalsIgnoreCase(AppConstants.ACTION_CHANNEL_NEXT)) {
                    playPresenter.switchChannel(1);
                } else if (action.equalsIgnoreCase(AppConstants.ACTION_CHANNEL_BY_ID)) {
                    String extra = intent.getStringExtra("channel_id");
                    if (TextUtils.isEmpty(extra)) return;
                    DataChannel channelById = ChannelManager.getInstance().getDataChannelById(extra);
                    // The category is set before getDataTypeList reads it back through
                    // getmCurrentCategory, so this order must stay; otherwise the channel list
                    // would belong to the previous category.
                    LivePresenter.setCurrentCategory(ChannelManager.getInstance().getDataType(channelById.getCateIdParent()));
                    LivePresenter.setCurrentChannelList(ChannelManager.getInstance().getDataTypeList(LivePresenter.getmCurrentCategory()));
                    playPresenter.playChannel(channelById);
                } else if (action.equalsIgnoreCase(AppConstants.ACTION_CHANNEL_BY_NUM)) {
                    // -1 is the default for a missing extra; negative numbers are ignored and 0 is
                    // passed on.
                    int extra = intent.getIntExtra("channel_num", -1);
                    if (extra < 0) return;
                    log("查找频道失败 getChannelByNum==>>" + extra);
                    DataChannel channelByNum = playPresenter.getChannelByNum(extra);
                    LivePresenter.setCurrentCategory(ChannelManager.getInstance().getDataType(channelByNum.getCateIdParent()));
                    LivePresenter.setCurrentChannelList(ChannelManager.getInstance().getDataTypeList(LivePresenter.getmCurrentCategory()));
                    playPresenter.playChannel(channelByNum);
                } else if (action.equalsIgnoreCase(AppConstants.ACTION_CHANNEL_BY_NAME)) {
                    String extra = intent.getStringExtra("channel_name");
                    if (TextUtils.isEmpty(extra)) return;
                    DataChannel channelByName = ChannelManager.getInstance().getDataChannelByName(extra);
                    LivePresenter.setCurrentCategory(ChannelManager.getInstance().getDataType(channelByName.getCateIdParent()));
                    LivePresenter.setCurrentChannelList(ChannelManager.getInstance().getDataTypeList(LivePresenter.getmCurrentCategory()));
                    playPresenter.playChannel(channelByName);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Message codes for messageHandler; their values only need to be distinct from one another.
     */
    private static final int MSG_OFFLINE_SHOW = 1;
    private static final int MSG_LOGIN_SHOW = 4;
    private static final int MSG_LOGIN_HIDE = 5;
    private static final int MSG_OFFLINE_HIDE = 2;
    private static final int MSG_OFFLINE_BETWEEN = 3;
    private static final int MSG_AD_PLAYTIME = 7;

    /**
     * Bound to the main looper, so the overlay methods it calls always touch views on the UI
     * thread even when a PlayView callback arrives on a worker thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_HIDE:
                    hideLoginView();
                    break;
                case MSG_OFFLINE_HIDE:
                    hideOfflineView();
                    return;
                case MSG_LOGIN_SHOW:
                    showLoginView();
                    return;
                case MSG_OFFLINE_SHOW:
                    showOffline();
                    return;
                // Fires at the offline start time that handleOffline scheduled: playback is reset,
                // then the offline overlay is shown.
                case MSG_OFFLINE_BETWEEN:
                    playPresenter.reset();
                    showOffline();
                    return;
                case MSG_AD_PLAYTIME:
                    showPlayAdDialog();
                    break;
            }
        }
    };

    /**
     * Schedules the offline overlay only when the start time is still ahead. For example, a start
     * 60000 ms from now posts MSG_OFFLINE_BETWEEN with a delay of 60000; a start time already past
     * schedules nothing.
     */
    private void handleOffline() {
        Offline.DataBean runDataBean = OfflineManager.getInstance().getOffline(LivePresenter.getCurrentPlayChannel());
        if (runDataBean == null) return;
        if (runDataBean.getBeginTime() > System.currentTimeMillis()) {
            long delay = runDataBean.getBeginTime() - System.currentTimeMillis();
            messageHandler.sendEmptyMessageDelayed(MSG_OFFLINE_BETWEEN, delay);
        }
    }

    /**
     * The container is made visible on every call, but the view is created and added only once
     * until hideOfflineView discards it.
     */
    private void showOffline() {
        offlineContainer.setVisibility(View.VISIBLE);
        if (offlineView == null) {
            offlineView = new OfflineView(this);
            FrameLayout.LayoutParams offlineParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            offlineContainer.addView(offlineView, offlineParams);
        }
    }

    private void showLoginView() {
        loginContainer.setVisibility(View.VISIBLE);
        if (loginView == null) {
            loginView = new LoginView(this);
            FrameLayout.LayoutParams loginParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            loginContainer.addView(loginView, loginParams);
        }
    }

    /**
     * The visibility check makes a repeated hide do nothing. The view is dropped, so the next show
     * builds a new one.
     */
    private void hideOfflineView() {
        if (offlineContainer.getVisibility() != View.VISIBLE) return;
        offlineContainer.setVisibility(View.GONE);
        offlineContainer.removeView(offlineView);
        offlineView = null;
    }

    /**
     * The login view gets its hide call before it is detached and released, so the next show
     * creates a new view.
     */
    private void hideLoginView() {
        if (loginContainer.getVisibility() != View.VISIBLE) return;
        loginContainer.setVisibility(View.GONE);
        if (loginView != null) loginView.hide();
        loginContainer.removeView(loginView);
        loginView = null;
    }

    /**
     * Views are looked up before registerReceiver and startTimer run, because the time-tick
     * receiver and the clock task both write to timeText.
     */
    @Override
    protected void initView() {
        log("initView====>>");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        timeShiftText = findViewById(R.id.tvTimeShift);
        noticeText = findViewById(R.id.notice_marquee_view);
        fragmentManager = getSupportFragmentManager();
        radioContainer = findViewById(R.id.radio_container);
        liveContainer = findViewById(R.id.live_container);
        offlineContainer = findViewById(R.id.offline_container);
        timeText = findViewById(R.id.timeView);
        loginContainer = findViewById(R.id.login_container);
        liveView = new KkLiveView(this);
        TextView timeTimeShift = findViewById(R.id.play_time_tip);
        FrameLayout.LayoutParams liveParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // liveView is added before splashView, and a FrameLayout draws later children on top, so
        // the splash covers the player until it is removed.
        liveContainer.addView(liveView, liveParam);
        splashView = new SplashLaunchView(this);
        liveContainer.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        observerDownLoad();
        registerReceiver();
        startTimer();
    }

    /**
     * The radio view is created on first use with the application context and reused; each radio
     * channel only refreshes its data.
     */
    private void openRadioView(DataChannel channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (radioView == null) {
                    radioView = new RadioView(getContext());
                    radioContainer.addView(radioView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
                radioContainer.setVisibility(View.VISIBLE);
                radioView.refreshData(channel);
            }
        });
    }

    /**
     * The animation is stopped only when the radio overlay was visible; the container is hidden in
     * either case.
     */
    private void stopRadioView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (radioContainer.getVisibility() == View.VISIBLE) {
                    if (radioView != null) radioView.stopPlayAnimation();
                }
                radioContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    // 恢复  从别的应用跳回 恢复播放
    protected void onResume() {
        super.onResume();
        com.tvbus.engine.TvBusEngine.getInstance().func_InitSdk();
        if (wasPaused && playPresenter != null && currentChannel != null) {
            wasPaused = false; // 重置标志位
            playPresenter.playChannel(currentChannel);
        }
    }

    @Override
    // 停止  启动了其他应用
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        log("onNewIntent==action==" + intent.getAction());
        super.onNewIntent(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kk_layout;
    }


    private void showCannotPlayTip() {
        liveView.showTipCanNotPlay(playPresenter);
    }

    @Override
    public void finish() {
        setLive(false);
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setLive(true);
    }

    /**
     * Playback and the engine are stopped whenever the activity leaves the screen; onResume
     * restarts them through wasPaused and currentChannel.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setLive(false);
        if (playPresenter!=null) playPresenter.stop();
        com.tvbus.engine.TvBusEngine.getInstance().func_stopGo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        setLive(false);
        stopRadioView();
        unRegisterReceiver();
        stopTime();
    }

    /**
     * clockTimer is final and cannot be scheduled again after cancel, so this runs once, from
     * onDestroy.
     */
    private void stopTime() {
        if (clockTask != null)
            clockTask.cancel();
        clockTimer.cancel();
    }

    public static boolean isLive() {
        return liveState;
    }

    /**
     * True only when the shift label is visible and its text equals the time_shift_tip string; any
     * other label text, or a hidden label, gives false.
     */
    private boolean isTimeShiftNow() {
        if (timeShiftText == null) return false;
        if (timeShiftText.getVisibility() == View.VISIBLE) {
            String content = timeShiftText.getText().toString();
            return !TextUtils.isEmpty(content)
                    && content.contentEquals(getApplicationContext().getText(R.string.time_shift_tip));
        }
        return false;
    }

    private static void setLive(boolean live) {
        liveState = live;
    }

    /**
     * Statistics are reported and the mobile preference is stored only when the gesture detector
     * consumes the event; other touches go to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(event)) {
                new StatsReporter().sdFlow("K_MOBILE", getContext());
                ChannelPrefs.getInstance().putBoolean("dtype_mobile", true);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * The dialog type is chosen only on the first call and then cached, so later preference
     * changes do not switch it. For example, with the Vallemex flag on and the SDK supported it is
     * SdkExitDialog; otherwise an exit picture starting with "http" gives ExitDialog; anything
     * else gives HotChannelDialog.
     */
    public void showExitDialog() {
        LauncherPrefs prefs = new LauncherPrefs(getActivity());
        String exitPic = prefs.getCid(LauncherPrefs.exitPicKey);
        boolean openVallemex = prefs.getBoolean(LauncherPrefs.openVallemexKey, false);
        new StatsReporter().sdFlow("K_DISPLAY_EXIT", getContext());

        if (exitDialog == null) {
            if (openVallemex && new SdkInitializer().isSupport(getContext())) {
                exitDialog = SdkExitDialog.newInstance();
            } else if (!TextUtils.isEmpty(exitPic) && exitPic.startsWith("http")) {
                exitDialog = ExitDialog.newInstance();
            } else {
                exitDialog = HotChannelDialog.newInstance();
            }
        }
        exitDialog.showSelf(getSupportFragmentManager(), "ExitDialog");
        // The listener is set again on every show; exit closes the dialog and ends the app, and
        // the settings path closes the channel menu before opening settings.
        exitDialog.setExitView(new PlayerExitView.ExitListener() {
            @Override
            public void exit() {
                exitDialog.dismiss();
                exitApp();
            }

            @Override
            public void showSetMenu() {
                if (isShowingChannelMenu()) hideChannelMenu(); // 隐藏其他界面
                if (isShowSettingMenu()) return;
                showSettingsDialog(getLivePresenter());
            }
        });
    }


    /**
     * Registered for several actions, but only show_yh, which opens the appointment dialog, and
     * play_data, which plays a channel by id, are handled; the others arrive and are ignored.
     */
    private class AppointmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (TextUtils.isEmpty(intent.getAction())) return;
            if ("com.belvodex.base.action.show_yh".equals(intent.getAction())) {
                byte[] bytes = intent.getByteArrayExtra("param_program");
                YhContent epgProgram = null;
                // The program travels as parcel bytes; a missing extra leaves the program null,
                // and the dialog still opens with only the channel name.
                if (bytes != null) epgProgram = ParcelUtils.toParcelable(bytes, YhContent.CREATOR);

                String channelName = intent.getStringExtra("channelName");
                if (appointmentDialog == null) appointmentDialog = AppointDialog.newInstance();
                appointmentDialog.initAttentionData(channelName, epgProgram);
                appointmentDialog.show(getSupportFragmentManager(), "AppointmentDialog");
            } else if ("com.belvodex.base.action.play_data".equals(intent.getAction())) {
                String channelId = intent.getStringExtra("channelId");
                if (TextUtils.isEmpty(channelId)) return;
                DataChannel dataChannelById = ChannelManager.getInstance().getDataChannelById(channelId);
                playPresenter.playLiveChannel(dataChannelById);
            }
        }
    }

    /**
     * Receives ACTION_TIME_TICK once a minute and refreshes the clock text.
     */
    public class DataChangeReceiver extends BroadcastReceiver {
        public DataChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            timeText.setText(DateUtils.getCurrentTime("HH:mm"));
        }
    }

    /**
     * Time of the last press in doubleExitApp; a second call within 2000 ms exits. For example, a
     * call at t=0 shows the toast, a call at 1500 exits, and a call at 2500 shows the toast again
     * and restarts the window.
     */
    private long doubleExitBackTime;
    /**
     * Time of the last press in onBackPressed. It starts at 0, so the first press is always more
     * than 10000 ms later and only shows the toast.
     */
    private long backPressTime;
    private final Timer clockTimer = new Timer();
    private TimerTask clockTask = null;

    public void doubleExitApp() {
        if (System.currentTimeMillis() - doubleExitBackTime < 2000) {
            exitApp();
        } else {
            ToastUtil.show("再按一次退出程序");
            doubleExitBackTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing at all unless the launching intent carries EXTRA_FLAG as true.
        if (!getIntent().getBooleanExtra(EXTRA_FLAG, false)) return;
        // Each press undoes one layer, in this order: settings, then the channel menu, then
        // time-shift playback back to live; only with none of these does it count toward exit.
        if (isShowSettingMenu()) {
            hideSettingMenu();
            return;
        }
        if (isShowingChannelMenu()) {
            hideChannelMenu();
            return;
        }
        if (playPresenter.getShiftTime()>0) {
            playPresenter.resetPlay();
            return;
        }

        // Exit needs two presses within 10000 ms: the first shows the toast and stores the time,
        // and a second within the window reaches exitApp.
        if ((System.currentTimeMillis() - backPressTime) > 10000) {
            ToastUtil.show("再按一次退出程序");
            backPressTime = System.currentTimeMillis();
            return;
        }
        exitApp();
    }

    /**
     * Stops and shuts down playback, the speed monitor and any running download, then drops all
     * pending handler work so no delayed ad, offline or banner task runs during teardown. It
     * destroys the engine, finishes the activity and ends the process with System.exit.
     */
    public void exitApp() {
        if (getLivePresenter() != null) {
            getLivePresenter().stop();
            getLivePresenter().shutDown();
        }
        SpeedMonitor.getInstance().stopSpeedMonitor();
        if (UpdateHelper.isDownloading) updatePresenter.cancelDownloadTask();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        com.tvbus.engine.TvBusEngine.getInstance().func_destroy();
        finish();
        System.exit(0);
    }

    /**
     * Statistics are reported only for keys the controller consumes; other keys reach the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyEventHandler != null) {
            if (keyEventHandler.onKeyDown(keyCode, event)) {
                new StatsReporter().sdFlow("K_TV", getContext());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyEventHandler != null) {
            if (keyEventHandler.onKeyUp(keyCode, event)) return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyEventHandler != null) {
            if (keyEventHandler.onKeyLongPress(keyCode, event)) return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Both handlers are rebuilt if either one is missing; once both exist, later calls do nothing,
     * so showException and initPlay can both call it.
     */
    private void setupEventListeners() {
        if (keyEventHandler == null || gestureDetector == null) {
            keyEventHandler = new ChannelKeyController(LiveMainActivity.this);
            gestureDetector = new GestureDetector(LiveMainActivity.this, new GestureHandler(LiveMainActivity.this));
        }
    }

    /**
     * Playback starts before input is enabled; the update check waits 2000 ms, and the channel
     * menu opens automatically only if the preference is set and no exception was shown.
     */
    private void initPlay() {
        initPlayAndVip();
        setupEventListeners();
        liveView.postDelayed(()->checkUpdate(), 2000); // 检查更新
        boolean showChannelKey = new LauncherPrefs(getContext()).getBoolean(LauncherPrefs.showChannelKey, false);

        if (!this.hasException && showChannelKey) showChannelMenu();
    }


    /**
     * Called when the splash goes away: ads are requested, then playback and input are set up.
     */
    @Override
    public void SplashGone() {
        initData();
        initPlay();
        // 设置时间
        timeText.setText(DateUtils.getCurrentTime("HH:mm"));
    }

    /**
     * The splash choice runs in this order: without a KaiPing ad the splash is hidden; with
     * neither an image nor a video URL it is hidden; a video URL wins over an image. An image is
     * shown only if its bitmap is already cached, otherwise the splash is hidden.
     */
    @Override
    public void finishSplash() {
        if (AdManager.getInstance().hasKaiPing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int splashTime = AdManager.getInstance().getSplashTime();
                    String splashUrl = AdManager.getInstance().getSplashUrl();
                    String splashVideoUrl = AdManager.getInstance().getSplashVideoUrl();
                    if (TextUtils.isEmpty(splashUrl) && TextUtils.isEmpty(splashVideoUrl)) {
                        if (splashView != null) {
                            splashView.gone();
                            splashView = null;
                        }
                        return;
                    }
                    if (!TextUtils.isEmpty(splashVideoUrl)) {
                        timeText.setVisibility(View.GONE);
                        splashView.playVideo(splashVideoUrl);
                        return;
                    }
                    if (!TextUtils.isEmpty(splashUrl)) {
                        Bitmap cacheBitmap = ImageCache.getCacheBitmap(splashUrl);
                        if (cacheBitmap != null) {
                            timeText.setVisibility(View.GONE);
                            splashView.showAd(splashTime, cacheBitmap);
                        } else if (splashView != null) {
                            splashView.gone();
                            splashView = null;
                        }
                    }
                }
            });
        } else {
            runOnUiThread(()->hideSplash());
        }
    }

    // 播放初始化
    private void initPlayAndVip() {
        liveView.setVisibility(View.VISIBLE);
        playPresenter.initPlayback();
    }

    public void bindPlayer() {
        if (SecurityCheck.isHook(getContext())) {
            new StatsReporter().sdFlow("K_UNSAFE", AppInfo.getdiid(getContext()));
            try {
                Thread.sleep(1000 * 3600);
            } catch (Exception e) {
            }
        } else {
            // The presenters are created here; playPresenter must exist before checkData, because
            // the loader callbacks onEpgDataLoaded and onLastChannelLoaded call into it.
            playPresenter = new LivePresenter(this);
            splashPresenter = new ChannelLoader(this);
            updatePresenter = new AppUpdateManager(this, this);
            splashPresenter.checkData();
            // 预约管理
            AppointManager.getInstance(this).loadAppointPrograms();
            OfflineManager.getInstance().requestOffline();
            AppConfigManager.getInstance().requestConfig();

            // Loader progress text goes to the splash view until the splash is removed.
            splashPresenter.setLoadingCall(this::showSplashProgress);

            playPresenter.initPlayer();
            // The notice banner is tried 4000 ms after setup, through the handler, so it runs on
            // the main thread.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBanner();
                }
            }, 4000);
        }
    }


    /**
     * The first tick comes after 1000 ms and then one every 60000 ms. TimerTask runs on the
     * timer's own thread, so the text update is posted to the UI thread.
     */
    private void startTimer() {
        try {
            clockTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeText.setText(DateUtils.getOnTime("HH:mm"));
                        }
                    });
                }
            };
            clockTimer.schedule(clockTask, 1000, 1000 * 60);
            AppContext.getInstance().getApp(getActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Each RxBus subscription is handed to addDisposable and observed on the main thread, so the
     * handlers below may touch views and dialogs directly.
     */
    public void observerDownLoad() {
        addDisposable(RxBus.getDefault().toObservable(NormalDownload.class).observeOn(UiSchedulers.mainThread()).subscribe(new ErrorConsumer<NormalDownload>() {
            @Override
            public void accept(NormalDownload normalDownload) throws Exception {
                ToastUtil.show("下载中");
                if (updatePresenter != null) updatePresenter.startDownload(normalDownload.isForce());
            }
        }));
        // After login the dialog and the login overlay are closed, and playback restarts so the
        // channel can be played with the new login.
        addDisposable(RxBus.getDefault().toObservable(LoginEvent.class).observeOn(UiSchedulers.mainThread()).subscribe(new ErrorConsumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent loginEvent) throws Exception {
                ToastUtil.show("登录成功");
                hideLoginFragment();
                hideLogin();
                getLivePresenter().resetPlay();
            }
        }));
        addDisposable(RxBus.getDefault().toObservable(UpdateSelfBuild.class).observeOn(UiSchedulers.mainThread()).subscribe(new ErrorConsumer<UpdateSelfBuild>() {
            @Override
            public void accept(UpdateSelfBuild updateSelfBuild) throws Exception {
                hideSettingMenu();
                hideChannelMenu();
            }
        }));
        addDisposable(RxBus.getDefault().toObservable(CheckUpdate.class).observeOn(UiSchedulers.mainThread()).subscribe(new ErrorConsumer<CheckUpdate>() {
            @Override
            public void accept(CheckUpdate checkUpdate) throws Exception {
                if (updatePresenter != null) updatePresenter.checkUpdate(true);
            }
        }));
        addDisposable(RxBus.getDefault().toObservable(ShowExit.class).observeOn(UiSchedulers.mainThread()).subscribe(new ErrorConsumer<ShowExit>() {
            @Override
            public void accept(ShowExit event) throws Exception {
                hideSettingMenu();
                showExitDialog();
            }
        }));
        addDisposable(RxBus.getDefault().toObservable(ToastEvent.class).observeOn(UiSchedulers.mainThread()).subscribe(new ErrorConsumer<ToastEvent>() {
            @Override
            public void accept(ToastEvent toastEvent) throws Exception {
                String content = toastEvent.getToast();
                if (!TextUtils.isEmpty(content)) ToastUtil.show(content);
            }
        }));
    }

    // 检查更新
    public void checkUpdate() {
        updatePresenter.checkUpdate(false);
    }

    /**
     * The info is updated on every call, but the dialog shows at most once a day: a flag is stored
     * under today's date string. For example, once shown on a given day, every later call that day
     * only updates the info.
     */
    public void showUpdateDialog(String info, String desc, boolean isNet) {
        if (updateDialog == null) updateDialog = UpdateDialog.newInstance();
        updateDialog.setUpdateInfo(info, desc, isNet);
        boolean isToday = ChannelPrefs.getInstance().getBoolean(DateUtils.getTodayDateStr(), false);
        if (fragmentManager != null && !isToday) {
            updateDialog.showSelf(fragmentManager, "xxx");
            ChannelPrefs.getInstance().putValue(DateUtils.getTodayDateStr(), true);
        }

    }

    /**
     * Reuses one force-update dialog and shows it only once fragmentManager has been set in
     * initView.
     */
    public void showForceUpdateDialog() {
        if (forceUpdateDialog == null) forceUpdateDialog = UpdateDialog2.newInstance();
        if (fragmentManager != null) forceUpdateDialog.showSelf(fragmentManager, "ForceUptDag");
    }

    public void showTimeShiftDialog() {
        if (timeShiftDialog == null) timeShiftDialog = TimeShiftDialog.newInstance();
        if (fragmentManager != null) timeShiftDialog.showSelf(fragmentManager, "TimeStDag");
    }

    private boolean bannerShown = false;

    // 通知跑马灯：只显示一次，内容需长于 10 个字符
    private void showBanner() {
        ConfigData result = AppConfigManager.getInstance().getConfigData();
        if (result == null) return;
        if (bannerShown) return;
        if (TextUtils.isEmpty(result.getNt_content()) || result.getNt_content().length() <= 10) return;
        bannerShown = true;
        int time = result.getNt_show_time();
        noticeText.setText(result.getNt_content() + ", " + result.getNt_content());
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeText.setVisibility(View.GONE);
                noticeText.startStopMarqueeReflect(false);
            }
        }, time * 1000);
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeText.setVisibility(View.VISIBLE);
                noticeText.startStopMarqueeReflect(true);
            }
        }, 4000);
    }

    /**
     * True when the settings fragment exists and is not hidden; it stays false before the first
     * showSettingsDialog.
     */
    public boolean isShowSettingMenu() {
        return settingsDialog != null && !settingsDialog.isHidden();
    }

    private ChannelFragment settingsDialog;

    public void hideSettingMenu() {
        if (settingsDialog != null) {
            settingsDialog.hideSelf();
        }
    }


    private FragmentManager fragmentManager;

    private AppUpdateManager updatePresenter;

    private ChannelActionReceiver channelActionReceiver;
    private DeviceUsbReceiver usbReceiver;
    private AppointmentReceiver appointmentReceiver;
    private DataChangeReceiver timeTickReceiver;

    private LoginDialog loginFragment;
    private FrameLayout radioContainer;
    private FrameLayout liveContainer;
    private AppointDialog appointmentDialog;
    private PlayAdDialog playAdDialog;

    /**
     * The USB filter adds the "file" scheme because media-mount broadcasts carry a file URI and
     * would not match a filter without one. The time tick can only be received by a receiver
     * registered in code.
     */
    public void registerReceiver() {
        usbReceiver = new DeviceUsbReceiver();
        IntentFilter usbFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        usbFilter.addDataScheme("file");
        registerReceiver(usbReceiver, usbFilter);
        appointmentReceiver = new AppointmentReceiver();
        IntentFilter appointmentFilter = new IntentFilter("com.belvodex.base.action.account_yh");
        appointmentFilter.addAction("com.belvodex.base.action.yh_status");
        appointmentFilter.addAction("com.belvodex.base.action.cancel_yh");
        appointmentFilter.addAction("com.belvodex.base.action.switch_data");
        appointmentFilter.addAction("com.belvodex.base.action.SHOW_BOOT_CHOOSE");
        appointmentFilter.addAction("com.belvodex.base.action.show_yh");
        appointmentFilter.addAction("broadcast_appoint_success");
        appointmentFilter.addAction("com.belvodex.base.action.play_data");
        appointmentFilter.addAction("broadcast_appoint_failed");
        registerReceiver(appointmentReceiver, appointmentFilter);
        timeTickReceiver = new DataChangeReceiver();
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        channelActionReceiver = new ChannelActionReceiver();
        IntentFilter channelActionFilter = new IntentFilter();
        channelActionFilter.addAction(AppConstants.ACTION_CHANNEL_PRE);
        channelActionFilter.addAction(AppConstants.ACTION_CHANNEL_NEXT);
        channelActionFilter.addAction(AppConstants.ACTION_CHANNEL_BY_ID);
        channelActionFilter.addAction(AppConstants.ACTION_CHANNEL_BY_NUM);
        channelActionFilter.addAction(AppConstants.ACTION_CHANNEL_BY_NAME);
        registerReceiver(channelActionReceiver, channelActionFilter);
    }


    /**
     * Each receiver is unregistered only if registerReceiver created it.
     */
    public void unRegisterReceiver() {
        if (appointmentReceiver != null) {
            unregisterReceiver(appointmentReceiver);
        }
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
        }
        if (channelActionReceiver != null) {
            unregisterReceiver(channelActionReceiver);
        }
    }

    private void initData() {
        AdManager.getInstance().requestAd(this);
    }

    /**
     * Reports whether the exit dialog exists and is not hidden; showPlayAdDialog uses it to hold
     * the ad back.
     */
    public boolean isShowSetting() {
        return exitDialog != null && !exitDialog.isHidden();
    }

    public void hideChannelNum() {
        runOnUiThread(()->hideChannelNumView());
    }

    public void showChannelNum(int num) {
        liveView.showChannelNum(num);
    }

    private void hideChannelNumView() {
        liveView.hidChannelNum();
    }

    private TextView timeText;

    /**
     * The menu data is refreshed on every call. The first call adds the fragment and returns;
     * later calls show the clock unless a channel is loading, and re-show the menu, with a
     * statistics report, only if it is hidden.
     */
    public void showChannelMenu() {
        if (channelMenu == null) channelMenu = new ChannelMenuFragment();
        channelMenu.initData(getLivePresenter().getCategorys(), getLivePresenter().getCurrentChannel());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!channelMenu.isAdded()) {
            fragmentTransaction.replace(R.id.container_channel, channelMenu, "mMenuDialog").commitAllowingStateLoss();
            return;
        }
        if (!liveView.isLoading()) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(DateUtils.getCurrentTime("HH:mm"));
        } else {
            timeText.setVisibility(View.GONE);
        }

        if (channelMenu.isHidden()) {
            new StatsReporter().sdFlow("K_show_channel_ok", getContext());
            fragmentTransaction.show(channelMenu).commitAllowingStateLoss();
        }

    }

    public void showLoginFragment() {
        if (loginFragment == null)
            loginFragment = LoginDialog.newInstance();
        loginFragment.showSelf(getSupportFragmentManager(), "login");
    }

    public void hideLoginFragment() {
        if (loginFragment != null && loginFragment.isAdded()) {
            loginFragment.dismissAllowingStateLoss();
        }
    }


    public boolean isShowWifiDialog() {
        return wifiDialog != null && wifiDialog.isShowing();
    }

    /**
     * Only valid once the popup exists; callers should check isShowWifiDialog first.
     */
    public void settingWifiDialog(int currentKey, KeyEvent event) {
        wifiDialog.handeKeyEvent(currentKey, event);
    }

    // 隐藏频道菜单
    public void hideChannelMenu() {
        timeText.setVisibility(View.GONE);
        if (channelMenu != null)
            channelMenu.hideSelf();
    }

    /**
     * With the login overlay visible this only closes the channel menu; otherwise it opens the
     * login dialog.
     */
    public void login() {
        if (loginContainer.getVisibility()==View.VISIBLE) {
            hideChannelMenu();
        }
        else {
            showLoginFragment();
        }
    }

    public boolean isShowingChannelMenu() {
        return channelMenu != null && !channelMenu.isHidden();
    }

    /**
     * Never set to true in this class, so the live view always receives false for it.
     */
    private boolean hasPlayBill = false;

    /**
     * Builds the bill from the channel's name, number as text and VIP flag, together with the
     * program content stored by showPlayBill.
     */
    private void showPlayBillInfo(DataChannel channel) {
        KkBill kkBill = new KkBill();
        kkBill.channelName = channel.getChannelName();
        kkBill.channelNum = channel.getChannelNum()+"";
        kkBill.isVip = channel.isVip();
        liveView.showPlayBill(kkBill,hasPlayBill,recentProgram);
    }

    private void hideSplash() {
        if (splashView != null) {
            splashView.gone();
            splashView = null;
        }
    }

    private void hideLoadingView() {
        liveView.hideLoading();
    }

    private TextView timeShiftText;
    private InnerMarqueeTextView noticeText;

    /**
     * Ignored once hideSplash or finishSplash has released the splash view.
     */
    private void showSplashProgress(String content) {
        if (splashView != null) splashView.showPro(content);
    }
}
