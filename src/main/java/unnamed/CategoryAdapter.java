/*
 * Shows a list of DataType categories as text rows, strikes through and recolours those marked
 * deleted, and passes clicks and focus changes with the bound position to listener callbacks. A
 * selected position set from outside decides which row updateColor and updateNameColor draw as
 * selected. updateColor also records the holder it last drew. To have the first bind of the
 * selected row draw it selected, setSelectedPosition and setFirstInit(true) must both be called
 * before binding.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.utils.CategoryHelper;
import com.qy.kktv.home.utils.ChannelManager;
import com.qy.kktv.home.utils.ViewUtils2;
import com.qy.kktv.home.view.ItemFocusListener;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private LayoutInflater inflater;
    /**
     * This list is replaced wholesale by setData. getItemCount treats null as empty.
     */
    private List<DataType> data = new ArrayList<>();
    private Context context;

    private OnItemClickListener itemClickListener;

    private OnItemFocusChangeListener itemFocusChangeListener;
    private ItemFocusListener itemViewFocusedListener;
    /**
     * This is changed only through setSelectedPosition; clicks in this class never move it.
     */
    private int selectedPosition;
    /** While set, the next bind of the selected row draws it selected (no row has focus yet). */
    private boolean firstInit;
    /** The row last drawn by updateColor. */
    private RecyclerView.ViewHolder lastHolder;

    public CategoryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    private void dispatchItemClick(CategoryViewHolder viewHolder, int position, View view) {
        if(itemClickListener != null) {
            itemClickListener.onItemClick(viewHolder, view, position);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The given list reference is stored as is, and every row is rebound.
     */
    public void setData(List<DataType> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener listener) {
        this.itemFocusChangeListener = listener;
    }

    public void setOnItemViewFocusedListener(ItemFocusListener itemFocusListener) {
        this.itemViewFocusedListener = itemFocusListener;
    }


    /**
     * Nothing is redrawn here; the new value takes effect on the next bind or colour update.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setFirstInit(boolean firstInit) {
        this.firstInit = firstInit;
    }

    public RecyclerView.ViewHolder getLastHolder() {
        return lastHolder;
    }

    /**
     * Draws a row as focused (white), selected without focus (yellow) or plain; a hidden category
     * keeps its hidden colour unless focused. Holders of other types are ignored.
     */
    public void updateColor(RecyclerView.ViewHolder holder, boolean selected, boolean hasFocus) {
        if (!(holder instanceof CategoryViewHolder)) {
            return;
        }
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        lastHolder = categoryViewHolder;
        // getAdapterPosition can be negative for a detached holder, so dataType becomes null and
        // an unselected row falls back to the normal colour.
        int position = categoryViewHolder.getAdapterPosition();
        DataType dataType = (data != null && position >= 0 && position < data.size()) ? data.get(position) : null;
        int color;
        // The checks run in order, so selection beats the hidden state. A hidden row with
        // selected=true and hasFocus=false gets the yellow colour; only an unselected hidden row
        // keeps the hidden colour.
        if (selected && hasFocus) {
            color = R.color.white;
        } else if (selected) {
            color = R.color.c_FFE040;
        } else if (dataType != null && dataType.isDelete()) {
            color = R.color.selector_item_channel_hide;
        } else {
            color = R.color.selector_item_channel_normal;
        }
        categoryViewHolder.nameView.setTextColor(context.getResources().getColor(color));
        categoryViewHolder.itemView.setSelected(selected);
        // setHorseRaceLamp is switched on only for a row that is both selected and focused, and
        // off in every other case.
        ViewUtils2.setHorseRaceLamp(categoryViewHolder.nameView, selected && hasFocus);
    }

    /**
     * Toggles the quick-hide look of a single row and shows a toast naming it. The DataType is
     * left unchanged, so a later bind repaints the row from isDelete. A null holder or a negative
     * position does nothing.
     */
    public void updateNameColor(CategoryViewHolder categoryViewHolder, boolean hasFocus, int position, boolean isQuickHidden) {
        if(categoryViewHolder == null || position < 0) {
            return;
        }
        // The lamp is switched on only when the row has focus and is the current selectedPosition.
        if(hasFocus && position == selectedPosition) {
            ViewUtils2.setHorseRaceLamp(categoryViewHolder.nameView, true);
        } else {
            ViewUtils2.setHorseRaceLamp(categoryViewHolder.nameView, false);
        }
        // The name comes from the TextView, so it is whatever the last bind set, which is the
        // native name for the local-setting row.
        String channelName = categoryViewHolder.nameView.getText().toString();
        if(isQuickHidden) {
            //快速隐藏频道
            categoryViewHolder.nameView.setPaintFlags(categoryViewHolder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            categoryViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.selector_item_channel_hide));
            ToastUtil.show("已隐藏 [" +channelName +"] 频道分类");
        } else {
            ToastUtil.show("已恢复显示 [" +channelName +"] 频道分类");
            categoryViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.selector_item_channel_normal));
            categoryViewHolder.nameView.setPaintFlags(categoryViewHolder.nameView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }


    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        DataType dataType = data.get(position);
        if(dataType != null) {
            // The local-setting category shows the name from ChannelManager instead of its own
            // cateName.
            if(CategoryHelper.isLocalSetting(dataType)) {
                holder.nameView.setText(ChannelManager.getInstance().getNativeName());
            } else {
                holder.nameView.setText(dataType.getCateName());
            }
            holder.nameView.setTextColor(context.getResources().getColor(R.color.selector_item_channel_normal));
            // The icon is hidden on every row bound here.
            holder.iconView.setVisibility(View.GONE);
            // Both branches set the flag and the colour, so a recycled holder that last showed a
            // hidden row does not keep its strike-through.
            if(dataType.isDelete()) {
                //快速隐藏频道
                holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.selector_item_channel_hide));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.selector_item_channel_normal));
                holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }

        // The listeners capture the position passed in at bind time, so they report the bound
        // position until the row is rebound.
        holder.itemView.setOnClickListener(view -> {
            dispatchItemClick(holder, position, view); // 分发点击事件
        });
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (itemFocusChangeListener != null) {
                itemFocusChangeListener.onItemFocusChange(view, position, hasFocus);
            }
            if (itemViewFocusedListener != null) {
                itemViewFocusedListener.onItemFocusChanged(view, holder, position, hasFocus);
            }
        });
        // firstInit is cleared on the first match, so only that one bind draws the initial
        // selection. Later binds of the row use the plain colours above.
        if (firstInit && position == selectedPosition) {
            firstInit = false;
            updateColor(holder, true, false);
        }


    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_mobile_list, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * The name and icon views are looked up once, when the holder is created.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        private ImageView iconView;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_play_favorite_group_name);
            iconView = itemView.findViewById(R.id.item_play_favorite_group_icon);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder itemView, View view, int position);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocusChange(View view, int position, boolean hasFocus);
    }
}
