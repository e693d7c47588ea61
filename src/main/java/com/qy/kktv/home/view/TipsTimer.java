/*
 * Runs a 30-second countdown in a tips TextView after playback fails, then switches the presenter
 * one channel forward when it ends. Each tick shows the seconds left, prefixed by the current
 * channel name when there is one, and sends a K_FAIL stats event. closeTipsTimer hides the text
 * and cancels the timer. addTipsTimer cancels any earlier countdown before starting a new one, so
 * only one countdown runs at a time.
 */
package com.qy.kktv.home.view;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.StatsReporter;

import unnamed.LivePresenter;

public class TipsTimer {
    private TextView tipsView = null;
    /**
     * Length in seconds, multiplied by 1000 for CountDownTimer.
     */
    private int countdownSeconds = 30;
    private CountDownTimer timer;

    public TipsTimer(KkLiveView liveView) {
    }

    private void destroyLastTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void addTipsTimer(TextView textView, LivePresenter presenter) {
        destroyLastTimer();
        tipsView = textView;
        if (timer == null) {
            textView.setVisibility(View.VISIBLE);
            // Ticks every 1000 ms across 30000 ms. millisUntilFinished is truncated to whole
            // seconds, so 29987 ms shows as 29.
            timer = new CountDownTimer(countdownSeconds * 1000, 1000) {
                @Override
                public void onFinish() {
                    // Closing first hides the text and clears the timer field; switchChannel(1)
                    // then moves one channel forward.
                    closeTipsTimer();
                    if (presenter != null) {
                        presenter.switchChannel(1);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    int secondsLeft = (int) (millisUntilFinished / 1000);

                    // The text update is posted to tipsView's message queue, so it runs on that
                    // view's thread.
                    tipsView.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.v("addTipsTimer:"+secondsLeft);
                            if(presenter.getCurrentChannel() != null) {
                                // A stats event is sent on every tick that has a current channel,
                                // not once per failure.
                                new StatsReporter().sdFlow("K_FAIL",presenter.getCurrentChannel().getChannelName());
                                tipsView.setText(presenter.getCurrentChannel().getChannelName() +"       "+ secondsLeft + "秒后自动换台  ");
                            }else {
                                tipsView.setText(secondsLeft + "秒后自动换台  ");
                            }
                        }
                    });
                }

            }.start();
        } else {
            closeTipsTimer();
        }
    }

    public void closeTipsTimer() {
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
        destroyLastTimer();
    }

}
