/*
 * Builds the live playback screen and drives its overlays: a player container, a loading
 * indicator, a channel-info card, a channel number, a "cannot play" tip with a background image
 * and countdown, and a shop banner. Loading is shown with a delay: showLoading posts
 * showLoadingRunnable for two seconds, and hideLoading removes it, so the indicator never appears
 * if loading ends within that time. The channel card hides itself three seconds after
 * showPlayBill, and each call restarts that timer. On playback failure, showTipCanNotPlay hands
 * the tips text and the presenter to TipsTimer. That countdown is cancelled by hideTipNotPlay,
 * which both loading and bill display run first.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitv.gotv91tv.hz.R;
import com.qy.kktv.PlayerMainActivity;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.KkBill;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.AppInfo;
import com.qy.kktv.home.utils.GlideImageLoader;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.view.LoadingView;
import com.qy.kktv.view.RecyclerImageView;

import unnamed.LivePresenter;
import unnamed.PlaySourceManager;

/**
 * 直播界面包含的各种组件的组合
 */
public class KkLiveView extends FrameLayout {

    /**
     * Created once in init and used by the tip methods; it owns the countdown that moves to the
     * next channel.
     */
    private TipsTimer tipsTimer = null;
    private ChangeBillView billView;
    private FrameLayout playerView;
    private FrameLayout tipNotPlayLayer;
    private LoadingView loadingView;
    private TextView channelNumText;
    private RecyclerImageView backgroundImage;
    private TextView tipsText;
    /**
     * Set by casting the constructing context, so constructing this view from any other context
     * type throws ClassCastException.
     */
    private PlayerMainActivity activity;
    private ImageView shopBannerView;

    public KkLiveView(Context context) {
        this(context, null);
    }

    public KkLiveView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public KkLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FrameLayout getPlayerView() {
        return playerView;
    }

    public void hidChannelNum() {
        channelNumText.setVisibility(View.GONE);
    }

    // 隐藏加载视图
    public void hideLoading() {
        // A pending delayed show is cancelled before hiding; otherwise the runnable could make the
        // indicator appear after loading has ended.
        loadingView.removeCallbacks(showLoadingRunnable);
        loadingView.startSpeed(false);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 是否在加载中
     */
    public boolean isLoading() {
        // Reflects only the visible indicator, so during the two-second delay before it appears
        // this returns false.
        return loadingView.getVisibility() == View.VISIBLE;
    }

    // 预先加载不能播放的背景图片
    public void preLoadCanNotPlay(String url) {
        if (activity != null) {
            GlideImageLoader.displayImage(activity, url, backgroundImage, getResources().getDrawable(R.mipmap.bg_no_new_source));
        }
    }

    private void hideTipNotPlay() {
        tipNotPlayLayer.setVisibility(GONE);
        // Resource id 0 clears the image, so the failure background loaded by preLoadCanNotPlay is
        // gone until it is loaded again.
        backgroundImage.setImageResource(0);
        tipsTimer.closeTipsTimer();
    }

    public void realLoading() {
        // The guard makes repeated calls harmless while the indicator is already visible; the
        // first call also cancels any failure countdown.
        if (loadingView.getVisibility() != VISIBLE) {
            hideTipNotPlay();
            backgroundImage.setVisibility(GONE);
            loadingView.startSpeed(true);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_kk_live, this);

        activity = (PlayerMainActivity) context;
        playerView = findViewById(R.id.frame_live);
        loadingView = findViewById(R.id.loading_view);
        tipNotPlayLayer = findViewById(R.id.noplay_tip);
        billView = findViewById(R.id.billView);
        tipsText = findViewById(R.id.tips_textview);
        channelNumText = findViewById(R.id.channel_num);
        backgroundImage = findViewById(R.id.background_image);

        shopBannerView = findViewById(R.id.shop_banner);

        if (tipsTimer == null) {
            tipsTimer = new TipsTimer(this);
        }
    }

    public void showChannelNum(int channelNum) {
        channelNumText.setText("" + channelNum);
        // Same width rule as the card: a number with more than three digits, such as 1001, is
        // drawn at 80% horizontal scale.
        if (channelNumText.getText().toString().length() > 3) {
            channelNumText.setTextScaleX(0.8f);
        } else {
            channelNumText.setTextScaleX(1.0f);
        }
        channelNumText.setVisibility(View.VISIBLE);
    }

    Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            realLoading();
        }
    };

    public void showLoading() {
        hideTipNotPlay();
        // The indicator appears only if hideLoading has not removed this runnable within 2000 ms.
        loadingView.postDelayed(showLoadingRunnable, 2000);
    }

    Runnable hideBillRunnable = new Runnable() {
        @Override
        public void run() {
            billView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * For radio, the card text and the loading label are updated but the card is not shown.
     * Removing hideBillRunnable before posting it again restarts the 3000 ms timer, so rapid
     * channel changes keep the card up until three seconds after the last one.
     */
    public void showPlayBill(KkBill bill, boolean isRadio, YhContent[] yhContents) {
        hideTipNotPlay();
        billView.showInfo(bill.channelName, bill.channelNum, bill.isVip, bill.purchasePicUrl, bill.rePurchasePicUrl, yhContents);
        loadingView.updateText(bill.channelName, bill.channelNum);
        if (!isRadio) {
            billView.setVisibility(VISIBLE);
            removeCallbacks(hideBillRunnable);
            postDelayed(hideBillRunnable, 3 * 1000);
        }
    }

    public void showShopBanner(DataChannel channel) {
        if (channel == null) {
            shopBannerView.setVisibility(GONE);
            return;
        }
        // Only a null channel hides the banner; a channel with an empty picture leaves it as it
        // was.
        if (!TextUtils.isEmpty(channel.getPic())) {
            shopBannerView.setVisibility(View.VISIBLE);
            shopBannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            shopBannerView.getLayoutParams().width = AppInfo.getScreenWidth(getContext());
            // The height keeps a 1920 to 240 ratio to the screen width: for a width of 1280 it is
            // 1280 * 240 / 1920 = 160, computed in integer math.
            int height = AppInfo.getScreenWidth(getContext()) * 240 / 1920;
            shopBannerView.getLayoutParams().height = height;
            GlideImageLoader.displayImage(getContext(), channel.getPic(), shopBannerView);
            PlaySourceManager.getInstance().adjustShopBanner(channel.getPic(), shopBannerView);
        }
    }

    public void showTipCanNotPlay(LivePresenter livePresenter) {
        try {
            // Cancels both the loading indicator and any pending show before the background
            // appears and the countdown starts. Exceptions are logged, not passed to the caller.
            hideLoading();
            tipNotPlayLayer.setVisibility(GONE);
            backgroundImage.setVisibility(VISIBLE);
            tipsTimer.addTipsTimer(tipsText, livePresenter);
        } catch (Exception e) {
            LogUtil.e("KkLiveView", Log.getStackTraceString(e));
        }
    }

}
