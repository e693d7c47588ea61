/*
 * Drives the settings menu's VerticalGridView. updateData installs the adapter and listeners, then
 * posts the first confirmed selection so it runs after the grid takes the adapter. Focus changes
 * go through onItemFocusChanged, which reports each new position once and recolors rows, and
 * clicks go through onItemClicked. D-pad down on the last row is swallowed, and requestFocus posts
 * its selection so it runs after pending layout.
 */
package com.qy.kktv.home.settings;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.view.BaseFramlayout;
import com.qy.kktv.home.view.BaseLayer;
import com.qy.kktv.home.view.ItemFocusListener;

import unnamed.SettingMenuAdapter;

/**
 * Leanback grid menu. It reports focus moves with confirmed false, and clicks and the first
 * selection after data load with confirmed true.
 */
public class SettingsMenuView extends BaseLayer implements ItemFocusListener {

    private VerticalGridView gridView;
    private MenuSelectListener menuSelectListener;
    private SettingMenuAdapter adapter;
    private int itemCount;
    /**
     * The last position that gained focus. isDownAtLastItem reads it to spot the bottom row.
     */
    private int focusedPosition;
    /**
     * Reset to -1 by updateData, so the first focus after a reload is always reported.
     */
    private int lastSelectedPosition = -1;
    /**
     * Only ever cleared, never set again, so only the first data load fires the initial confirmed
     * selection.
     */
    private boolean initialSelectPending = true;
    private boolean dataLoaded = false;

    public SettingsMenuView(BaseFramlayout baseFramlayout) {
        super(baseFramlayout);
    }

    private void focusPosition(int position) {
        gridView.setSelectedPosition(position);
        gridView.requestFocus();
    }

    private void selectInitialItem() {
        // Focus is requested on every call, while the flag decides whether the listener fires.
        gridView.requestFocus();
        if (initialSelectPending) {
            if (menuSelectListener != null) {
                menuSelectListener.itemSelect(gridView.getSelectedPosition(), true);
            }
            initialSelectPending = false;
        }
    }

    /**
     * Returning true consumes the key, keeping focus inside the grid. For example, with 15 items
     * the key is swallowed only at position 14.
     */
    private boolean isDownAtLastItem(KeyEvent keyEvent) {
        return keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN && adapter != null && focusedPosition == adapter.getItemCount() - 1;
    }

    private void onItemClicked(RecyclerView.ViewHolder viewHolder, View view, int position) {
        // The selection moves first, so the listener and later focus coloring see the clicked row
        // as selected.
        gridView.setSelectedPosition(position);

        if (menuSelectListener != null) {
            menuSelectListener.itemSelect(position, true);
        }

        if (adapter != null) {
            // The last holder is recolored before the clicked one, so if both are the same row the
            // clicked coloring wins.
            if (adapter.getLastHolder() != null) {
                adapter.updateColor(adapter.getLastHolder(), true, true);
            }
            adapter.updateColor(viewHolder, true, false);
        }
    }


    @Override
    public View getParent() {
        return super.getParent();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View view) {
        gridView = (VerticalGridView) findView(view, R.id.left_list);
        parent = (ViewGroup) view.getParent();

        gridView.setOnKeyInterceptListener(keyEvent -> isDownAtLastItem(keyEvent));
    }

    @Override
    protected int getHideWidth() {
        return itemCount;
    }

    @Override
    protected int getShowWidth() {
        return itemCount;
    }

    @Override
    public void onItemFocusChanged(View view, RecyclerView.ViewHolder viewHolder, int position, boolean hasFocus) {
        if (hasFocus) {
            // With no view the event is dropped, and focusedPosition and lastSelectedPosition stay
            // as they were.
            if (view == null) {
                return;
            }
            focusedPosition = position;
            if (menuSelectListener != null) {
                // Example: focus moving from 2 to 3 reports 3 once. Losing focus and regaining it
                // on 3 reports nothing, since lastSelectedPosition is still 3.
                if (lastSelectedPosition != position) {
                    menuSelectListener.itemSelect(position, false);
                }
            }
            // The adapter is non-null here, since this listener is registered only in updateData
            // after the adapter exists.
            adapter.updateColor(viewHolder, true, true);
            lastSelectedPosition = position;
        } else {
            // A row losing focus is colored by whether it is still the grid's selected position.
            adapter.updateColor(viewHolder, position == gridView.getSelectedPosition(), false);
        }
    }

    public void refreshData(String text) {
        // Does nothing until the adapter has bound its first row.
        if (adapter == null || adapter.getFirstHolder() == null) {
            return;
        }
        adapter.refreshFirst(adapter.getFirstHolder(), text);
    }

    @Override
    public boolean requestFocus(int position) {
        if (gridView == null || gridView.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Returns true once the selection is posted, before it has actually run.
        gridView.post(() -> focusPosition(position));
        return true;
    }

    public void setMenuSelectItem(MenuSelectListener menuSelectListener) {
        this.menuSelectListener = menuSelectListener;
    }

    public void setParent(View view) {
        parent = view;
    }

    /**
     * sourceSelectIndex is the current source index and sourceCount the source count. The adapter
     * is reused, but it and its listeners are set again on every call.
     */
    public void updateData(Context context, int sourceSelectIndex, int sourceCount) {
        lastSelectedPosition = -1;

        if (adapter == null) {
            adapter = new SettingMenuAdapter(context);
        }

        adapter.setData(sourceSelectIndex, sourceCount);

        dataLoaded = true;
        adapter.setBoxUser(true);
        gridView.setAdapter(adapter);
        adapter.setOnItemViewFocusedListener(this);

        adapter.setOnItemClickListener((viewHolder, view, position) -> SettingsMenuView.this.onItemClicked(viewHolder, view, position));

        // Posted so the initial selection runs after the grid has taken the new adapter.
        gridView.post(() -> selectInitialItem());
    }

    public interface MenuSelectListener {
        void feedRequest();

        void itemSelect(int position, boolean confirmed);
    }
}
