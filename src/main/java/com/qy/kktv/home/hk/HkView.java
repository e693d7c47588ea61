/*
 * Time-shift overlay that inflates a date strip, a program grid, a seek bar and a pause image, and
 * acts as their ControlHost. Panels report focus, selections and border crossings here. HkView
 * then restyles or moves focus in the other panels and forwards playback requests to
 * TimeShiftListener. init loads programs for the current channel over the shift interval; on
 * success it sets up the date strip and seek bar, and on failure it shows a toast and dismisses.
 * The listener is dereferenced without a null check, so it must be set before init.
 */
package com.qy.kktv.home.hk;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.qy.kktv.R;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.ProgramDate;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.view.ProgramGridView;
import com.qy.kktv.home.view.SeekBarController;

import unnamed.LivePresenter;

public class HkView extends IHkView implements ControlHost {
    private final DatePanel dateView;
    private final ProgramGridView programView;
    private final SeekBarController seekView;
    private final View pauseOverlay;
    private final Handler handler;
    /**
     * Toggled by changePlayState and cleared by every seek; the dialog reads it on dismiss to
     * resume playback.
     */
    private boolean paused = false;

    public HkView(Context context) {
        this(context, null);
    }

    public HkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_timeshift_balck, this, true);
        dateView = new DatePanel(context, this, rootView.findViewById(R.id.hgv_hk_date));
        programView = new ProgramGridView(context, this, rootView.findViewById(R.id.program_grid_view));
        seekView = new SeekBarController(context, this, rootView.findViewById(R.id.seekbar_controller));
        pauseOverlay = rootView.findViewById(R.id.iv_hk_paused);
        handler = new Handler();
        // Any click that reaches the root view closes the overlay.
        setOnClickListener(this::onRootClick);
    }

    private void dismiss() {
        listener.onDismiss();
    }

    /**
     * Runs only if loading lasts more than 800 ms. hideLoading cancels it if it is still pending
     * and shows both panels either way.
     */
    private final Runnable hidePanelsTask = new Runnable() {
        @Override
        public void run() {
            programView.hide();
            seekView.hide();
        }
    };

    @Override
    public void showLoading() {
        handler.postDelayed(hidePanelsTask, 800);
    }

    @Override
    public void hideLoading() {
        handler.removeCallbacks(hidePanelsTask);
        programView.show();
        seekView.show();
    }

    @Override
    public void init() {
        DataChannel curPlayChannel = LivePresenter.getCurrentPlayChannel();
        // With no playing channel there is nothing to shift, so the overlay closes at once.
        if (curPlayChannel == null) {
            dismiss();
            return;
        }
        String epgId = curPlayChannel.getEpgId();
        // endTime is captured once and later serves as curTime for the date strip, so the strip
        // ends on today's date.
        long endTime = System.currentTimeMillis();
        long startTime = endTime - LivePresenter.getShiftInterval();
        programView.init(epgId, false, endTime, startTime, content -> handleProgramContent(endTime, startTime, content));
    }

    private void handleProgramContent(long endTime, long startTime, YhContent content) {
        // A null content means the program fetch failed. The over-limit toast is chosen only when
        // the two day-start values differ by more than 25920000 ms; either toast is followed by
        // dismissal.
        if (content == null) {
            long endMills = DateUtils.getStartMillsByTime(endTime);
            long startMills = DateUtils.getStartMillsByTime(startTime);
            if (endMills - startMills > 25920000L) {
                Toast.makeText(seekView.context, "当前播放已超限，请返回直播后重试!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(seekView.context, "节目单获取失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
            dismiss();
        } else {
            // startTime becomes selectTime, so the strip first selects the day on which the shift
            // window begins.
            dateView.init(endTime, startTime);
            seekView.init(false, content.getStartTime(), content.getEndTime(), startTime);
        }
    }

    private void onRootClick(View v) {
        dismiss();
    }

    private void realSeekTo(long startMills, long endMills) {
        // A seek always resumes playback, so the pause flag and overlay are cleared and the seek
        // bar shows the playing state.
        paused = false;
        pauseOverlay.setVisibility(GONE);
        listener.onSeek(startMills, endMills);
        seekView.changePlayState(paused);
    }

    @Override
    public void selectProgramDate(ProgramDate date, int action) {
        // Reloads the grid for the chosen day's yyyyMMdd string, passing on the action code from
        // DatePanel: 0 focus, 1 previous day, 2 next day.
        programView.refreshPrograms(date.getUseDateStr(), action);
    }

    @Override
    public void clickProgram(YhContent content) {
        long startMills = content.getStartTime();
        long endMills = content.getEndTime();
        // The seek bar shows the program's range positioned at its start before playback jumps
        // there.
        seekView.show(startMills, endMills, startMills);
        realSeekTo(startMills, endMills);
    }

    @Override
    public void seekTo(long startMills, long endMills) {
        // A seek from the seek bar also marks the grid's current selection as the playing program.
        programView.playCurSelectProgram();
        realSeekTo(startMills, endMills);
    }

    @Override
    public void getFocus(BasePanel view) {
        if (view instanceof DatePanel) {
            programView.loseFocus(false);
            seekView.loseFocus(false);
        } else if (view instanceof ProgramGridView) {
            dateView.loseFocus(true);
            seekView.loseFocus(false);
        } else if (view instanceof SeekBarController) {
            dateView.loseFocus(true);
            programView.loseFocus(true);
        }
    }

    @Override
    public void overstepProgramDate(int dir) {
        // Only code 3 leaves the date strip, handing focus to the program grid; other codes do
        // nothing.
        if (dir == 3) {
            programView.requestFocus();
        }
    }

    @Override
    public void selectProgram(YhContent content, long time) {
        long startMills = content.getStartTime();
        long endMills = content.getEndTime();
        seekView.show(startMills, endMills, time);
    }

    @Override
    public void overstepProgram(int dir) {
        if (dir == 1) {
            dateView.requestFocus();
        } else if (dir == 3) {
            seekView.requestFocus();
        } else if (dir == 0) {
            dateView.checkLast();
        } else if (dir == 2) {
            dateView.checkNext();
        }
    }

    @Override
    public void overstepSeek(int dir) {
        // Only code 1 leaves the seek bar, returning focus to the grid.
        if (dir == 1) {
            programView.requestFocus();
        }
    }

    @Override
    public void changePlayState() {
        paused = !paused;
        if (paused) {
            pauseOverlay.setVisibility(VISIBLE);
            listener.onPause();
        } else {
            pauseOverlay.setVisibility(GONE);
            listener.onResume();
        }
        seekView.changePlayState(paused);
    }

    @Override
    public void reset() {
        listener.onReset();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }
}
