/*
 * Shows one channel's program guide for a day as a horizontal leanback row and reports focus,
 * clicks, edge moves and key activity to the host callback held by BasePanel. init and
 * refreshPrograms load that day through EpgManager2. On the result they keep programs up to the
 * current time, or all of them if future programs are allowed, and find the program covering the
 * playing time and the one covering the wall clock, then hand both positions to the
 * TimelineRowPresenter. currentDate is shared state: each load records its date, and a result for
 * a date that is no longer current is dropped, so a slow earlier request cannot overwrite a newer
 * day.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.hk.BasePanel;
import com.qy.kktv.home.hk.ControlHost;
import com.qy.kktv.home.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.EpgManager2;
import unnamed.LivePresenter;
import unnamed.TimelineRowPresenter;

public class ProgramGridView extends BasePanel {
    private HorizontalGridView programGrid;
    private TimelineRowPresenter programAdapter;
    private String channelId;
    /**
     * Time of the last accepted key-down, used to throttle repeated keys.
     */
    private long lastKeyTime;
    private boolean allowFutureProgram;
    /**
     * Date of the most recent load, as yyyyMMdd, used to drop stale results.
     */
    private String currentDate;

    public interface ProgramCallback {
        void result(YhContent curContent);
    }

    public ProgramGridView(Context context, ControlHost controlHost, View view) {
        super(context, controlHost, view);
    }

    /**
     * The interval is half-open: for start 1000 and end 2000, 1000 matches and 2000 does not, so
     * two back-to-back programs never both match the same instant.
     */
    private boolean isBingo(long startTime, long endTime, long current) {
        return current >= startTime && current < endTime;
    }

    @Override
    protected void initListeners() {
        programAdapter.setOnItemViewClickedListener((v, position, holder, item) ->
                onItemClicked(v, position, holder, item));
        programAdapter.setOnItemViewFocusedListener((v, holder, item, position, hasFocus) ->
                onItemFocusChanged(v, holder, item, position, hasFocus));
        programAdapter.setOverstepBorderListener((v, holder, borderPosition) ->
                onOverstepBorder(v, holder, borderPosition));
        programAdapter.setItemKeyListener((v, position, keyEvent, keyCode, holder, item) ->
                onItemKey(v, position, keyEvent, keyCode, holder, item));
        programGrid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change counts as activity and calls callback.reset.
                callback.reset();
            }
        });
    }

    private void onItemFocusChanged(View v, androidx.leanback.widget.Presenter.ViewHolder holder, Object item,
            int position, boolean hasFocus) {
        // The presenter hears both focus gain and focus loss; only a gain goes on to claim panel
        // focus and select the program.
        programAdapter.onFocusChange(holder, hasFocus, position);
        if (!hasFocus) {
            return;
        }
        callback.reset();
        callback.getFocus(this);
        if (item instanceof YhContent) {
            selectProgram((YhContent) item);
        }
    }

    private long getCurPlayingTime() {
        long curTime = System.currentTimeMillis();
        long shiftInterval = LivePresenter.getShiftInterval();
        // With a shift of 600000 ms at 10:00:00, the playing time is 09:50:00; a shift of 0 means
        // live, so the wall clock is returned.
        return shiftInterval == 0 ? curTime : curTime - shiftInterval;
    }

    private void onItemClicked(View v, int position, androidx.leanback.widget.Presenter.ViewHolder holder,
            Object item) {
        callback.reset();
        // 如果点击的是正在播放节目
        if (position == programAdapter.getCurPlayingPosition()) {
            callback.changePlayState();
        } else if (item instanceof YhContent) {
            callback.clickProgram((YhContent) item);
            programAdapter.setCurPlayingPosition(position);
        }
    }

    private boolean onItemKey(View v, int position, KeyEvent keyEvent, int keyCode,
            androidx.leanback.widget.Presenter.ViewHolder holder, Object item) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            long curTime = System.currentTimeMillis();
            // Key-downs within 300 ms of the last accepted one are consumed so they move nothing.
            // With the last at 1000 ms, a press at 1200 is dropped and one at 1400 is accepted.
            // Key-ups always pass.
            if (curTime - lastKeyTime > 300) {
                lastKeyTime = curTime;
            } else {
                return true;
            }
        }
        return false;
    }

    private void selectProgram(YhContent program) {
        long startTime = program.getStartTime();
        long endTime = program.getEndTime();
        long playTime = getCurPlayingTime();
        // If the program covers the playing time, playback is reported from that point; otherwise
        // it is reported from the program's start.
        if (isBingo(startTime, endTime, playTime)) {
            callback.selectProgram(program, playTime);
        } else {
            callback.selectProgram(program, startTime);
        }
    }

    private boolean onOverstepBorder(View v, androidx.leanback.widget.Presenter.ViewHolder holder,
            int direction) {
        callback.reset();
        callback.overstepProgram(direction);
        // Always consumes the move, so focus does not leave the row by itself.
        return true;
    }

    /**
     * curTime marks the live position and playTime the playing one; the guide date is taken from
     * playTime. The callback parameter receives the playing program or null, while this.callback
     * is the host that shows the loading state.
     */
    public void init(String channelId, boolean allowFutureProgram, long curTime, long playTime, ProgramCallback callback) {
        this.channelId = channelId;
        this.allowFutureProgram = allowFutureProgram;
        String date = this.currentDate = DateUtils.getDateStr(playTime, "yyyyMMdd");
        this.callback.showLoading();
        EpgManager2.ProgramCallback programCallback = new EpgManager2.ProgramCallback() {
            @Override
            public void onFinish(Program data) {
                // Posted to the grid so the adapter and focus changes run on the UI thread.
                programGrid.post(() -> handleProgramResult(data, date, callback, curTime, playTime));
            }

            private void handleProgramResult(Program data, String date, ProgramCallback callback, long curTime, long playTime) {
                // Null data (no guide) is reported as no result, so the overlay tells it and closes.
                if (data == null) {
                    callback.result(null);
                    return;
                }
                List<YhContent> programs = data.getContent();
                // Checked after the null case, so a null result is reported even if the date has
                // changed since.
                if (!date.equals(currentDate)) {
                    return;
                }
                ProgramGridView.this.callback.hideLoading();
                if (programs == null) {
                    callback.result(null);
                    return;
                }
                List<Object> list = new ArrayList<>(programs.size());
                YhContent playingProgram = null;
                YhContent curProgram = null;
                long startTime;
                long endTime;
                int playingIndex, curProgramIndex;
                for (YhContent program : programs) {
                    startTime = program.getStartTime();
                    // Stops at the first program that starts after curTime, so entries are
                    // expected in start-time order; later ones are not scanned.
                    if (curTime < startTime && !allowFutureProgram) {
                        break;
                    }
                    endTime = program.getEndTime();
                    if (isBingo(startTime, endTime, playTime)) {
                        // If several programs match, the last one in the list wins.
                        playingProgram = program;
                    }
                    if (isBingo(startTime, endTime, curTime)) {
                        curProgram = program;
                    }
                    list.add(program);
                }

                if (list.isEmpty()) {
                    callback.result(null);
                    return;
                }

                // A guide that has programs but none covering the playing time is still reported
                // as no result.
                if (playingProgram == null) {
                    callback.result(null);
                    return;
                }

                playingIndex = list.indexOf(playingProgram);
                // curProgram is missing, giving -1, when the wall clock falls outside every kept
                // program, for example on an earlier day's guide.
                curProgramIndex = curProgram == null ? -1 : list.indexOf(curProgram);
                programAdapter.init(allowFutureProgram, playingIndex, curProgramIndex);
                programAdapter.setData(list);
                programGrid.setSelectedPosition(playingIndex);
                callback.result(playingProgram);
                // Focus is requested on a later frame, after setData and setSelectedPosition have
                // taken effect.
                programGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        programGrid.requestFocus();
                    }
                });
            }
        };
        EpgManager2.getInstance().loadProgramByChannelId(context, channelId, currentDate, programCallback);
    }

    public void loseFocus(boolean forDirectPlay) {
        programAdapter.parentLoseFocus(programAdapter.getViewHolder(programGrid.getSelectedPosition()), forDirectPlay);
    }

    public void playCurSelectProgram() {
        programAdapter.setCurPlayingPosition(programGrid.getSelectedPosition());
    }

    /**
     * A request for the date already shown does nothing. After loading, keyCode 1 selects the last
     * program and 2 the first, both taking focus; any other value selects the first without taking
     * focus.
     */
    public void refreshPrograms(String date, int keyCode) {
        if (date.equals(currentDate)) {
            return;
        }
        currentDate = date;
        callback.showLoading();
        EpgManager2.ProgramCallback programCallback = new EpgManager2.ProgramCallback() {
            @Override
            public void onFinish(Program data) {
                if (data == null) {
                    // A null result only clears the loading state when it belongs to the current
                    // date.
                    if (date.equals(currentDate)) callback.hideLoading();
                    return;
                }
                List<YhContent> programs = data.getContent();
                if (!date.equals(currentDate)) {
                    return;
                }
                callback.hideLoading();
                if (programs == null) {
                    Toast.makeText(context, "节目单获取失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Object> list = new ArrayList<>(programs.size());
                long startTime;
                long endTime;
                // Times are read when the result arrives, not when the request was made.
                long curTime = System.currentTimeMillis();
                long playTime = getCurPlayingTime();
                YhContent playingProgram = null;
                YhContent curProgram = null;
                int playingIndex, curProgramIndex;
                for (YhContent program : programs) {
                    startTime = program.getStartTime();
                    if (curTime < startTime && !allowFutureProgram) {
                        break;
                    }
                    endTime = program.getEndTime();
                    if (isBingo(startTime, endTime, playTime)) {
                        playingProgram = program;
                    }
                    if (isBingo(startTime, endTime, curTime)) {
                        curProgram = program;
                    }
                    list.add(program);
                }
                if (list.isEmpty()) {
                    Toast.makeText(context, "节目单获取失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Unlike init, a day with no program at the playing time is still shown, with the
                // playing position set to -1.
                playingIndex = playingProgram == null ? -1 : list.indexOf(playingProgram);
                curProgramIndex = curProgram == null ? -1 : list.indexOf(curProgram);
                programAdapter.setCurPlayingPosition(playingIndex);
                programAdapter.setCurLivingPosition(curProgramIndex);
                programAdapter.clearSelection();
                programAdapter.setData(list);
                switch (keyCode) {
                    case 1:
                        programGrid.setSelectedPosition(list.size() - 1);
                        selectProgram((YhContent) list.get(list.size() - 1));
                        requestFocus();
                        break;
                    case 2:
                        programGrid.setSelectedPosition(0);
                        selectProgram((YhContent) list.get(0));
                        requestFocus();
                        break;
                    default:
                        programGrid.setSelectedPosition(0);
                        selectProgram((YhContent) list.get(0));
                        break;
                }

            }
        };
        EpgManager2.getInstance().loadProgramByChannelId(context, channelId, date, programCallback);
    }

    public void requestFocus() {
        // Focus is only taken when the panel is shown and the grid has laid out items.
        if (isShow() && programGrid.getChildCount() > 0) {
            programGrid.requestFocus();
            programGrid.requestFocusFromTouch();
            callback.getFocus(this);
        }
    }


    @Override
    protected void initViews() {
        programGrid = view.findViewById(R.id.program_horizontal_list);
        // A negative horizontal margin pulls neighbouring items together by that gap.
        programGrid.setHorizontalMargin(-(int) context.getResources().getDimension(R.dimen.kk_gap_10));
        programAdapter = new TimelineRowPresenter(context);
        programGrid.setAdapter(programAdapter);
    }
}
