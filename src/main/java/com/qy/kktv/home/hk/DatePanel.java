/*
 * Shows a horizontal strip of seven days, ending on the day of curTime, through DateAdapter. init
 * builds the days and picks the starting selection. Focus and key events become ControlHost calls:
 * focusing a date resets and then selects it with action 0. checkLast and checkNext step one day
 * with actions 1 and 2, and crossing the strip's border passes the direction code to the host.
 */
package com.qy.kktv.home.hk;

import android.content.Context;
import android.view.View;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import com.qy.kktv.R;
import com.qy.kktv.home.d.ProgramDate;
import com.qy.kktv.home.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePanel extends BasePanel {
    /**
     * Only init fills this list, appending seven entries; nothing in this class clears it.
     */
    private final List<ProgramDate> dates = new ArrayList<>(10);
    private HorizontalGridView gridView;
    private DateAdapter adapter;

    public DatePanel(Context context, ControlHost device, View view) {
        super(context, device, view);
    }

    @Override
    protected void initViews() {
        gridView = view.findViewById(R.id.hgv_hk_date);
        int margin = (int) context.getResources().getDimension(R.dimen.yh_dp_3);
        gridView.setHorizontalMargin(margin);
        adapter = new DateAdapter(context);
        gridView.setAdapter(adapter);
    }

    /**
     * Counts whole days from the start of the day six days before curTime to the start of
     * selectTime's day. For example, curTime on the 10th and selectTime on the 8th gives the 4th
     * to the 8th, which is 4 days, so index 4.
     */
    private int calcSelection(long curTime, long selectTime) {
        long curStartMills = DateUtils.getStartMillsByTime(curTime - 6 * 24 * 60 * 60 * 1000);
        long selectStartMills = DateUtils.getStartMillsByTime(selectTime);
        long diff = selectStartMills - curStartMills;
        return (int) (diff / (24 * 60 * 60 * 1000));
    }

    public void init(long curTime, long selectTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curTime);
        // Walking back six calendar days puts index 0 six days earlier and index 6 on curTime's
        // day.
        calendar.add(Calendar.DATE, -6);
        
        for (int i = 0; i < 7; i++) {
            long millisecond = calendar.getTimeInMillis();
            String weekStr = DateUtils.getGivingTimeWeekStr(millisecond);
            String dateStr = DateUtils.getDateStr(millisecond, "MM-dd");
            // The MM-dd string is for display; the yyyyMMdd string is what HkView passes to the
            // program grid.
            String useDateStr = DateUtils.getDateStr(millisecond, "yyyyMMdd");
            dates.add(new ProgramDate(weekStr, dateStr, useDateStr));
            calendar.add(Calendar.DATE, 1);
        }
        
        int position = calcSelection(curTime, selectTime);
        // Offsets outside 0..6, meaning selectTime before the window or after curTime's day, fall
        // back to the oldest day.
        position = (position >= 0 && position <= 6) ? position : 0;
        
        // Set before setData so the crumb color and drawables exist when the items bind.
        adapter.setSelectedIndex(position);
        adapter.setData(dates);
        gridView.setSelectedPosition(position);
    }
    
    public void loseFocus(boolean lose) {
        // True paints the current cell as crumb and false as normal; HkView passes true when the
        // grid or seek bar takes focus.
        adapter.updateSelection(gridView.getSelectedPosition(), lose);
    }
    
    public void requestFocus() {
        // Skipped while hidden or before any child view is laid out. getFocus lets the host
        // restyle the other panels.
        if (isShow() && gridView.getChildCount() > 0) {
            gridView.requestFocus();
            gridView.requestFocusFromTouch();
            callback.getFocus(this);
        }
    }
    
    public void checkLast() {
        int position = gridView.getSelectedPosition();
        // Index 0 is the oldest day, so there is nothing earlier to step to.
        if (position == 0) return;
        
        int newPosition = position - 1;
        Object item = adapter.getItem(newPosition);
        if (item instanceof ProgramDate) {
            gridView.setSelectedPosition(newPosition);
            callback.selectProgramDate((ProgramDate) item, 1);
        }
    }
    
    public void checkNext() {
        int position = gridView.getSelectedPosition();
        // The bound is the count of attached child views rather than the list size; with all seven
        // cells laid out, it stops at index 6.
        if (position == gridView.getChildCount() - 1) return;
        
        int newPosition = position + 1;
        Object item = adapter.getItem(newPosition);
        if (item instanceof ProgramDate) {
            gridView.setSelectedPosition(newPosition);
            callback.selectProgramDate((ProgramDate) item, 2);
        }
    }

    @Override
    protected void initListeners() {
        adapter.setOnItemViewFocusedListener(this::onItemFocused);
        adapter.setOverstepBorderListener(this::onItemOverstep);
    }
    
    private void onItemFocused(View parent, Presenter.ViewHolder viewHolder, Object item, int position, boolean focus) {
        adapter.onFocusChange(viewHolder, focus, position);
        if (focus) {
            // reset reaches the listener's onReset, which in the dialog restarts the auto-dismiss
            // timer.
            callback.reset();
            if (item instanceof ProgramDate) {
                callback.selectProgramDate((ProgramDate) item, 0);
            }
        }
    }
    
    private boolean onItemOverstep(View parent, Presenter.ViewHolder viewHolder, int direction) {
        callback.reset();
        callback.overstepProgramDate(direction);
        // Returning true consumes the border crossing. The host alone decides what each direction
        // code does.
        return true;
    }
}
