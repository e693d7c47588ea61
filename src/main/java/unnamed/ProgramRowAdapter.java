/*
 * Supplies the rows of a program list: each row shows a title, a play time and a status label, or
 * a rhythm view when the row is the current play item on the playing channel. The constructor
 * reads colors and row height once. ProgramPresenter inflates fixed-height rows, binds an item and
 * ends color animations on unbind. updateTitle takes focus and click flags to switch the
 * background and animate the text colors. Both ProgramPresenter and updateTitle use
 * resetAppointText and the same rhythm-or-label choice, which depends on the instance passed to
 * setCurrentPlay.
 */
package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.qy.kktv.home.R;
import com.qy.kktv.home.channel.RhythmView;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.ViewUtils2;

public class ProgramRowAdapter extends ListBridgeAdapter {

    private Context context;
    /**
     * Focused colors are used only when updateTitle receives both isClick and hasFocus; the normal
     * colors are used everywhere else.
     */
    private int focusedTextColor;
    private int normalTextColor;
    private int focusedAppointTextColor;
    private int appointTextColor;

    //当前播放项目
    private YhContent currentPlay;
    /**
     * Row height in pixels, applied to every row that onCreateViewHolder inflates.
     */
    private int itemHeight;

    /**
     * Holds the row's three text views; the rhythm view stays null until getRhythmView first
     * inflates it.
     */
    public static class ProgramViewHolder extends Presenter.ViewHolder {

        TextView titleView;
        TextView appointView;
        TextView playTimeView;
        RhythmView rhythmView;

        ProgramViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.program_title);
            appointView = view.findViewById(R.id.program_appoint);
            playTimeView = view.findViewById(R.id.program_time);
        }

        // The rhythm view sits in a ViewStub and is inflated on first use
        RhythmView getRhythmView(){
            // ViewStub.inflate can run only once, so the cached field is checked before the stub
            // is looked up.
            if(rhythmView==null){
                ViewStub rhythmViewStub = view.findViewById(R.id.program_rhythm_stub);
                rhythmView = (RhythmView) rhythmViewStub.inflate();
                // The new view copies the row's selected state so it matches a row that was
                // already selected before it was inflated.
                rhythmView.setSelected(view.isSelected());
                rhythmView.setOpenAnimation(true);
            }
            return rhythmView;
        }

        /**
         * Lets callers hide the rhythm view only when it exists, instead of inflating it just to
         * hide it.
         */
        boolean isRhythmViewInflated(){
            return rhythmView!=null;
        }

    }

    public void setCurChannel(DataChannel dataChannel) {
    }

    /**
     * Rows compare against this by reference, so the rhythm view appears only for the same
     * instance held in the list, not for an equal copy.
     */
    public void setCurrentPlay(YhContent currentPlay) {
        this.currentPlay = currentPlay;
    }

    /**
     * Resources are read once; getDimension returns pixels, and the cast drops any fraction.
     */
    public ProgramRowAdapter(Context context) {
        this.context = context;
        focusedTextColor = context.getResources().getColor(R.color.program_text_focused);
        normalTextColor = this.context.getResources().getColor(R.color.program_text_normal);
        focusedAppointTextColor = this.context.getResources().getColor(R.color.program_appoint_text_focused);
        appointTextColor = this.context.getResources().getColor(R.color.program_appoint_text_normal);
        itemHeight = (int)this.context.getResources().getDimension(R.dimen.kk_gap_60);
    }

    public class ProgramPresenter extends Presenter {

        @Override
        public Presenter.ViewHolder
        onCreateViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_program_row, viewGroup, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(itemHeight,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }else{
                // Whatever params the parent produced, the row height is forced to itemHeight.
                layoutParams.height = itemHeight;
            }
            view.setLayoutParams(layoutParams);
            return new ProgramViewHolder(view);
        }


        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            if (viewHolder == null || item == null) {
                return;
            }
            ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
            YhContent content = (YhContent) item;

            // Stores the holder and item on the row view so they can be read back from the view
            // alone; onUnbindViewHolder clears both.
            ViewUtils2.setViewHolder(programViewHolder.view, programViewHolder);
            ViewUtils2.setItem(programViewHolder.view, content);

            // A recycled view may still carry a focused color from an earlier updateTitle
            // animation, so binding resets to normal colors first.
            programViewHolder.playTimeView.setTextColor(normalTextColor);
            programViewHolder.titleView.setTextColor(normalTextColor);

            programViewHolder.titleView.setText(content.getTitle(context));
            programViewHolder.playTimeView.setText(content.getPlayTime());

            resetAppointText(content, programViewHolder);

            //判断是否为当前正在播放的频道
            boolean isCurPlayChannel = false;
            // The rhythm view shows only when the row's channel id equals the playing channel's
            // EPG id and the item is the currentPlay instance; otherwise the label shows and the
            // rhythm view is hidden if it was ever inflated.
            if (LivePresenter.getCurrentPlayChannel() != null && LivePresenter.getCurrentPlayChannel().getEpgId().equals(content.getChannelId())) {
                isCurPlayChannel = true;
            }
            if(isCurPlayChannel && currentPlay == content){
                programViewHolder.getRhythmView().setVisibility(View.VISIBLE);
                programViewHolder.appointView.setVisibility(View.GONE);
            }else{
                if(programViewHolder.isRhythmViewInflated()){
                    programViewHolder.getRhythmView().setVisibility(View.GONE);
                }
                programViewHolder.appointView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
            ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
            // Ending a running color animation makes it jump to its final value, so a recycled
            // view does not keep animating toward an old row's color.
            Object tag = programViewHolder.playTimeView.getTag(R.id.tag_text_color_anim);
            if (tag != null) {
                if (tag instanceof Animator) {
                    Animator animator = (Animator) tag;
                    animator.end();
                }
            }

            tag = programViewHolder.titleView.getTag(R.id.tag_text_color_anim);
            if (tag != null) {
                if (tag instanceof Animator) {
                    Animator animator = (Animator) tag;
                    animator.end();
                }
            }

            ViewUtils2.setViewHolder(programViewHolder.view, null);
            ViewUtils2.setItem(programViewHolder.view, null);
        }

        @Override
        public void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {
            super.onViewAttachedToWindow(viewHolder);
        }

        @Override
        public void onViewDetachedFromWindow(Presenter.ViewHolder viewHolder) {
            super.onViewDetachedFromWindow(viewHolder);
        }
    }

    @Override
    protected Presenter createItemPresenter() {
        return new ProgramPresenter();
    }

    /**
     * The background follows hasFocus alone, while the text colors need both flags. For example,
     * isClick false with hasFocus true gives the focused background but normal text colors.
     */
    public void updateTitle(Presenter.ViewHolder viewHolder, boolean isClick, boolean hasFocus) {
        if (viewHolder == null) return;

        ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
        if (hasFocus) {
            viewHolder.view.setBackgroundResource(R.drawable.list_item_bg_focused);
        } else {
            viewHolder.view.setBackgroundResource(R.color.bg_transparent);
        }

        // The item is found through the holder's position. If it is null, the method returns after
        // the background has already been changed.
        YhContent item = (YhContent) getItem(getPosition(programViewHolder));
        if (item == null) return;

        //判断是否为当前正在播放的频道
        boolean isCurPlayChannel = false;

        // Unlike binding, an empty EPG id is excluded here before the comparison.
        if (LivePresenter.getCurrentPlayChannel() != null && !TextUtils.isEmpty(LivePresenter.getCurrentPlayChannel().getEpgId()) && LivePresenter.getCurrentPlayChannel().getEpgId().equals(item.getChannelId())) {
            isCurPlayChannel = true;
        }
        if(isCurPlayChannel && currentPlay == item){
            programViewHolder.getRhythmView().setVisibility(View.VISIBLE);
            programViewHolder.appointView.setVisibility(View.GONE);
        }else{
            if(programViewHolder.isRhythmViewInflated()){
                programViewHolder.getRhythmView().setVisibility(View.GONE);
            }
            programViewHolder.appointView.setVisibility(View.VISIBLE);
        }


        // This sets the label color to appointTextColor at once, so the animation below starts
        // from that color.
        resetAppointText(item, programViewHolder);

        if (isClick && hasFocus) {
            ViewUtils2.performTextColorAnimation(focusedTextColor, programViewHolder.titleView);
            ViewUtils2.performTextColorAnimation(focusedTextColor, programViewHolder.playTimeView);
            ViewUtils2.performTextColorAnimation(focusedAppointTextColor, programViewHolder.appointView);
        } else {

            ViewUtils2.performTextColorAnimation(normalTextColor, programViewHolder.titleView);
            ViewUtils2.performTextColorAnimation(normalTextColor, programViewHolder.playTimeView);
            ViewUtils2.performTextColorAnimation(appointTextColor, programViewHolder.appointView);
        }

        // Marquee scrolling follows the row view's actual focus, not the hasFocus argument.
        ViewUtils2.setHorseRaceLamp(programViewHolder.titleView, programViewHolder.view.hasFocus());
    }

    /**
     * Restores the label's look, then picks its text in order: playing, then ended before now
     * gives replay, then starting after now gives appointed or appoint. Example: end time 1000 and
     * now 2000 gives replay. A program not flagged playing whose time range contains now matches
     * no branch, so it keeps the text it had before.
     */
    private void resetAppointText(YhContent content, ProgramViewHolder programViewHolder){
        programViewHolder.appointView.setBackgroundResource(R.drawable.program_appoint_bg);
        programViewHolder.appointView.setTextColor(appointTextColor);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being scaled
        // a second time.
        programViewHolder.appointView.setTextSize(TypedValue.COMPLEX_UNIT_PX , context.getResources().getDimension(R.dimen.program_appoint_text_size));
        if (content.isPlaying()) {
            programViewHolder.appointView.setText(R.string.program_playing);
        } else if (content.getEndTime() < System.currentTimeMillis()) {
            programViewHolder.appointView.setText(R.string.program_replay);
        } else if (content.getStartTime() > System.currentTimeMillis()) {
            if (content.isAppointment()) {
                programViewHolder.appointView.setText(R.string.program_appointed);
            } else {
                programViewHolder.appointView.setText(R.string.program_appoint);
            }
        }
    }

}
