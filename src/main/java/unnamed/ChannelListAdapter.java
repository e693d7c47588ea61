/*
 * Binds DataChannel items into fixed-height rows of a Leanback channel list. Each row shows the
 * channel number and name and, for most channels, the title of the program now playing. That title
 * comes from EpgManager2's cached Program or from an asynchronous load that may finish after the
 * row is reused. updateColor is called separately to recolor a row for selection, focus and
 * playing state, and it records the last row it touched.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.qy.kktv.R;
import com.qy.kktv.home.channel.RhythmView;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.ViewUtils2;

public class ChannelListAdapter extends ListBridgeAdapter {
    private Context context;
    /**
     * Set by updateColor to the last ChannelViewHolder it recolored; it stays null until
     * updateColor has handled one.
     */
    private Presenter.ViewHolder lastHolder;
    /**
     * Read once from the channel_list_item_height dimension, then forced onto every row that
     * onCreateViewHolder inflates.
     */
    private int itemHeight;

    public ChannelListAdapter(Context context) {
        this.context = context;

        itemHeight = (int)context.getResources().getDimension(R.dimen.channel_list_item_height);
    }

    /**
     * Both branches return the field as it is, so callers get null before the first updateColor on
     * a ChannelViewHolder.
     */
    public Presenter.ViewHolder getLastHolder() {
        if (lastHolder != null) {
            return lastHolder;
        }
        return null;
    }

    /**
     * Every text view is first reset to its default color, and then one override is applied.
     * Selected with focus turns the number and name white and gives the title the name color.
     * Selected without focus but playing turns all three accent blue. For example, (selected=true,
     * hasFocus=false, isPlaying=false) leaves the defaults in place.
     */
    public void updateColor(Presenter.ViewHolder holder, boolean selected, boolean hasFocus,
                            boolean isPlaying) {

        // Holders of any other type are ignored and lastHolder keeps its old value.
        if (!(holder instanceof ChannelViewHolder)) {
            return;
        }
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        lastHolder = channelViewHolder;

        channelViewHolder.channelNameView.setTextColor(context.getResources().getColor(R.color.channel_name_text));
        channelViewHolder.programTitleView.setTextColor(context.getResources().getColor(R.color.channel_program_text));
        // The rhythm view is recolored only while visible, and setColor receives the color
        // resource id rather than a resolved color.
        if (channelViewHolder.rhythmView.getVisibility() == View.VISIBLE) {
            channelViewHolder.rhythmView.setColor(R.color.text_white);
        }
        channelViewHolder.channelNumView.setTextColor(context.getResources().getColor(R.color.channel_name_text));
        channelViewHolder.programTitleView.setTextColor(context.getResources().getColor(R.color.channel_program_text));

        if (selected) {
            if (hasFocus) {
                if (channelViewHolder.rhythmView.getVisibility() == View.VISIBLE) {
                    channelViewHolder.rhythmView.setColor(R.color.text_white);
                }
                channelViewHolder.channelNumView.setTextColor(context.getResources().getColor(R.color.text_white));
                channelViewHolder.channelNameView.setTextColor(context.getResources().getColor(R.color.text_white));
                channelViewHolder.programTitleView.setTextColor(context.getResources().getColor(R.color.channel_name_text));

            } else {
                if (isPlaying) {
                    if (channelViewHolder.rhythmView.getVisibility() == View.VISIBLE) {
                        channelViewHolder.rhythmView.setColor(R.color.accent_blue);
                    }
                    channelViewHolder.channelNumView.setTextColor(context.getResources().getColor(R.color.accent_blue));
                    channelViewHolder.channelNameView.setTextColor(context.getResources().getColor(R.color.accent_blue));
                    channelViewHolder.programTitleView.setTextColor(context.getResources().getColor(R.color.accent_blue));
                }
            }
        }
        // The marquee follows whether the row view itself has focus, not the hasFocus argument.
        ViewUtils2.setHorseRaceLamp(channelViewHolder.programTitleView,channelViewHolder.view.hasFocus());
        ViewUtils2.setHorseRaceLamp(channelViewHolder.channelNameView,channelViewHolder.view.hasFocus());
    }

    @Override
    protected Presenter createItemPresenter() {
        // An inner, non-static presenter is used so binding and inflation can reach this adapter's
        // context, itemHeight and item lookups.
        return new ChannelPresenter();
    }

    public class ChannelPresenter extends Presenter {

        @Override
        public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
            if (holder == null || item == null) {
                return;
            }
            if (item instanceof DataChannel && holder != null) {
                ChannelViewHolder chvh = (ChannelViewHolder) holder;
                DataChannel channel = (DataChannel) item;

                // The channel number is turned into text by concatenation before it is shown.
                String showText = channel.getChannelNum() + "";

                chvh.channelNumView.setText(showText);
                chvh.channelNameView.setText(channel.getChannelName());
                // The logo and arrow are hidden on every bind, so rows reused from another item
                // never keep them.
                chvh.logoView.setVisibility(View.INVISIBLE);
                chvh.arrowIcon.setVisibility(View.INVISIBLE);
                chvh.programTitleView.setTag(channel.getEpgId());

                String channelName = channel.getChannelName();
                // The settings entry is matched by its localized string and the search entry by a
                // literal, so both rows show only number and name.
                if(channelName.equals(context.getString(R.string.menu_settings))||channelName.equals("搜索")){//设置、搜索item
                    chvh.epgArea.setVisibility(View.GONE);
                    chvh.programTitleView.setVisibility(View.GONE);
                }else {
                    // With an EPG id, the cached Program is used first. Its current content
                    // supplies the title, and the "精彩节目" placeholder is shown when nothing is
                    // playing.
                    if (!TextUtils.isEmpty(channel.getEpgId())) {
                        chvh.epgArea.setVisibility(View.VISIBLE);
                        chvh.programTitleView.setVisibility(View.VISIBLE);

                        Program program = EpgManager2.getInstance().getProgram(channel.getEpgId());
                        if (program != null) {
                            YhContent currPlayingProgramContent = program.getPlayingProgramContent();
                            if(currPlayingProgramContent!=null){
                                chvh.programTitleView.setText(currPlayingProgramContent.getTitle(context));
                                chvh.programTitleView.setVisibility(View.VISIBLE);
                            }else {
                                chvh.programTitleView.setText("精彩节目");
                                chvh.programTitleView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Nothing is cached yet, so the "加载中" text shows until
                            // loadProgramByChannelId calls back.
                            chvh.programTitleView.setText("加载中");
                            EpgManager2.ProgramCallback callback=new EpgManager2.ProgramCallback() {
                                @Override
                                public void onFinish(Program program) {
                                    // By the time the callback runs, the row may have been
                                    // rebound. It therefore re-reads the item at the holder's
                                    // current position and updates the title only if that item
                                    // still equals this channel.
                                    int position = getPosition(holder);
                                    DataChannel item = (DataChannel) getItem(position);
                                    if (item != null && item.equals(channel)) {
                                        if(program==null){
                                            chvh.programTitleView.setVisibility(View.VISIBLE);
                                            chvh.programTitleView.setText("精彩节目");
                                        }else {
                                            YhContent currPlayingProgramContent = program.getPlayingProgramContent();
                                            if(currPlayingProgramContent!=null){
                                                chvh.programTitleView.setText(currPlayingProgramContent.getTitle(context));
                                                chvh.programTitleView.setVisibility(View.VISIBLE);
                                            }else {
                                                chvh.programTitleView.setText("精彩节目");
                                            }
                                        }
                                    }
                                }
                            };
                            EpgManager2.getInstance().loadProgramByChannelId(context,channel.getEpgId(),callback);
                        }
                    } else {
                        // Without an EPG id there is nothing to look up, so the placeholder is
                        // shown directly.
                        chvh.epgArea.setVisibility(View.VISIBLE);
                        chvh.programTitleView.setText("精彩节目");
                        chvh.programTitleView.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The view is inflated against the parent without attaching it. Its height is then
            // overridden with itemHeight, and it gets MATCH_PARENT width only when the layout
            // supplied no params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_list, parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            } else {
                lp.height = itemHeight;
            }
            view.setLayoutParams(lp);

            return new ChannelViewHolder(view);
        }

        /**
         * Nothing is released on unbind; a late EPG callback is kept from writing to a reused row
         * by the item check in onFinish.
         */
        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

        }

        @Override
        public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(Presenter.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    /**
     * Looks up each subview of item_channel_list once, so binding and recoloring reuse the stored
     * references.
     */
    public static class ChannelViewHolder extends Presenter.ViewHolder {
        private TextView channelNumView;
        private TextView channelNameView;
        private TextView programTitleView;
        private ImageView logoView;
        private RhythmView rhythmView;
        private View epgArea;
        private ImageView arrowIcon;

        ChannelViewHolder(View itemView) {
            super(itemView);
            channelNumView = itemView.findViewById(R.id.channel_num);
            channelNameView = itemView.findViewById(R.id.channel_name);
            logoView = itemView.findViewById(R.id.channel_logo);
            rhythmView = itemView.findViewById(R.id.channel_rhythm_view);
            epgArea = itemView.findViewById(R.id.channel_epg_layout);
            arrowIcon = itemView.findViewById(R.id.channel_see);
            programTitleView = itemView.findViewById(R.id.channel_program_title);
        }
    }

}
