/*
 * Drives the countdown and skip-button state of an ad view. bind reads the total and forced
 * durations and updates tag and countdown visibility on the main thread. When a total duration is
 * set, it starts tickRunnable, which reposts itself every second on the main handler. Each tick
 * decrements countdown, shows or hides the skip controls according to isCloseVisible, and updates
 * the text. When the count reaches zero, it finishes the ad through the presenter's listener.
 */
package com.vallemex.advertsdk.core;

import android.view.View;

import com.vallemex.advertsdk.KkAdManager;
import com.vallemex.advertsdk.ui.XmlBaseAdView;

public class ViewHolderImpl<V extends XmlBaseAdView, R extends AdData2> extends ViewHolder<V, R> {

    /**
     * 总时长倒计时
     */
    public int countdown;

    /**
     * False when the ad's total duration is -1. In that case no countdown runs and isCloseVisible
     * always returns false.
     */
    public boolean hasTotalDuration;

    /**
     * 多久之后显示跳过按钮
     */
    public int forcedTime = -1;

    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            // Clamping to zero ends the loop: returning without reposting stops the ticks.
            if (countdown <= 0) {
                countdown = 0;
                if (presenter != null && presenter.listener != null) {
                    ((BaseAdContainer.ErrorForwarder) presenter.listener).container.finishAd();
                }
                return;
            }
            // If the view is gone, the runnable is not reposted, so the countdown stops silently.
            if (getView() != null) {
                if (isCloseVisible()) {
                    XmlBaseAdView view = getView();
                    view.skipButton.setVisibility(View.VISIBLE);
                    view.skipDivider.setVisibility(View.VISIBLE);
                } else {
                    XmlBaseAdView view = getView();
                    view.skipButton.setVisibility(View.GONE);
                    view.skipDivider.setVisibility(View.GONE);
                }
                XmlBaseAdView view = getView();
                // The number shown is the value after this tick's decrement.
                view.countdownText.setText(view.getResources().getString(com.vallemex.advertsdk.R.string.countdown_text, countdown));
                KkAdManager.getInstance().mainHandler.postDelayed(tickRunnable, 1000);
            }
        }
    };

    private void updateViewVisibility() {
        if (getView() == null) {
            return;
        }
        if (!hasTotalDuration) {
            getView().countdownLayout.setVisibility(View.GONE);
        }
        boolean showTag;
        if (adData.displayTag != null && adData.displayTag) {
            showTag = true;
        } else {
            showTag = false;
        }
        if (showTag) {
            getView().adTagView.setVisibility(View.VISIBLE);
        } else {
            getView().adTagView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind() {
        if (getView() == null) {
            throw new AdException(StringDecoder.decode("", ""));
        }
        int totalDuration = adData.totalDuration;
        int forcedDuration = adData.forcedDuration;


        hasTotalDuration = totalDuration != -1;
        MainThreadRunner.instance.runOnMainThread(() -> updateViewVisibility());
        if (!hasTotalDuration) {
            return;
        }

        countdown = totalDuration;
        // -1 means there is no forced wait, so the skip controls show from the first tick.
        if (forcedDuration == -1) {
            forcedTime = -1;
        } else {
            // forcedTime is the countdown value at which skipping is allowed. For example, total 5
            // and forced 3 give 2; the ticks bring countdown to 4, 3 and then 2, so the skip
            // button first appears on the third tick.
            forcedTime = totalDuration - forcedDuration;
        }
        // The first tick runs right away, so countdown drops by one before anything is shown.
        KkAdManager.getInstance().mainHandler.post(tickRunnable);
    }

    public boolean isCloseVisible() {
        if (!hasTotalDuration) {
            return false;
        }
        if (forcedTime == -1) {
            return true;
        }
        if (countdown <= forcedTime) {
            return true;
        }
        return false;
    }
}
