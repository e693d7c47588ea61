/*
 * Full-screen dialog fragment that hosts an IHkView and connects its listener to LivePresenter for
 * pause, resume and seek. A main-looper handler dismisses the dialog after 10 seconds unless
 * restarted: onResume and onReset restart the timer, and onPause cancels it so a paused dialog
 * stays open. On dismiss, playback resumes if the view was paused, and any pending timer message
 * is removed.
 */
package com.qy.kktv.home.hk;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.DialogFragment;

import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.R;

import java.lang.ref.WeakReference;

import unnamed.BaseDialogFragment;
import unnamed.LivePresenter;

public class TimeShiftDialog extends BaseDialogFragment {
    private IHkView hkView;
    private LivePresenter livePresenter;
    private DismissHandler dismissHandler;

    @Override
    protected void initView() {
        // Without a presenter the dialog closes at once and hkView stays null, which onDismiss
        // checks for.
        LiveMainActivity act = (LiveMainActivity) context;
        if (act.getLivePresenter() == null) {
            dismissAllowingStateLoss();
            return;
        }
        this.livePresenter = act.getLivePresenter();
        dismissHandler = new DismissHandler(this);
        // What 1 is the only message this handler acts on, sent with a delay of 10 * 1000 ms.
        dismissHandler.sendEmptyMessageDelayed(1, 10 * 1000);
        hkView = (IHkView) getViewById(R.id._root);
        hkView.setTimeShiftListener(new IHkView.TimeShiftListener() {
            @Override
            public void onDismiss() {
                dismissAllowingStateLoss();
            }

            @Override
            public void onResume() {
                resetAutoDismiss();
                livePresenter.resumePlay();
            }

            @Override
            public void onPause() {
                cancelAutoDismiss();
                livePresenter.pausePlay();
            }

            @Override
            public void onReset() {
                resetAutoDismiss();
            }

            @Override
            public void onSeek(long startTime, long endTime) {
                // A start time of 0 returns to live playback; any other value plays the current
                // channel over the given range.
                if (startTime == 0) {
                    livePresenter.resetPlay();
                } else {
                    livePresenter.playCurChannelWithShift(startTime, endTime);
                }
            }
        });
        // Called after the listener is set, because HkView.init may dismiss straight away through
        // it.
        hkView.init();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // hkView is null when initView returned early.
        if (hkView != null && hkView.isPaused()) {
            livePresenter.resumePlay();
        }
        removeDismissMsg();
        super.onDismiss(dialog);
    }

    @Override
    protected void bindListeners() {
    }

    private void removeDismissMsg() {
        if (dismissHandler != null) {
            dismissHandler.removeMessages(1);
        }
    }

    protected void cancelAutoDismiss() {
        removeDismissMsg();
    }

    protected void resetAutoDismiss() {
        if (dismissHandler != null) {
            dismissHandler.removeMessages(1);
            dismissHandler.sendEmptyMessageDelayed(1, 10 * 1000);
        }
    }

    public static TimeShiftDialog newInstance() {
        TimeShiftDialog dialog = new TimeShiftDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.time_shift_dialog;
    }

    /**
     * The weak reference keeps a pending message from holding the fragment. If the fragment is
     * gone, the null dereference is caught and ignored.
     */
    private static class DismissHandler extends Handler {
        private final WeakReference<BaseDialogFragment> dialogRef;

        DismissHandler(BaseDialogFragment dialog) {
            // Bound to the main looper so the dismissal always runs on the UI thread.
            super(Looper.getMainLooper());
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                BaseDialogFragment dialog = dialogRef.get();
                if (msg.what == 1) {
                    dialog.dismissAllowingStateLoss();
                }
            } catch (Throwable ignored) {

            }
        }
    }
}
