/*
 * Contract the time-shift panels call back into. The host coordinates loading, date and programme
 * choice, seeking, and moving focus between panels.
 */
package com.qy.kktv.home.hk;

import com.qy.kktv.home.d.ProgramDate;
import com.qy.kktv.home.d.YhContent;

/**
 * Host of the time-shift panels (date strip, programme grid, seek bar): the panels report focus,
 * selections, border moves and play-state requests to it.
 */
public interface ControlHost {
    void showLoading();

    void hideLoading();

    /** action: 0 plain focus change, 1 previous day, 2 next day. */
    void selectProgramDate(ProgramDate date, int action);

    void clickProgram(YhContent content);

    /**
     * Start and end are in milliseconds, the same unit as YhContent's epoch times.
     */
    void seekTo(long startMills, long endMills);

    void getFocus(BasePanel view);

    /**
     * The overstep calls report that focus hit a panel's edge in direction dir, so the host can
     * move focus to a neighbouring panel.
     */
    void overstepProgramDate(int dir);

    void selectProgram(YhContent content, long time);

    void overstepProgram(int dir);

    void overstepSeek(int dir);

    void changePlayState();

    /** Restarts the auto-dismiss countdown. */
    void reset();
}
