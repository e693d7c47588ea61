/*
 * A side panel that shows a vertical grid of categories under a title row holding a date text, and
 * reports selection changes and right-key presses to a CategoryCallback. initView must run first
 * because it looks up every child view and reads the list width. initData then builds the adapter,
 * and only after that can updateData feed it data. Item focus and clicks store the chosen DataType
 * in selectedData and call itemSelect. Focusing the title row sets the selection to -1 and swaps
 * the list for a hint text.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.R;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.view.ItemFocusListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryAdapter;

public class CategoryChannelView extends ChannelPanel implements ItemFocusListener, CategoryAdapter.OnItemClickListener {
    private Context context;
    private VerticalGridView gridView;
    private int listWidth;
    private CategoryAdapter adapter;
    private int selectedIndex = 0;
    private TextView dateText;
    private ConstraintLayout titleLayout;
    private LinearLayout listLayout;
    private TextView focusHintText;
    private CategoryCallback categoryCallback;
    /**
     * Starts empty so a click before updateData returns early; updateData then replaces it with
     * the caller's list reference, which onItemClick and onItemFocusChanged index by adapter
     * position.
     */
    private List<DataType> dataList = new ArrayList<>();
    /**
     * The item last clicked or focused; handed to rightRequest, so it is still null if the right
     * key arrives before any item was touched.
     */
    private DataType selectedData;

    /**
     * Needs initData to have created the adapter. It sets selectedIndex without calling
     * itemSelect, and the grid selection is posted so it runs after the new data is bound; e.g.
     * updateData(list, 2) marks item 2 quietly.
     */
    public void updateData(List<DataType> data, int selectIndex) {
        selectedIndex = selectIndex;
        this.dataList = data;
        adapter.setSelectedPosition(selectIndex);
        adapter.setData(data);
        gridView.post(() -> selectPosition(selectIndex));
    }

    /**
     * -1 is the index used after the title row took focus; the grid then regains focus on whatever
     * position it already had selected.
     */
    private void selectAndFocus(int index) {
        if (index != -1) {
            gridView.setSelectedPosition(index);
            gridView.requestFocus();
        } else {
            gridView.requestFocus();
        }
    }

    private void selectPosition(int position) {
        gridView.setSelectedPosition(position);
    }

    /**
     * The adapter is created only once and reused, while the first-init flag and both listeners
     * are set again on every call.
     */
    private void checkAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(context);
        }
        adapter.setFirstInit(true);
        adapter.setOnItemViewFocusedListener(this);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Consumes only the ACTION_DOWN of DPAD_RIGHT and only when a callback is set; otherwise false
     * lets the grid move focus normally.
     */
    private boolean handleRightKey(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (categoryCallback != null) {
                categoryCallback.rightRequest(selectedData);
                return true;
            }
        }
        return false;
    }

    private void setUserInfo(boolean isVip) {
        ChannelPrefs.getInstance().getInt("KEY_USER");
        dateText.setText("个人中心");
    }

    /**
     * Notifies only on a real change: focusing item 3 twice calls itemSelect(3) once. Because the
     * title sets selectedIndex to -1, the next item focus always notifies.
     */
    private void updateSelect(int index) {
        if (categoryCallback != null && selectedIndex != index) {
            categoryCallback.itemSelect(index);
        }
        selectedIndex = index;
    }

    @Override
    public View getParent() {
        return super.getParent();
    }

    /**
     * Reports only the grid's focus, so it is false while the title row is focused.
     */
    public boolean hasFocus() {
        if (gridView != null) {
            return gridView.hasFocus();
        }
        return false;
    }

    @Override
    public void initData() {
        // dateText is dereferenced here before the null check below, so initView must already have
        // run.
        String time = "今天是:" + DateUtils.getCurrentTime("MM月dd号");
        dateText.setText(time);
        // Without an item animator, rebinding items for color updates shows no change animation.
        gridView.setItemAnimator(null);
        checkAdapter();
        gridView.setAdapter(adapter);
        if (dateText != null) {
            dateText.setTextColor(context.getResources().getColor(R.color.c_FFE040));
        }
    }

    @Override
    public void initView(View rootView) {
        this.rootView = rootView;
        context = rootView.getContext();
        gridView = findView(this.rootView, R.id.vgv_category);
        dateText = findView(this.rootView, R.id.tv_time);
        titleLayout = findView(this.rootView, R.id.title_layout);
        listLayout = findView(this.rootView, R.id.list_layout);
        focusHintText = findView(this.rootView, R.id.title_focus_hint);

        // Becomes the shown width that ChannelPanel animates the root view to.
        listWidth = (int) this.rootView.getContext().getResources().getDimension(R.dimen.category_channel_view_width);



        // The intercept sees keys before the grid's own handling, which is what lets the right key
        // be taken away from the grid.
        gridView.setOnKeyInterceptListener(this::handleRightKey);

        titleLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the title clears the selection, redraws the last item and tells the
                    // callback -1, then hides the list behind the hint.
                    selectedIndex = -1;
                    adapter.updateColor(adapter.getLastHolder(),true, true);
                    if (categoryCallback != null) {
                        categoryCallback.itemSelect(-1);
                    }
                    listLayout.setVisibility(View.GONE);
                    focusHintText.setVisibility(View.VISIBLE);
                } else {
                    focusHintText.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    titleLayout.setBackgroundColor(context.getResources().getColor(R.color.translucent_black_30));
                }
            }
        });
        titleLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On the title row the right key only recolors the date text; returning false
                // leaves focus movement to the framework.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dateText.setTextColor(context.getResources().getColor(R.color.c_FFF9CF));
                }
                return false;
            }
        });

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        // Positions come straight from the adapter, so they are used as indexes into dataList.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        selectedData = dataList.get(position);
        if (selectedData == null) {
            return;
        }
        dateText.setTextColor(context.getResources().getColor(R.color.c_ff6ee6));
        if (categoryCallback != null) {
            categoryCallback.itemSelect(position);
        }
        // The previously marked holder is redrawn first and then the clicked one, but only when
        // the adapter has a last holder.
        if(adapter.getLastHolder() != null) {
            adapter.updateColor(adapter.getLastHolder(), true, true);
            adapter.updateColor(holder, true, false);
        }
        gridView.setSelectedPosition(position);
    }

    @Override
    public void onItemFocusChanged(View parent, RecyclerView.ViewHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            selectedData = dataList.get(position);
            if (!TextUtils.isEmpty(selectedData.getCateName())) {
                adapter.updateColor(holder, true, true);
            }
            updateSelect(position);
        } else {
            // A holder losing focus keeps its selected styling only if it is still the grid's
            // selected position.
            boolean selected = position == gridView.getSelectedPosition();
            adapter.updateColor(holder, selected, false);
        }
    }


    @Override
    public boolean requestFocus(int focusIndex) {
        // True means focus was scheduled, not taken; selectAndFocus runs later on the grid's
        // message queue.
        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
            gridView.post(() -> selectAndFocus(focusIndex));
            return true;
        }
        return false;
    }

    public void setCategoryInfo(boolean isVip, int vipTime) {
        setUserInfo(isVip);
    }

    public void setCategorySelectItem(CategoryCallback callback) {
        categoryCallback = callback;
    }

    /**
     * Only replaces rootView, which the width animations use; the child views found in initView
     * are left unchanged.
     */
    public void setParent(View parent) {
        this.rootView = parent;
    }

    @Override
    public void topSelect() {

    }

    /**
     * Focusing the title runs its focus listener, which clears the selection and hides the list.
     */
    public void titleRequest() {
        if (titleLayout != null) {
            titleLayout.requestFocus();
        }
    }


    public interface CategoryCallback {
        void hideSelf();

        void rightRequest(DataType data);

        void itemSelect(int index);
    }

    @Override
    protected int getShownWidth() {
        return listWidth;
    }

    @Override
    protected int getHiddenWidth() {
        return 0;
    }
}
