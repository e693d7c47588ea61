/*
 * Launch overlay that shows the app version and then either a downloaded video ad or an image ad
 * with a seconds countdown. Every ending goes through gone(), which fades the view out over 1 s,
 * removes it from its parent and calls SplashGone on the activity's splash presenter; the fading
 * flag makes later calls do nothing. A video ad ends on playback finish, on error, after the delay
 * the player reports at start, or on OK or back. An image ad ends when its CountDownTimer
 * finishes.
 */
package com.qy.kktv.home.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.settings.AppVersionUtils;
import com.qy.kktv.home.utils.FileUtil;

import java.io.File;

import unnamed.PlayStateListener;
import unnamed.VideoPlayerHelper;

public class SplashLaunchView extends FrameLayout {
    private TextView versionText;
    /**
     * Must be a LiveMainActivity, since gone() casts it to reach the splash presenter when the
     * fade ends.
     */
    private Context context;
    private ImageView adImage;
    private CountDownTimer countdownTimer;
    /**
     * Full countdown length in seconds, as set by setCountdownTime.
     */
    private int countdownTime;
    private int remainSeconds;
    /**
     * Set by the first call to gone(); guards against a second fade and a second notification.
     */
    private boolean fading;
    private TextView countdownText;
    private FrameLayout playContainer;
    private TextView skipTipView;
    VideoPlayerHelper player;

    public SplashLaunchView(Context context) {
        this(context,null);
    }

    public SplashLaunchView(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public SplashLaunchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_splash_launch, this);
        versionText = findViewById(R.id.version);
        adImage = findViewById(R.id.ad_image);
        countdownText = findViewById(R.id.countdown_text);
        playContainer = findViewById(R.id.play_container);
        // Shown as the version name, an underscore, then the device brand.
        versionText.setText(AppVersionUtils.getVersionName(context)+"_"+ Build.BRAND);
    }
    public void showPro(String pro) {

    }

    /**
     * Several paths can call this: playback end, playback error, the startPlay delay, the OK or
     * back key and the countdown finish. Only the first call fades the view out and tells the
     * presenter; later calls do nothing.
     */
    public void gone() {
        if (fading) {
            return;
        }
        fading = true;
        if (player != null) {
            // The play view is removed before the fade so video stops at once.
            player.removePlayView();
        }
        stopCountdown();
        this.animate()
                .alpha(0f)
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removing the view is wrapped so a failure cannot stop the view being
                        // hidden or the presenter being told.
                        try {
                            ViewGroup parent = (ViewGroup)getParent();
                            if (parent != null) {
                                parent.removeView(SplashLaunchView.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally {
                            setVisibility(GONE);
                        }
                        ((LiveMainActivity) context).getSplashPresenter().listener.SplashGone();
                    }
                })
                .start();
    }


    public void playVideo(String url) {
        // With no local path or no file at it, the splash ends at once rather than waiting on a
        // video.
        String mp4Path = FileUtil.getDownloadMp4Path(context, url);
        if (TextUtils.isEmpty(mp4Path)) {
            gone();
            return;
        }

        File f = new File(mp4Path);
        if (!f.exists()) {
            gone();
            return;
        }

        // The container must be focusable to receive the OK and back keys that skip the ad.
        playContainer.setFocusable(true);
        playContainer.setClickable(true);
        // The player is reused across calls, but its listener is replaced each time.
        if (player == null) {
            player = new VideoPlayerHelper(context, playContainer);
        }
        player.setPlayStateListener(new PlayStateListener() {
            @Override
            public void playFinish() {
                gone();
            }

            @Override
            public void error() {
                gone();
            }

            @Override
            public void startPlay(long finishTime) {
                playContainer.requestFocus();
                // finishTime is a delay in milliseconds after which the splash ends even if
                // playback is still running.
                playContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gone();
                    }
                }, finishTime);
            }
        });
        player.resetData();
        player.play(f.getAbsolutePath(), true);
        // A new tip view is created and added to the container on each call.
        skipTipView = new TextView(context);
        String tipStr = "按 " + "<font color='#51DAF8'>" + "【OK键】  " + "</font>" + "跳过广告";
        if (!TextUtils.isEmpty(tipStr)) {
            skipTipView.setTextColor(context.getResources().getColor(R.color.text_white));
            skipTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.splash_skip_text_size));
            skipTipView.setText(Html.fromHtml(tipStr));
            skipTipView.setGravity(Gravity.CENTER);
            skipTipView.setPadding((int) context.getResources().getDimension(R.dimen.kk_gap_16), (int) context.getResources().getDimension(R.dimen.splash_skip_padding_v)
                    , (int) context.getResources().getDimension(R.dimen.kk_gap_16), (int) context.getResources().getDimension(R.dimen.splash_skip_padding_v));
            skipTipView.setBackgroundResource(R.drawable.splash_skip_tip_bg);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.splash_skip_margin_top);
            layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.kk_gap_16);
            playContainer.addView(skipTipView, layoutParams);
        }
        playContainer.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of BACK or DPAD_CENTER is consumed; other keys pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            gone();
                            return true;
                    }
                }
                return false;
            }
        });
    }
    /**
     * Dropping the old timer makes the next startCountDown build one with the new length.
     */
    public void setCountdownTime(int seconds) {
        this.countdownTime = seconds;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        this.remainSeconds = countdownTime;
    }

    public void showAd(int seconds, Bitmap bitmap) {
        adImage.setVisibility(VISIBLE);
        countdownText.setVisibility(View.VISIBLE);
        // With a null bitmap, the image view keeps whatever the layout gave it.
        if (bitmap != null) {
            // 创建一个BitmapDrawable对象
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            // 将BitmapDrawable设置为ImageView的内容
            adImage.setImageDrawable(drawable);
        }
        setCountdownTime(seconds);
        startCountDown();
    }

    public void startCountDown() {
        if (countdownTimer == null) {
            // For 5 seconds the timer runs 5000 ms, ticking every 1000 ms. Each tick divides the
            // remaining milliseconds by 1000, so 4990 shows 4. A result of 0 is not shown, since
            // onFinish ends the splash.
            countdownTimer = new CountDownTimer(countdownTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainSeconds = (int) (millisUntilFinished / 1000);
                    if (remainSeconds != 0) {
                        countdownText.setText("" + remainSeconds);
                    }
                }

                @Override
                public void onFinish() {
                    remainSeconds = 0;
                    gone();
                }
            };
        }
        // Cancelling before start makes a repeated call restart from the full length.
        countdownTimer.cancel();
        countdownTimer.start();
    }

    /**
     * The timer object is kept, so startCountDown can restart it without rebuilding.
     */
    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
