/*
 * Renders rows of a TV channel list. Each DataChannel row shows the number, the name, an optional
 * coloured tag, favourite and VIP icons, a playing indicator and a line of programme text. The
 * inner ChannelItemPresenter creates and binds rows using the outer context and row height.
 * updateColor and updateFav restyle rows that are already bound when focus, selection or favourite
 * state changes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.qy.kktv.home.utils.ScreenUtils;
import com.qy.kktv.home.utils.ViewUtils2;
import com.qy.kktv.state.AppState;

/**
 * 频道列表presenter，显示台号，频道名称，该频道当前播放的节目名称，以及收藏，VIP等标识
 */
public class ChannelPresenter extends ListBridgeAdapter {

    private Context context;
    /**
     * Row height in pixels, read once in the constructor and applied to every row created in
     * onCreateViewHolder.
     */
    private int itemHeight;

    /**
     * The ChannelViewHolder most recently passed to updateColor, whatever flags came with it; null
     * until the first such call.
     */
    private Presenter.ViewHolder lastHolder;

    public ChannelPresenter(Context context) {
        this.context = context;
        // getDimension returns pixels as a float and the cast truncates it, so a value such as
        // 54.75 becomes 54.
        itemHeight = (int) context.getResources().getDimension(R.dimen.height_36);
    }

    /**
     * Returns the row last restyled by updateColor, or null if updateColor has not yet been
     * called.
     */
    public Presenter.ViewHolder getLastHolder() {
        if (null != lastHolder) {
            return lastHolder;
        }
        return null;
    }


    /**
     * First resets the row to the plain unselected look, then applies one variant. If addToView
     * and selectItem are set, the text turns white, the number and programme go bold and the name
     * scales up. If only addToView and selectedWhenPress are set, the name scales down and the
     * focus background is applied. If addToView is false, the name only scales down. Holders of
     * other types are ignored.
     */
    public void updateColor(Presenter.ViewHolder holder, boolean addToView, boolean selectItem, boolean selectedWhenPress) {
        if (holder instanceof ChannelViewHolder) {
            ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
            lastHolder = viewHolder;
            // The rhythm indicator is recoloured only while visible, which onBindViewHolder allows
            // only on the row of the currently playing channel.
            if (viewHolder.rhythmView.getVisibility() == View.VISIBLE)
                viewHolder.rhythmView.setColor(R.color.white);
            viewHolder.channelNumText.setTextColor(context.getResources().getColor(R.color.channel_common_text));
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.channel_common_text));
            viewHolder.epgText.setTextColor(context.getResources().getColor(R.color.channel_normal_text_one));
            viewHolder.epgText.getPaint().setFakeBoldText(false); //cancel font bold
            viewHolder.channelNumText.getPaint().setFakeBoldText(false); //cancel font bold

            if (addToView) {
                if (selectItem) {
                    if (viewHolder.rhythmView.getVisibility() == View.VISIBLE)
                        viewHolder.rhythmView.setColor(R.color.md_black_870);
                    viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.epgText.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.channelNumText.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.epgText.getPaint().setFakeBoldText(true); //font bold
                    viewHolder.channelNumText.getPaint().setFakeBoldText(true); //font bold
                    ScreenUtils.scaleUp(viewHolder.nameText);
                } else if (selectedWhenPress) {
                    ScreenUtils.scaleDown(viewHolder.nameText);
                    if (viewHolder.rhythmView.getVisibility() == View.VISIBLE)
                        viewHolder.rhythmView.setColor(R.color.white);
                    viewHolder.view.setBackgroundResource(R.drawable.ott_focus_item);
                    viewHolder.channelNumText.setTextColor(context.getResources().getColor(R.color.channel_common_text));
                    viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.channel_common_text));
                    viewHolder.epgText.setTextColor(context.getResources().getColor(R.color.channel_normal_text_one));
                }
            } else {
                ScreenUtils.scaleDown(viewHolder.nameText);
            }
            // Marquee scrolling follows whether the row view has focus at the time of the call,
            // not the flags, so the call must come after focus has moved.
            ViewUtils2.setHorseRaceLamp(viewHolder.epgText, viewHolder.view.hasFocus());
            ViewUtils2.setHorseRaceLamp(viewHolder.nameText, viewHolder.view.hasFocus());
        }
    }


    /**
     * 更新列表的收藏图标
     */
    public void updateFav(Presenter.ViewHolder holder, boolean isFav) {
        // A null holder is ignored, but any other holder must be a ChannelViewHolder, because the
        // cast below is unchecked.
        if (null == holder) return;
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;

        if (isFav) {
            viewHolder.favIcon.setImageResource(R.mipmap.btn_favorite_enable_focus);
            viewHolder.favIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.favIcon.setVisibility(View.GONE);
        }
    }

    // 下面相继是频道列表的初始化和绑定数据, holder, holder 的布局
    @Override
    protected Presenter createItemPresenter() {
        // Each call builds a fresh inner presenter that shares this instance's context and
        // itemHeight.
        return new ChannelItemPresenter();
    }

    /**
     * 频道列表的初始化和绑定数据, holder, holder 的布局
     */
    public class ChannelItemPresenter extends Presenter {

        @Override
        public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(Presenter.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder holder, Object o) {
            // If the holder or item is null, or the item is not a DataChannel, the row is left
            // untouched, so a recycled row keeps its previous content.
            if (holder == null || o == null) return;

            if (o instanceof DataChannel) {
                ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
                DataChannel channel = (DataChannel) o;

                String numText = channel.getChannelNum() + "";
                viewHolder.channelNumText.setText(numText);
                viewHolder.nameText.setText(channel.getChannelName());

                // 标签
                if (!TextUtils.isEmpty(channel.getTagName())) {
                    viewHolder.tagText.setText(" " + channel.getTagName() + " ");
                    viewHolder.tagText.setVisibility(View.VISIBLE);
                    // The background is cleared first because rows are recycled. Otherwise a row
                    // could keep an old tag colour when the new colour is missing or can't be
                    // parsed.
                    viewHolder.tagText.setBackground(null);
                    if (!TextUtils.isEmpty(channel.getTagColor())) {
                        // Color.parseColor throws IllegalArgumentException for text it cannot
                        // read. The exception is swallowed, and the tag stays without a
                        // background.
                        try {
                            GradientDrawable gDrawable = new GradientDrawable();
                            gDrawable.setCornerRadius(8);
                            gDrawable.setColor(Color.parseColor(channel.getTagColor()));
                            viewHolder.tagText.setBackground(gDrawable);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    viewHolder.tagText.setVisibility(View.GONE);
                }

                // 初始化
                viewHolder.favIcon.setVisibility(View.INVISIBLE);
                viewHolder.vipIcon.setVisibility(View.INVISIBLE);

                viewHolder.epgText.setTag(channel.getEpgId());
                // Programme text is chosen in this order: hidden for the search entry, then the
                // loop message, then EPG data, then the placeholder.
                String loopMesg = AppState.getInstance().getLoopEpg(channel.getId());
                // The search entry is matched both by the localized string resource and by the
                // literal Chinese name, so either form is recognised.
                if (channel.getChannelName().equals(context.getString(R.string.search)) || channel.getChannelName().equals("搜索")) {
                    //如果是搜索则隐藏节目名称
                    viewHolder.epgText.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(loopMesg)) {
                    viewHolder.epgText.setVisibility(View.VISIBLE);
                    viewHolder.epgText.setText(loopMesg);
                } else if (!TextUtils.isEmpty(channel.getEpgId())) {
                    viewHolder.epgText.setVisibility(View.VISIBLE);
                    // If getProgram returns a schedule, the row shows the title now playing, or
                    // the placeholder when nothing is playing.
                    Program program = EpgManager2.getInstance().getProgram(channel.getEpgId());
                    if (program != null) {
                        YhContent playingContent = program.getPlayingProgramContent();
                        if (playingContent != null) {
                            viewHolder.epgText.setText(playingContent.getTitle(context));
                            viewHolder.epgText.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.epgText.setText("精彩节目");
                            viewHolder.epgText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //设置默认显示值为"精彩节目"，并加载节目单
                        viewHolder.epgText.setText("精彩节目");
                        // No callback is passed, so the loaded schedule does not reach this row.
                        // The placeholder stays until the row is bound again.
                        EpgManager2.getInstance().loadProgramByChannelId(context, channel.getEpgId(), null);
                    }

                } else {
                    viewHolder.epgText.setText("精彩节目");
                    viewHolder.epgText.setVisibility(View.VISIBLE);
                }
                // 收藏
                if (channel.isFav()) {
                    viewHolder.favIcon.setImageResource(R.mipmap.btn_favorite_enable_focus);
                    viewHolder.favIcon.setVisibility(View.VISIBLE);
                }

                // VIP
                if (channel.isVip()) {
                    viewHolder.vipIcon.setVisibility(View.VISIBLE);
                }

                // 当前播放的频道
                if (o == LivePresenter.getCurrentPlayChannel()) {
                    viewHolder.rhythmView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rhythmView.setVisibility(View.GONE);
                    // The number is made visible only in this branch. The playing branch leaves
                    // its visibility as the layout or an earlier bind left it.
                    viewHolder.channelNumText.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder holder) {

        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            // Passing the parent with attach set to false lets the inflater build layout params
            // suited to that parent without adding the view to it.
            View rootView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_channel_list, viewGroup, false);

            // 设置item高度
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            // If inflation produced no params, a full-width row is created. Either way the height
            // is forced to itemHeight, so every row is the same height.
            if (null == params) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            } else {
                params.height = itemHeight;
            }
            rootView.setLayoutParams(params);
            return new ChannelViewHolder(rootView);
        }
    }


    /**
     * item children viewHolder
     */
    public static class ChannelViewHolder extends Presenter.ViewHolder {
        private TextView channelNumText; // 频道号
        private ImageView favIcon; //收藏图标
        private ImageView vipIcon; //VIP图标
        private TextView nameText; //频道名称
        private RhythmView rhythmView; // 正在播放图标
        private TextView epgText; // 当前节目名称

        private TextView tagText;

        ChannelViewHolder(View view) {
            super(view);
            channelNumText = view.findViewById(R.id.channel_num);
            nameText = view.findViewById(R.id.channel_name);
            favIcon = view.findViewById(R.id.channel_fav);
            rhythmView = view.findViewById(R.id.channel_playing);
            vipIcon = view.findViewById(R.id.channel_vip);
            epgText = view.findViewById(R.id.nowrunning);
            tagText = view.findViewById(R.id.tag_name);
        }
    }
}
