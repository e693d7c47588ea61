/*
 * Shows a channel's program guide as two leanback grids: a strip of eight dates and the list of
 * programs for the chosen date. updateData decides the selected time and date, then asks
 * EpgManager2 for that day's programs. Its callback drops results that no longer match the current
 * channel and date, and passes the rest to refreshView, which picks the rows to show and the row
 * to select and posts them to the grids. Appointment broadcasts go through AppointReceiver and
 * appoint, and only the affected program rows are redrawn. initView must run before initData
 * because the adapters are attached to grids that initView looks up, and the receiver it registers
 * stays registered until unregisterReceiver is called.
 */
package com.qy.kktv.home.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.Presenter;

import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DateItem;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.ViewUtils2;
import com.qy.kktv.home.utils.StringUtils;
import com.qy.kktv.home.yh.AppointManager2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppointListener;
import unnamed.DateRowPresenter;
import unnamed.EpgManager2;
import unnamed.FocusListener;
import unnamed.ItemInteractionListener;
import unnamed.LivePresenter;
import unnamed.OverBoardListener;
import unnamed.ProgramRowAdapter;
import unnamed.ToastUtil;

/**
 * Both grids share one selection state (channel, selectedDate, selectedTime), and this panel is
 * registered as the focus, click and border listener of both adapters, so every grid event comes
 * back here.
 */
public class ChannelProgramView extends ChannelPanel implements AppointListener, ItemInteractionListener, FocusListener {

    private VerticalGridView programGrid;
    private VerticalGridView dateGrid;
    private ProgramRowAdapter programAdapter;
    private DateRowPresenter dateAdapter;
    private AppointReceiver appointReceiver;
    private IntentFilter actionFilter;
    private EpgChangeListener shiftListener;
    /**
     * The channel whose guide is shown. It is null before the first updateData and after reset,
     * and while it is null the next two-argument updateData recomputes the selected time and date.
     */
    private DataChannel channel;
    private LinearLayout noDataLayout;
    private Context context;
    /**
     * Compared with DateItem.mProgramDate in the date strip, so it must use the same format as
     * those items.
     */
    private String selectedDate;
    /**
     * Timestamp in milliseconds used to choose which program row is selected. When the user moves
     * to another date it is shifted by whole days, so the time of day stays the same.
     */
    private long selectedTime;
    /**
     * When the date strip was last built. Zero means it has not been built yet.
     */
    private long dateRefreshTime;
    private int listWidth;
    private TextView noDataText;
    /**
     * Receives overBoard(3, 0) when focus leaves the date grid in direction 0.
     */
    private OverBoardListener parentCallback;

    public ChannelProgramView(OverBoardListener itemListener) {
        parentCallback = itemListener;
    }

    /**
     * Reuses an existing adapter but binds the listeners again and attaches it to the grid on
     * every call, so programGrid must already have been found by initView.
     */
    private void checkProgramAdapter() {
        if (programAdapter == null) {
            programAdapter = new ProgramRowAdapter(context);
        }
        programAdapter.setOnItemViewFocusedListener(this);
        programAdapter.setOnItemViewTouchClickListener(this);
        programAdapter.setOnItemViewClickedListener(this);
        programAdapter.setOverstepBorderListener(this);
        programGrid.setAdapter(programAdapter);
    }

    /**
     * Same pattern as checkProgramAdapter, for the date grid. This one sets no touch-click
     * listener.
     */
    private void checkProgramDataAdapter() {
        if (dateAdapter == null) {
            dateAdapter = new DateRowPresenter(context);
        }
        dateAdapter.setOnItemViewFocusedListener(this);
        dateAdapter.setOnItemViewClickedListener(this);
        dateAdapter.setOverstepBorderListener(this);
        dateGrid.setAdapter(dateAdapter);
    }

    /**
     * Handles appointment result codes 0 to 7 from AppointReceiver. The first vararg is the
     * affected program and the second is the replaced program, which only code 4 uses. A missing
     * vararg stays null, refreshAppoint ignores null, and unknown codes do nothing.
     */
    public void appoint(int what, YhContent... contents) {
        YhContent yhContent = null;
        YhContent cancelContent = null;
        if (contents != null && contents.length > 0) {
            yhContent = contents[0];
        }
        if (contents != null && contents.length > 1) {
            cancelContent = contents[1];
        }
        switch (what) {

            case 0:
                onAppointSuccess(yhContent);
                break;
            case 1:
                onAppointFailed();
                break;
            case 2:
                onCancelAppointment(yhContent);
                break;

            case 3:
                onFinishAppointment(yhContent);
                break;
            case 4:
                onReplaceAppointSuccess(yhContent, cancelContent);
                break;
            case 5:
                onReplaceAppointFailed();
                break;
            case 6:
                onCancelAppointFailed();
                break;

            case 7:
                onAppointTimeOut(yhContent);
                break;
            default:
                break;
        }
    }

    @Override
    public View getParent() {
        return super.getParent();
    }

    private void onAppointFailed() {
        ToastUtil.show(R.string.param_appoint_failed);
    }

    private void onAppointSuccess(YhContent program) {
        ToastUtil.show(R.string.param_appoint_success);
        refreshAppoint(program);
    }

    /**
     * A timeout only shows a toast; no row is redrawn.
     */
    private void onAppointTimeOut(YhContent yhContent) {
        ToastUtil.show(R.string.timeout_appointment);
    }

    private void onCancelAppointFailed() {
        ToastUtil.show(R.string.param_cancel_failed);
    }

    private void onCancelAppointment(YhContent program) {
        ToastUtil.show(R.string.hint_cancel_appoint);
        refreshAppoint(program);
    }

    private void onFinishAppointment(YhContent program) {
        refreshAppoint(program);
    }

    private void onReplaceAppointFailed() {
        ToastUtil.show(R.string.appoint_replace_failed);
    }

    /**
     * Both rows are redrawn so the new appointment mark appears and the replaced one disappears.
     */
    private void onReplaceAppointSuccess(YhContent yhContent, YhContent cancelContent) {
        ToastUtil.show(R.string.hint_replace_appoint);
        refreshAppoint(yhContent);
        refreshAppoint(cancelContent);
    }

    /**
     * Scans the view holders the adapter currently returns and matches rows by hashCode instead of
     * identity, because the content comes from a broadcast extra and not from the adapter's list.
     * updateTitle is told whether the row is the grid's selected position and whether it has
     * focus, so its highlight state is kept.
     */
    private void refreshAppoint(YhContent content) {
        if (content == null) return;
        List<ItemBridgeAdapter.ViewHolder> viewHolders = programAdapter.getViewHolders();
        if (viewHolders != null && viewHolders.size() > 0) {
            for (ItemBridgeAdapter.ViewHolder viewHolder : viewHolders) {
                if (viewHolder == null) continue;
                YhContent yhContent = (YhContent) viewHolder.getItem();
                if (yhContent == null) continue;
                if (content.hashCode() == yhContent.hashCode()) {
                    programAdapter.updateTitle(viewHolder.getViewHolder(),
                            programGrid.getSelectedPosition() == viewHolder.getPosition(),
                            viewHolder.getViewHolder().view.hasFocus());
                }
            }
        }
    }

    /**
     * For a channel without playback support that has a program on air, only upcoming programs are
     * listed; in every other case the full day is listed. A null program leads to the no-data view
     * through update.
     */
    private void refreshView(Program program, boolean isRefreshDate) {
        List<YhContent> contents = null;
        if (program != null) {
            if (!channel.isSupportBack()) {
                if (program.getPlayingProgramContent() != null) {
                    contents = program.getWillPlayContents();
                } else {
                    contents = program.getContent();
                }
            } else {
                contents = program.getContent();
            }
        }

        // The cast requires this panel to be hosted in LiveMainActivity.
        long time = ((LiveMainActivity) context).getLivePresenter().getShiftPlayTime();

        long currentTime = System.currentTimeMillis();

        YhContent currentPlay = null;

        // A shift time of 0 means no timeshift, so the current time decides which program is
        // marked as playing.
        if (time == 0) {
            time = currentTime;
        }

        long selectTime = selectedTime;
        // Stays -1 only when there are no contents; otherwise it starts at 0, so a list that does
        // not contain selectedTime selects the first row.
        int selectPosition = -1;
        if (contents != null && contents.size() > 0) {
            selectPosition = 0;
            // The loop never breaks, so if time ranges overlap the last match wins. Ranges are
            // half-open: a program from 10:00 to 11:00 contains 10:30 but not 11:00.
            for (int i = 0; i < contents.size(); ++i) {
                YhContent content = contents.get(i);
                if (content != null) {
                    if (selectTime >= content.getStartTime() && selectTime < content.getEndTime()) {
                        selectPosition = i;
                    }

                    if (time >= content.getStartTime() && time < content.getEndTime()) {
                        currentPlay = content;
                    }
                }
            }
        }

        if (isRefreshDate) {
            updateProgramDate(selectedDate);
        }
        update(selectPosition, currentPlay, contents);
    }

    /**
     * The guard keeps a second call from registering another receiver. Registration is on the
     * application context, so it stays active until unregisterReceiver runs. The actions added
     * here must match the ones AppointReceiver checks.
     */
    private void registerReceiver() {
        if (appointReceiver != null) return;
        appointReceiver = new AppointReceiver();
        actionFilter = new IntentFilter();
        actionFilter.addAction("broadcast_cancel_success");
        actionFilter.addAction("broadcast_appoint_success");
        actionFilter.addAction("broadcast_appoint_failed");

        actionFilter.addAction("broadcast_cancel_appoint_failed");

        actionFilter.addAction("broadcast_replace_appoint_failed");
        actionFilter.addAction("broadcast_timeout_appoint_failed");
        actionFilter.addAction("broadcast_finish_appoint");
        actionFilter.addAction("broadcast_replace_success");

        KkApplication.get().registerReceiver(appointReceiver,  actionFilter);
    }

    /**
     * Toggles the appointment: a program that is already booked is cancelled, otherwise it is
     * booked. The result arrives later as a broadcast.
     */
    private void startAppoint(YhContent program, Context context) {
        if (program.isAppointment()) {
            AppointManager2.cancel(program, context);
        } else {
            AppointManager2.appoint(program, context);
        }
    }

    private void updateNoDataInfo(boolean hasPlayback) {
        if (hasPlayback) {
            noDataText.setText(R.string.program_no_data);
        } else {
            noDataText.setText(R.string.program_no_data_by_channel);
        }
    }

    // yyyyMMdd
    private void updateProgramDate(String date) {
        // The strip is rebuilt only if it was never built or DateUtils.getDay differs between now
        // and the last build. Otherwise the existing strip is kept and the date is just selected
        // again, asynchronously.
        if (dateRefreshTime > 0 && DateUtils.getDay(System.currentTimeMillis()) == DateUtils.getDay(dateRefreshTime)) {
            setSelectedProgramDate(date);
            return;
        }
        dateRefreshTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateRefreshTime);
        // Starting five days back and adding one day before each item gives today minus 4 through
        // today plus 3, so today is index 4. If no item matches date, the default index 5 selects
        // tomorrow.
        calendar.add(Calendar.DAY_OF_YEAR, -5);
        List<DateItem> items = new ArrayList<>();
        int index = 5;
        for (int i = 0; i < 8; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);

            DateItem item = new DateItem();
            item.mWeek = DateUtils.getDayOfWeek(calendar);
            item.mProgramDate = EpgManager2.formatProgramDate("yyyyMMdd", calendar.getTimeInMillis());
            item.mDate = EpgManager2.formatProgramDate("MM-dd", calendar.getTimeInMillis());
            // date must not be null here.
            if (date.equals(item.mProgramDate)) {
                index = i;
            }
            items.add(item);
        }
        updateDate(items, index);
    }

    /**
     * Returns the strip index whose mProgramDate equals programDate, or -1 when the value is blank
     * or not in the strip.
     */
    public int getProgramDatePosition(String programDate) {
        if (StringUtils.isBlank(programDate)) return -1;

        for (int i = 0; i < dateAdapter.getItemCount(); ++i) {
            DateItem dateItem = (DateItem) dateAdapter.getItem(i);
            if (dateItem == null) {
                continue;
            }
            if (programDate.equals(dateItem.mProgramDate)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removing the item animators makes notifyDataSetChanged redraw rows without change
     * animations.
     */
    @Override
    public void initData() {
        programGrid.setItemAnimator(null);
        dateGrid.setItemAnimator(null);
        checkProgramAdapter();
        checkProgramDataAdapter();
    }

    /**
     * Caches the grids and the no-data views from the given root, and registers the appointment
     * receiver.
     */
    @Override
    public void initView(View parent) {
        this.rootView = parent;
        context = parent.getContext();

        programGrid = findView(rootView, R.id.program_grid);
        dateGrid = findView(rootView, R.id.ll_data_list);

        noDataLayout = findView(rootView, R.id.ll_program_no_data);
        ImageView noDataImage = findView(rootView, R.id.iv_program_no_data);
        noDataText = findView(rootView, R.id.tv_program_no_data);

        // The dimension is truncated to whole pixels. requestFocus compares the root's width with
        // this value.
        listWidth = (int) rootView.getContext().getResources().getDimension(R.dimen.live_list_list_width);

        registerReceiver();
    }

    /**
     * Shifts selectedTime by the number of days between the old and new strip positions, keeping
     * the time of day. Example: 20:00 today at index 4, then index 2 is chosen, gives 20:00 two
     * days earlier (-2 × 86,400,000 ms). The product is int arithmetic; at most 7 days
     * (604,800,000) it fits. If the old date is not in the strip, the time is left unchanged.
     */
    public void onDateSelected(Object item, int position) {
        if (item == null) {
            return;
        }
        int day = getProgramDatePosition(selectedDate);
        long oldTime = selectedTime;

        if (day >= 0) {
            selectedTime = oldTime + (position - day) * 24 * 60 * 60 * 1000;
        }

        DateItem dateProgramItem = (DateItem) item;


        // Passing true only skips the early return for an unchanged date; whether the strip is
        // rebuilt is still decided inside updateData.
        updateData(channel, true, dateProgramItem.mProgramDate);
    }

    @Override
    public void onItemClicked(View itemView, int position, Presenter.ViewHolder holder, Object item) {
        if (item == null) {
            return;
        }

        if (item instanceof YhContent) {
            YhContent program = (YhContent) item;

            if (program == null) {
                return;
            }

            if (program.isPlaying()) {
                // 正在播放的节目
                if (shiftListener != null) {
                    shiftListener.onChangeChannel(channel);
                    return;
                }
            }
            if (program.getEndTime() < System.currentTimeMillis()
                    && shiftListener != null) {
                // 回看节目
                LivePresenter.setCurrentProgramContent(program);
                shiftListener.playShiftChannel(channel, program.getStartTime(), program.getEndTime());
            } else {
                startAppoint(program, context);
            }
        } else if (item instanceof DateItem) {
            ((DateRowPresenter.DateViewHolder) holder).view.setBackgroundResource(R.mipmap.program_highlight_icon);
            onDateSelected(item, position);
        }
    }

    @Override
    public void onItemFocusChanged(View view, Presenter.ViewHolder holder, Object item, int adapterPosition, boolean hasFocus) {
        if (hasFocus) {
            if (requestListener != null) {
                requestListener.itemSelect();
            }
        }

        if (holder instanceof DateRowPresenter.DateViewHolder) {
            if (hasFocus) {
                DateRowPresenter.DateViewHolder dateViewHolder = (DateRowPresenter.DateViewHolder) holder;
                dateViewHolder.view.setBackgroundResource(R.mipmap.program_highlight_icon);
                onDateSelected(item, adapterPosition);
            } else {
                ((DateRowPresenter.DateViewHolder) holder).view.setBackgroundResource(R.mipmap.program_highlight_out_icon);
            }
        } else if (holder instanceof ProgramRowAdapter.ProgramViewHolder) {
            if (hasFocus) {
                ProgramRowAdapter.ProgramViewHolder programViewHolder = (ProgramRowAdapter.ProgramViewHolder) holder;
                programViewHolder.view.setBackgroundResource(R.mipmap.program_highlight_icon);
            } else {
                ((ProgramRowAdapter.ProgramViewHolder) holder).view.setBackgroundResource(R.mipmap.program_highlight_out_icon);
            }
        }
    }

    @Override
    public boolean onOverstepBorder(View itemView, Presenter.ViewHolder holder, int direction) {
        boolean handled = false;
        if (holder instanceof DateRowPresenter.DateViewHolder) {
            if (direction == 2) {
                if (programGrid.getVisibility() == View.VISIBLE) {
                    programGrid.requestFocus();
                } else {
                    ViewUtils2.performDisableAnimation(programGrid, direction);
                }
            } else if (direction == 0) {
                if (parentCallback != null) {
                    parentCallback.overBoard(3, 0);
                    handled = true;
                }
            }
        } else if (holder instanceof ProgramRowAdapter.ProgramViewHolder) {
            if (direction == 0) {
                if (dateGrid.getVisibility() == View.VISIBLE) {
                    dateGrid.requestFocus();
                } else {
                    ViewUtils2.performDisableAnimation(dateGrid, direction);
                }
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean requestFocus(int keyCode) {
        if (rootView.getWidth() != listWidth && programGrid != null) {
            dateAdapter.notifyDataSetChanged();
        }

        if (dateAdapter != null && dateAdapter.getItemCount() > 0) {
            dateGrid.post(new Runnable() {
                @Override
                public void run() {
                    // Setting the selection to its own current value makes the grid apply it again
                    // before taking focus.
                    dateGrid.setSelectedPosition(dateGrid.getSelectedPosition());
                    dateGrid.requestFocus();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * The next two-argument updateData then treats any channel as new, recomputing the selected
     * time and date and rebuilding the strip.
     */
    public void reset() {
        channel = null;
    }

    public void setEpglistener(EpgChangeListener shiftListener) {
        this.shiftListener = shiftListener;
    }

    public void setParent(View parent) {
        this.rootView = parent;
    }

    private ProgramRequestListener requestListener;

    /**
     * Only itemSelect is called from this panel.
     */
    public void setProgramRequest(ProgramRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * Posted to the date grid's queue. If an item matches date, it is loaded through
     * onDateSelected and selected in the grid. If nothing matches, nothing happens. date must not
     * be null.
     */
    public void setSelectedProgramDate(final String date) {
        dateGrid.post(new Runnable() {
            @Override
            public void run() {
                dateAdapter.getViewHolders();
                if (dateAdapter.getViewHolders() != null) {
                    for (ItemBridgeAdapter.ViewHolder viewHolder : dateAdapter.getViewHolders()) {
                        if (viewHolder != null) {
                            viewHolder.getViewHolder();
                        }
                    }
                }

                for (int i = 0; i < dateAdapter.getItemCount(); i++) {
                    DateItem dateProgramItem = (DateItem) dateAdapter.getItem(i);
                    if (dateProgramItem != null && date.equals(dateProgramItem.mProgramDate)) {
                        onDateSelected(dateProgramItem, i);
                        dateGrid.setSelectedPosition(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Exceptions are swallowed, and the field is cleared only after a successful unregister. After
     * a failure, registerReceiver's guard still sees a receiver and does not register again.
     */
    public void unregisterReceiver() {
        if (appointReceiver != null) {
            try {
                KkApplication.get().unregisterReceiver(appointReceiver);
                appointReceiver = null;
            } catch (Exception exception) {
            }
        }
    }

    /**
     * With no contents, the grid is hidden and the channel-specific no-data text is shown.
     * Otherwise the adapter update is posted, so the data, selection and redraw happen together on
     * the UI queue.
     */
    public void update(final int selectPosition, final YhContent playProgram, final List<YhContent> contents) {
        if (contents == null || contents.size() <= 0) {
            programGrid.setVisibility(View.GONE);
            updateNoDataInfo(false);
            noDataLayout.setVisibility(View.VISIBLE);
            return;
        }
        programGrid.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        programGrid.post(new Runnable() {
            @Override
            public void run() {
                if (programAdapter == null) return;
                programAdapter.setCurChannel(channel);
                programAdapter.setCurrentPlay(playProgram);
                // The data is set before the selection so that selectPosition indexes the new
                // list.
                programAdapter.setData(contents);
                programGrid.setSelectedPosition(selectPosition);
                programAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Uses the channel's kept selection; only a channel change recomputes it.
     */
    public void updateData(DataChannel channel) {
        updateData(channel, false);
    }

    /**
     * Posted through programGrid, but it fills the date adapter and selects selectedIndex in the
     * date grid. A null list is ignored.
     */
    public void updateDate(final List<DateItem> dates, final int selectedIndex) {
        if (dates == null) return;
        programGrid.post(new Runnable() {
            @Override
            public void run() {
                dateAdapter.setData(dates);
                dateGrid.setSelectedPosition(selectedIndex);
            }
        });
    }

    @Override
    protected int getShownWidth() {
        return listWidth;
    }

    /**
     * The selected time and date are recomputed only when the channel differs from the current one
     * by EPG id, or when there is no current channel or EPG id. If the player is timeshifting on a
     * channel with the same EPG id, the shift time is selected; otherwise the current time is. The
     * same channel keeps its earlier selection.
     */
    public void updateData(final DataChannel newChannel, boolean isRefreshDate) {
        if (newChannel == null) {
            return;
        }
        LivePresenter livePresenter = ((LiveMainActivity) context).getLivePresenter();
        if (channel == null || StringUtils.isBlank(channel.getEpgId()) || !channel.getEpgId().equals(newChannel.getEpgId())) {
            if (livePresenter.getShiftPlayTime() > 0 && livePresenter.getCurrentChannel() != null
                    && !StringUtils.isBlank(livePresenter.getCurrentChannel().getEpgId())
                    && livePresenter.getCurrentChannel().getEpgId().equals(newChannel.getEpgId())) {
                selectedTime = livePresenter.getShiftPlayTime();
                selectedDate = EpgManager2.formatProgramDate(selectedTime);
            } else {
                selectedTime = System.currentTimeMillis();
                selectedDate = EpgManager2.formatProgramDate(System.currentTimeMillis());
            }
        }
        updateData(newChannel, isRefreshDate, selectedDate);
    }

    /**
     * Unless the caller forces a refresh, a request for the same EPG id and the same date returns
     * early. refreshDate is true only when the channel changes.
     */
    public void updateData(final DataChannel newChannel, boolean isRefreshDate, final String date) {
        if (newChannel == null) {
            return;
        }

        if (!isRefreshDate) {
            if (newChannel != null && channel != null
                    && !StringUtils.isBlank(channel.getEpgId())
                    && channel.getEpgId().equals(newChannel.getEpgId())
                    && !TextUtils.isEmpty(date) && date.equals(selectedDate)) {
                return;
            }
        }
        boolean refreshDate = channel == null || StringUtils.isBlank(channel.getEpgId())
                || !channel.getEpgId().equals(newChannel.getEpgId());

        selectedDate = date;
        channel = newChannel;

        if (newChannel != null) {
            // These two channel numbers never load programs and go straight to the no-data view.
            if (newChannel.getChannelNum() == -100 || newChannel.getChannelNum() == -101) {
                refreshView(null, refreshDate);
                return;
            }

            // Without playback support, a date that DateUtils.getLongDate places more than 24
            // hours before now shows no data and is not loaded.
            if (!newChannel.isSupportBack()) {
                long time = DateUtils.getLongDate(selectedDate);
                if (time < System.currentTimeMillis() && System.currentTimeMillis() - time > 24 * 60 * 60 * 1000) {
                    refreshView(null, refreshDate);
                    return;
                }
            }

            // Checked before loading: true when the cache has no entry for this channel and date,
            // so a non-null result in the callback comes from a new load and triggers a rebuild of
            // the date strip.
            boolean loadNet = EpgManager2.getInstance().getProgram(newChannel.getEpgId(), date) == null;

            EpgManager2.getInstance().loadProgramByChannelId(context, newChannel.getEpgId(), date,
                    new EpgManager2.ProgramCallback() {

                        @Override
                        public void onFinish(Program program) {
                            // Loads can finish after the user has moved on, so a result is dropped
                            // unless the channel and the selected date are still the ones it was
                            // requested for.
                            if (channel == null || TextUtils.isEmpty(channel.getEpgId())
                                    || !channel.getEpgId().equals(newChannel.getEpgId())
                                    || !date.equals(selectedDate)) {
                                return;
                            }
                            boolean refreshData = false;

                            if (program != null && loadNet) { // 回放数据网络请求，刷新日期
                                refreshData = true;
                            }
                            refreshView(program, refreshDate || refreshData);
                        }
                    });
        }
    }

    /**
     * Paired with getShownWidth, which returns listWidth.
     */
    @Override
    protected int getHiddenWidth() {
        return 0;
    }

    /**
     * Maps each registered action to an appoint code. Success, cancel, finish and timeout read the
     * program from "param_program", replace also reads "param_replaced_program", and failures
     * carry no program. Registered without a handler, it runs on the main thread, so it can touch
     * the views directly.
     */
    private class AppointReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("broadcast_appoint_success".equals(intent.getAction())) {
                    YhContent program = intent.getParcelableExtra("param_program");
                    appoint(0, program);
                } else if ("broadcast_appoint_failed".equals(intent.getAction())) {
                    appoint(1);
                } else if ("broadcast_cancel_success".equals(intent.getAction())) {
                    YhContent program = intent.getParcelableExtra("param_program");
                    appoint(2, program);
                } else if ("broadcast_finish_appoint".equals(intent.getAction())) {
                    YhContent program = intent.getParcelableExtra("param_program");
                    appoint(3, program);
                } else if ("broadcast_replace_success".equals(intent.getAction())) {
                    YhContent program = intent.getParcelableExtra("param_program");
                    YhContent oldProgram = intent.getParcelableExtra("param_replaced_program");
                    appoint(4, program, oldProgram);
                } else if ("broadcast_replace_appoint_failed".equals(intent.getAction())) {
                    appoint(5);
                } else if ("broadcast_cancel_appoint_failed".equals(intent.getAction())) {
                    appoint(6);
                } else if ("broadcast_timeout_appoint_failed".equals(intent.getAction())) {
                    YhContent program = intent.getParcelableExtra("param_program");
                    appoint(7, program);
                }
            }
        }
    }

    public interface ProgramRequestListener {
        /**
         * Called each time a date or program row gains focus.
         */
        void itemSelect();

        void channelRequestFocus();
    }
}
