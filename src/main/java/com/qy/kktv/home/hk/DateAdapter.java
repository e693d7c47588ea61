/*
 * Draws a row of date cells in one of three styles and tracks which position is selected. Focus
 * gives the themed background, bold weekday, theme colors and no indicator. Crumb keeps the
 * selection visible in crumb color with the indicator shown, and normal is plain. onFocusChange
 * and updateSelection move selectedIndex and repaint the previously selected holder as normal.
 * setSelectedIndex also loads the crumb color and both drawables, so it has to run before items
 * bind; otherwise binding uses color 0 and null backgrounds.
 */
package com.qy.kktv.home.hk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.qy.kktv.R;
import com.qy.kktv.home.d.ProgramDate;

import unnamed.ListBridgeAdapter;

class DateAdapter extends ListBridgeAdapter {
    private final Context context;
    private Drawable focusBackground;
    private Drawable dividerBackground;

    /**
     * Sizes and the normal and focus colors are read once here. The crumb color and drawables are
     * loaded later, in setSelectedIndex.
     */
    DateAdapter(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        itemWidth = (int) resources.getDimension(R.dimen.yh_dp_110);
        itemHeight = (int) resources.getDimension(R.dimen.yh_dp_60);
        normalColor = resources.getColor(R.color.white);
        focusColor = resources.getColor(R.color.yh_theme);
        normalSubColor = resources.getColor(R.color.white);
    }

    private final int itemWidth, itemHeight;
    private final int normalColor;
    private final int focusColor;
    private final int normalSubColor;
    private int crumbColor;

    /**
     * Adapter position of the one cell that carries the selection. It starts at 0 until set.
     */
    private int selectedIndex;

    /**
     * Resources are reloaded on every call, and the index is stored without a range check.
     */
    void setSelectedIndex(int selectedIndex) {
        Resources resources = context.getResources();
        this.crumbColor = resources.getColor(R.color.hk_crumb);
        this.focusBackground = resources.getDrawable(R.drawable.shape_theme_trans_stroke_8);
        this.dividerBackground = resources.getDrawable(R.drawable.shape_24396f);
        this.selectedIndex = selectedIndex;
    }

    static class DateViewHolder extends Presenter.ViewHolder {
        private final FrameLayout container;
        private final TextView weekText;
        private final TextView dateText;
        private final View indicator;

        public DateViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.layout_container);
            weekText = view.findViewById(R.id.tv_date_name);
            dateText = view.findViewById(R.id.tv_date);
            indicator = view.findViewById(R.id.view_indicator);
        }
    }

    /**
     * Gaining focus paints this cell in focus style and, if it is a new position, resets the old
     * selected holder and moves selectedIndex. For example, with selected 6 and focus arriving at
     * 4, holder 6 turns normal and selectedIndex becomes 4. Losing focus only repaints this cell
     * normal and leaves selectedIndex alone.
     */
    void onFocusChange(Presenter.ViewHolder viewHolder, boolean inFocus, int position) {
        if (viewHolder instanceof DateViewHolder) {
            DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
            if (inFocus) {
                focus(dateViewHolder);
                if (position != selectedIndex) {
                    // When no DateViewHolder comes back for the old position, the instanceof check
                    // skips the repaint, but selectedIndex still moves.
                    Presenter.ViewHolder prev = getViewHolder(selectedIndex);
                    if (prev instanceof DateViewHolder) {
                        normal((DateViewHolder) prev);
                    }
                    selectedIndex = position;
                }
            } else {
                normal(dateViewHolder);
            }
        }
    }

    /**
     * A true flag paints the cell at cur as crumb and false paints it normal. The selectedIndex
     * handoff then works as in onFocusChange.
     */
    void updateSelection(int cur, boolean inFocus) {
        Presenter.ViewHolder viewHolder = getViewHolder(cur);
        if (viewHolder instanceof DateViewHolder) {
            if (inFocus) {
                crumb((DateViewHolder) viewHolder);
            } else {
                normal((DateViewHolder) viewHolder);
            }
        }
        if (cur != selectedIndex) {
            Presenter.ViewHolder prev = getViewHolder(selectedIndex);
            if (prev instanceof DateViewHolder) {
                normal((DateViewHolder) prev);
            }
            selectedIndex = cur;
        }
    }

    private void crumb(DateViewHolder dateViewHolder) {
        dateViewHolder.container.setBackground(null);
        dateViewHolder.weekText.setTypeface(Typeface.DEFAULT);
        dateViewHolder.weekText.setTextColor(crumbColor);
        dateViewHolder.dateText.setTextColor(crumbColor);
        dateViewHolder.indicator.setVisibility(View.VISIBLE);
    }

    private void focus(DateViewHolder dateViewHolder) {
        dateViewHolder.container.setBackground(focusBackground);
        dateViewHolder.weekText.setTypeface(Typeface.DEFAULT_BOLD);
        dateViewHolder.weekText.setTextColor(focusColor);
        dateViewHolder.dateText.setTextColor(focusColor);
        // The indicator is hidden here and in normal; only crumb shows it.
        dateViewHolder.indicator.setVisibility(View.GONE);
    }

    private void normal(DateViewHolder dateViewHolder) {
        dateViewHolder.container.setBackground(null);
        dateViewHolder.weekText.setTypeface(Typeface.DEFAULT);
        dateViewHolder.weekText.setTextColor(normalColor);
        dateViewHolder.dateText.setTextColor(normalSubColor);
        dateViewHolder.indicator.setVisibility(View.GONE);
    }

    @Override
    protected Presenter createItemPresenter() {
        return new DatePresenter();
    }

    private class DatePresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflated against the parent without attaching it. The size is then forced to
            // itemWidth by itemHeight, whether or not the layout supplied params.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_date, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
            } else {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }
            view.setLayoutParams(layoutParams);
            return new DateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (viewHolder instanceof DateViewHolder && item instanceof ProgramDate) {
                DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
                ProgramDate programDate = (ProgramDate) item;
                dateViewHolder.weekText.setText(programDate.getWeekStr());
                dateViewHolder.dateText.setText(programDate.getShowDateStr());
                // dividerBackground stays null until setSelectedIndex has run.
                dateViewHolder.indicator.setBackground(dividerBackground);
                // The position comes from the item itself. Every bind ends in crumb or normal
                // style, so a recycled holder never keeps a focus style from an earlier item.
                int position = getPosition(item);
                if (position == selectedIndex) {
                    // crumb 面包屑
                    crumb(dateViewHolder);
                } else {
                    normal(dateViewHolder);
                }
            }
        }

        /**
         * Binding only sets text, colors and backgrounds, so there is nothing to release.
         */
        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }
    }
}
