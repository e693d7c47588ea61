/*
 * Base FrameLayout for the time-shift overlay. It holds the TimeShiftListener that subclasses call
 * for dismiss, pause, resume, reset and seek, and it declares init and isPaused for the hosting
 * dialog.
 */
package com.qy.kktv.home.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class IHkView extends FrameLayout {

    public  IHkView(Context context) {
        this(context, null);
    }

    public IHkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IHkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until setTimeShiftListener is called; subclasses use it without checking.
     */
    protected TimeShiftListener listener;

    public interface TimeShiftListener {
        void onDismiss();
        void onResume();
        void onPause();
        void onReset();
        void onSeek(long startTime, long endTime);
    }

    public void setTimeShiftListener(TimeShiftListener listener) {
        this.listener = listener;
    }

    public abstract void init();

    public abstract boolean isPaused();
}
