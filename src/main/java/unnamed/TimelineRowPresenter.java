/*
 * Renders a row of timeline program items (YhContent) and tracks three positions: the playing
 * item, which shows a RhythmView; the live item, which shows a living label unless it is also
 * playing; and the focused item, which keeps a muted crumb style while focus is elsewhere. init
 * must run before binding, because it sets the crumb text colour, the crumb background and the
 * bubble gradient. Binding applies these positions to fresh holders. Focus callbacks and
 * setCurPlayingPosition restyle visible holders directly, using the inherited getViewHolder lookup
 * by position.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.qy.kktv.home.R;
import com.qy.kktv.home.channel.RhythmView;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.ViewUtils2;
import com.qy.kktv.home.view.BubbleDrawable;

public class TimelineRowPresenter extends ListBridgeAdapter {
    private final Context context;
    /**
     * A single BubbleDrawable instance is built once and set as the background of every bound
     * container, so all items share its parameters and gradient.
     */
    private final BubbleDrawable bubble;

    private final Drawable focusedBackground, normalBackground;
    private final int focusedTextColor, normalTextColor;
    /**
     * crumbTextColor and defaultItemBackground are assigned only in init; until then crumb applies
     * colour 0 and a null background.
     */
    private int crumbTextColor;
    private Drawable defaultItemBackground;
    private int curPlayingPosition;
    private int curLivingPosition;
    /**
     * Set to -1 by clearSelection, which matches no item, so every rebind uses the normal style.
     */
    private int focusedPosition;
    private final int itemWidth, itemHeight;

    private class ProgramPresenter extends Presenter {
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Each inflated item is forced to the fixed timeline size, replacing any width and
            // height from the layout file, or creating params if the layout had none.
            View view = LayoutInflater.from(context).inflate(R.layout.item_timeline_program, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(itemWidth, itemHeight);
            } else {
                params.width = itemWidth;
                params.height = itemHeight;
            }
            view.setLayoutParams(params);
            return new ProgramViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
            if (vh instanceof ProgramViewHolder && item instanceof YhContent) {
                ProgramViewHolder holder = (ProgramViewHolder) vh;
                YhContent program = (YhContent) item;
                holder.container.setBackground(bubble);
                // The start time is used as returned by getPlayTime, while the end is formatted
                // with pattern HH:mm. A program ending at 21:30 and starting at "20:00" shows
                // "20:00-21:30".
                holder.timeText.setText(String.format("%s-%s", program.getPlayTime(), DateUtils.getDateStr(program.getEndTime(), "HH:mm")));
                holder.titleText.setText(program.getTitle());
                // The position comes from the inherited item lookup and is compared against the
                // three tracked positions below.
                int position = getPosition(item);
                // Playing takes priority over living: if both positions are equal, only the rhythm
                // view is shown and the living label stays hidden.
                if (position == curPlayingPosition) {
                    holder.rhythmView.setVisibility(View.VISIBLE);
                    holder.livingText.setVisibility(View.GONE);
                } else {
                    holder.rhythmView.setVisibility(View.GONE);
                    if (position == curLivingPosition) {
                        holder.livingText.setVisibility(View.VISIBLE);
                    } else {
                        holder.livingText.setVisibility(View.GONE);
                    }
                }
                // A rebound focused item gets the crumb style, not the focus style. The enlarged
                // focus style is applied only through onFocusChange.
                if (position == focusedPosition) {
                    crumb(holder);
                } else {
                    normal(holder);
                }
            }

        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        }
    }


    /**
     * Reads item dimensions and builds the shared bubble with a corner radius and a pointer size
     * taken from dimension resources.
     */
    public TimelineRowPresenter(Context context) {
        this.context = context;
        Resources res = context.getResources();
        itemWidth = (int) res.getDimension(R.dimen.timeline_item_width);
        itemHeight = (int) res.getDimension(R.dimen.timeline_item_height);
        int cornerRadius = (int) res.getDimension(R.dimen.kk_gap_10);
        int cornerPointerWidth = (int) res.getDimension(R.dimen.kk_gap_16);
        int cornerPointerHeight = (int) res.getDimension(R.dimen.timeline_pointer_height);
        bubble = new BubbleDrawable();
        bubble.setBubbleParams(0, 0, 0, 0, cornerRadius);
        bubble.setPointerParams(cornerPointerWidth, cornerPointerHeight, 1);

        focusedBackground = res.getDrawable(R.drawable.timeline_item_bg_focused);
        normalBackground = res.getDrawable(R.drawable.timeline_item_bg_normal);

        res.getColor(R.color.bg_transparent);
        focusedTextColor = res.getColor(R.color.text_white);
        normalTextColor = res.getColor(R.color.timeline_text_normal);
        res.getDrawable(R.drawable.timeline_item_bg_default);

    }


    public void init(boolean emptyList, int currentPlayPos, int currentLivingPos) {
        Resources res = context.getResources();
        bubble.setBackgroundGradient(res.getColor(R.color.accent_blue), res.getColor(R.color.accent_blue), 0);
        defaultItemBackground = res.getDrawable(R.drawable.list_item_bg_focused);
        res.getDrawable(R.drawable.timeline_item_bg_living);
        crumbTextColor = res.getColor(R.color.timeline_crumb_text);

        this.curPlayingPosition = currentPlayPos;
        this.curLivingPosition = currentLivingPos;
        // The playing item starts as the focused one, so it is drawn in the crumb style on first
        // bind.
        focusedPosition = currentPlayPos;
    }

    @Override
    protected Presenter createItemPresenter() {
        return new ProgramPresenter();
    }

    /**
     * Enlarges the item to 110% and switches the texts to the focused colour. Selecting the title
     * lets a marquee-ellipsized TextView scroll, which the marquee helper is switched on for here.
     */
    private void focus(ProgramViewHolder holder) {
        holder.container.setVisibility(View.GONE);
        holder.scaleFrame.setScaleX(1.1F);
        holder.scaleFrame.setScaleY(1.1F);
        holder.timeText.setTextColor(focusedTextColor);
        holder.titleText.setTextColor(focusedTextColor);
        ViewUtils2.setHorseRaceLamp(holder.titleText, true);
        holder.rhythmView.setItemBackgroundDrawable(focusedBackground);

        holder.livingText.setTextColor(focusedTextColor);
        holder.titleText.setSelected(true);
    }

    private void normal(ProgramViewHolder holder) {
        holder.container.setVisibility(View.GONE);
        holder.scaleFrame.setScaleX(1.0F);
        holder.scaleFrame.setScaleY(1.0F);
        holder.timeText.setTextColor(normalTextColor);
        holder.titleText.setTextColor(normalTextColor);
        ViewUtils2.setHorseRaceLamp(holder.titleText, false);
        holder.rhythmView.setItemBackgroundDrawable(normalBackground);

        holder.livingText.setTextColor(normalTextColor);
        holder.titleText.setSelected(false);
    }

    public void clearSelection() {
        focusedPosition = -1;
    }


    /**
     * Unlike focus and normal, crumb leaves the living label's colour as it was. It restores scale
     * 1.0 and stops the title marquee.
     */
    private void crumb(ProgramViewHolder holder) {
        holder.container.setVisibility(View.GONE);
        holder.scaleFrame.setScaleX(1.0F);
        holder.scaleFrame.setScaleY(1.0F);
        holder.timeText.setTextColor(crumbTextColor);
        holder.titleText.setTextColor(crumbTextColor);
        ViewUtils2.setHorseRaceLamp(holder.titleText, false);
        holder.rhythmView.setItemBackgroundDrawable(defaultItemBackground);
        holder.titleText.setSelected(false);

    }

    /**
     * On gaining focus at a new position, the previously focused holder is reset to normal before
     * the position is recorded. getViewHolder may return nothing for an item that is not shown;
     * the instanceof check skips that case. Losing focus restyles the holder to normal but keeps
     * focusedPosition, so a later bind or parentLoseFocus can still mark it as the crumb.
     */
    public void onFocusChange(Presenter.ViewHolder vh, boolean hasFocus, int position) {
        if (vh instanceof ProgramViewHolder) {
            ProgramViewHolder rowVh = (ProgramViewHolder) vh;
            if (hasFocus) {
                focus(rowVh);
                if (position != focusedPosition) {
                    Presenter.ViewHolder oldItem = getViewHolder(focusedPosition);
                    if (oldItem instanceof ProgramViewHolder)
                        normal((ProgramViewHolder) oldItem);
                    focusedPosition = position;
                }
            } else {
                normal(rowVh);
            }
        }
    }

    /**
     * Goes by the flag as passed: true gives the crumb style, false gives the normal style.
     */
    public void parentLoseFocus(Presenter.ViewHolder viewHolder, boolean parentHasFocus) {
        if (viewHolder instanceof ProgramViewHolder) {
            ProgramViewHolder rowVh = (ProgramViewHolder) viewHolder;
            if (parentHasFocus) {
                crumb(rowVh);
            } else {
                normal(rowVh);
            }
        }
    }

    public int getCurPlayingPosition() {
        return curPlayingPosition;
    }

    public void setCurPlayingPosition(int pos) {
        // Setting the same position again is a no-op, which avoids hiding and re-showing the same
        // rhythm view.
        if (pos == curPlayingPosition) return;
        // Hide the playing indicator on the previously playing item
        Presenter.ViewHolder viewHolder = getViewHolder(curPlayingPosition);
        if (viewHolder instanceof ProgramViewHolder) {
            ProgramViewHolder rowVh = (ProgramViewHolder) viewHolder;
            rowVh.rhythmView.setVisibility(View.GONE);
            // If the item losing the playing mark is also the live one, its living label
            // reappears. For example, with playing 3, living 3 and a new position 5, item 3 hides
            // its rhythm view and shows the living label, item 5 shows its rhythm view and hides
            // its label, and curPlayingPosition becomes 5.
            if (curPlayingPosition == curLivingPosition) {
                rowVh.livingText.setVisibility(View.VISIBLE);
            }
        }
        // Show the playing indicator on the newly playing item
        viewHolder = getViewHolder(pos);
        if (viewHolder instanceof ProgramViewHolder) {
            ProgramViewHolder holder = (ProgramViewHolder) viewHolder;
            holder.rhythmView.setVisibility(View.VISIBLE);
            holder.livingText.setVisibility(View.GONE);
        }
        curPlayingPosition = pos;
    }

    /**
     * Only the field is updated; visible holders keep their old living label until they are
     * rebound or the playing position changes.
     */
    public void setCurLivingPosition(int curLivingPosition) {
        this.curLivingPosition = curLivingPosition;
    }


    /**
     * Caches the child views of one program item so binding and restyling avoid repeated lookups.
     */
    static class ProgramViewHolder extends Presenter.ViewHolder {
        private final View container;
        private final FrameLayout scaleFrame;
        private final TextView timeText;
        private final TextView titleText;
        private final TextView livingText;
        private final RhythmView rhythmView;

        public ProgramViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.timeline_container);
            scaleFrame = itemView.findViewById(R.id.timeline_scale_frame);
            timeText = itemView.findViewById(R.id.timeline_time);
            rhythmView = itemView.findViewById(R.id.timeline_rhythm);
            titleText = itemView.findViewById(R.id.timeline_title);
            livingText = itemView.findViewById(R.id.timeline_living);
        }
    }
}
