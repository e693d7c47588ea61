/*
 * A panel listing regions from AreaManager in a vertical grid, with an empty placeholder when
 * there are none. updateRegion decides which region to select, matching by code or falling back to
 * the first, and update binds the list, the selection and visibility. Focus moves and clicks
 * forward the item to RegionListener.selectedItem with the value 4. Key moves past the grid's edge
 * are offered to regionListener.overstepBorder first and otherwise play a ViewUtils2 disable
 * animation. initView and initData must run before update, and regionListener must be set first
 * because most callbacks use it without a null check.
 */
package com.qy.kktv.home.channel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.Presenter;

import com.qy.kktv.home.R;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.utils.ViewUtils2;

import java.util.List;

import unnamed.AppointListener;
import unnamed.AreaManager;
import unnamed.FocusListener;
import unnamed.ItemInteractionListener;
import unnamed.RegionAdapter;

public class RegionChannelView extends ChannelPanel implements OnChildSelectedListener,
        ItemInteractionListener, AppointListener, FocusListener {

    private VerticalGridView gridView;
    private RegionAdapter adapter;
    //最后一个焦点position
    private int lastFocusedIndex;
    //预期宽度
    private int expectedWidth;
    private RelativeLayout emptyView;
    private RegionListener regionListener;
    private AreaEntity selectedRegion;
    //是否处于顶部边界
    private boolean atTopBorder = false;

    /**
     * The adapter and its four listeners are created once; later calls change nothing.
     */
    private void checkAdapter() {
        if (adapter == null) {
            adapter = new RegionAdapter(rootView.getContext());
            adapter.setOnItemViewFocusedListener(this);
            adapter.setOnItemViewTouchClickListener(this);
            adapter.setOnItemViewClickedListener(this);
            adapter.setOverstepBorderListener(this);
        }
    }

    @Override
    public void hide(boolean withAnimation) {
        super.hide(withAnimation);
    }

    @Override
    public void initData() {
        gridView.setItemAnimator(null);
        gridView.setOnChildSelectedListener(this);
        checkAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    public void initView(View rootView) {
        this.rootView = rootView;
        gridView = findView(rootView, R.id.vgv_region);
        emptyView = findView(rootView, R.id.rl_empty);
        ImageView importUrlImg = findView(rootView, R.id.iv_import_url);
        expectedWidth = (int) rootView.getResources().getDimension(R.dimen.region_channel_view_width);
    }

    /**
     * Refreshes the title styling when the selection moves without focus, for example after update
     * sets it; the selected flag follows regionListener.isChannelVisible().
     */
    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        if (!view.hasFocus()) {
            adapter.updateTitle(adapter.getViewHolder(position), regionListener.isChannelVisible(),false);
        }
    }

    /**
     * Each click notifies the listener, even when the same item is clicked again; the styling swap
     * happens only when the adapter has a last holder.
     */
    @Override
    public void onItemClicked(View view, int position, Presenter.ViewHolder viewHolder, Object item) {
        regionListener.selectedItem(item, position, 4);
        if (adapter.getLastHolder() != null) {
            adapter.updateTitle(adapter.getLastHolder(), false, false);
            adapter.updateTitle(viewHolder, true, true);
        }
    }

    @Override
    public void onItemFocusChanged(View view, Presenter.ViewHolder viewHolder, Object item,
                                   int position, boolean hasFocus) {
        if (hasFocus) {
            if (item == null || viewHolder == null) {
                return;
            }
            // update stores its select position here, so focus landing on the preselected item
            // does not notify. After update(2, data), focusing 2 is silent and moving to 3 sends
            // selectedItem(item, 3, 4).
            if (lastFocusedIndex != position) {
                //选中区域通知驱动
                regionListener.selectedItem(item, position, 4);
            }
            adapter.updateTitle(viewHolder, true, true);
            lastFocusedIndex = position;
        } else {
            // After a border crossing with direction 0 the item is drawn unselected; otherwise it
            // stays selected if it is the grid's selected position.
            if (atTopBorder) {
                adapter.updateTitle(viewHolder, false, false);
            } else {
                adapter.updateTitle(viewHolder, position == gridView.getSelectedPosition(), false);
            }
        }
    }

    @Override
    public boolean onOverstepBorder(View view, Presenter.ViewHolder viewHolder, int direction) {
        if (regionListener.overstepBorder(direction, 4)) {
            return true;
        } else {
            if (direction == 0 || direction == 1 ||
                    direction == 2 || direction == 3) {
                ViewUtils2.performDisableAnimation(gridView, direction);
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Re-reads the region list and reapplies the last selected region, which falls back to the
     * first entry if it is no longer present.
     */
    public void refresh() {
        updateRegion(selectedRegion);
    }

    @Override
    public boolean requestFocus(int focusIndex) {
        // If the root is not at its expected width, for example hidden or still animating, items
        // are rebound now and again after the grid takes focus.
        if (rootView.getWidth() != expectedWidth) {
            adapter.notifyDataSetChanged();
        }
        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Reapplies the grid's current selection so focus lands on that item rather
                    // than on an arbitrary child.
                    gridView.setSelectedPosition(gridView.getSelectedPosition());
                    gridView.requestFocus();
                    adapter.notifyDataSetChanged();
                }
            });
            return true;
        }
        return false;
    }


    public void setRegionListener(RegionListener regionListener) {
        this.regionListener = regionListener;
    }

    public void update(int selectPosition, List<AreaEntity> data) {

        // Null or empty data shows the placeholder and returns before the adapter is touched, so
        // update(-1, null) never uses -1 as a position.
        if (data != null && data.size() > 0) {
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            return;
        }
        adapter.setData(data);
        //设置选中item
        gridView.setSelectedPosition(selectPosition);
        lastFocusedIndex = selectPosition;
        // Posted so the rebinding happens after the new selection has been applied to the grid.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        // Every update installs a fresh handler that replaces the one set in checkAdapter.
        adapter.setOverstepBorderListener(new FocusListener() {
            @Override
            public boolean onOverstepBorder(View view, Presenter.ViewHolder viewHolder, int direction) {

                // Records whether the latest crossing was direction 0; onItemFocusChanged reads it
                // when an item loses focus.
                if (direction == 0) {
                    atTopBorder = true;
                } else {
                    atTopBorder = false;
                }

                if (regionListener.overstepBorder(direction, 4)) {
                    return true;
                } else {
                    if (direction == 0 || direction == 1 ||
                            direction == 2 || direction == 3) {
                        ViewUtils2.performDisableAnimation(gridView, direction);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        });
    }

    /**
     * Worked case: with codes X, Y and Z and an areaEntity coded Y, update(1, data) runs and no
     * selectedItem is sent from here. With no match or a null argument, the first entry is
     * selected and announced. Entries with a null or empty code never match.
     */
    public void updateRegion(AreaEntity areaEntity) {
        selectedRegion = areaEntity;
        List<AreaEntity> data = AreaManager.getInstance().getRegionList();
        if (data != null && data.size() > 0) {
            if (regionListener != null) {
                regionListener.hideRightTip();
            }
            //判断是否存在选中的地区滑动到要选中区域，没有则选中第一个
            if (areaEntity != null) {
                // The counter starts at -1 and is incremented before the check, so the first entry
                // is index 0.
                int index = -1;
                for (AreaEntity entity : data) {
                    index++;
                    if (entity != null && !TextUtils.isEmpty(entity.getCode())
                            && entity.getCode().equals(areaEntity.getCode())) {
                        update(index, data);
                        return;
                    }
                }
            }
            selectedRegion = data.get(0);
            update(0, data);
            if (regionListener != null) {
                regionListener.selectedItem(selectedRegion,0, 4);
            }
        } else {
            // An empty or missing list still hides the right tip, then shows the placeholder
            // through update.
            if (regionListener != null) {
                regionListener.hideRightTip();
            }
            update(-1, null);
        }
    }

    @Override
    protected int getShownWidth() {
        return expectedWidth;
    }

    @Override
    protected int getHiddenWidth() {
        return 0;
    }


}
