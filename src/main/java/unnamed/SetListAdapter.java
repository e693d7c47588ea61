/*
 * Adapts a list of SetBean items into rows of a RecyclerView, each row showing a name and an icon
 * that is visible only on the row at selectedPosition. Binding sets the text, plus the initial
 * icon and title color, by comparing the row's position with selectedPosition. Later focus changes
 * are first forwarded to two optional listeners, then recolor the title and swap the icon
 * drawable. Clicks are forwarded with the bound position. Changing selectedPosition only stores
 * the index: rows already on screen keep their look until they are bound again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.SetBean;
import com.qy.kktv.home.view.ItemFocusListener;

import java.util.ArrayList;
import java.util.List;

public class SetListAdapter extends RecyclerView.Adapter<SetListAdapter.ItemHolder> {
    private Context context;
    private List<SetBean> items = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ItemFocusListener focusedListener;
    /**
     * Index of the row that shows the icon. Focus handlers read this field when the event fires,
     * not at bind time.
     */
    private int selectedPosition = 0;

    public SetListAdapter(Context context, List<SetBean> items, int selectedPosition) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called to index into it.
        return items != null ? items.size() : 0;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.set_item_layout, parent, false);
        return new ItemHolder(view);
    }

    private OnItemClickListener itemClickListener;
    private OnItemFocusChangeListener focusChangeListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        this.focusChangeListener = onItemFocusChangeListener;
    }

    public void setOnItemViewFocusedListener(ItemFocusListener focusedListener) {
        this.focusedListener = focusedListener;
    }

    /**
     * Same effect as setSelectPosition: it only stores the index and triggers no rebind.
     */
    public void setSelect(int position) {
        this.selectedPosition = position;
    }

    public void setSelectPosition(int position) {
        this.selectedPosition = position;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_set_item_title);
            icon = view.findViewById(R.id.iv_set_icon);
        }
    }

    /**
     * The title is reset to color_ccd3db first, so only the case of focused but not chosen ends up
     * black; with hasFocus false the color is color_ccd3db whatever isChosen is.
     */
    public void updateColor(RecyclerView.ViewHolder holder, boolean hasFocus, boolean isChosen) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.title.setTextColor(context.getResources().getColor(R.color.color_ccd3db));
            if (hasFocus) {
                if (isChosen) {
                    itemHolder.title.setTextColor(context.getResources().getColor(R.color.color_ccd3db));
                } else {
                    itemHolder.title.setTextColor(context.getResources().getColor(R.color.color_000000));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, @SuppressLint("RecyclerView") final int position) {

        // A null entry leaves the title as it was, which for a recycled holder is the previous
        // row's text.
        if (items.get(position) != null) {
            SetBean setBean = items.get(position);
            // String concatenation turns a null name into the text "null" rather than throwing.
            holder.title.setText("" + setBean.getName());
        }

        // The selected row starts with a visible icon_set and a black title. Other rows use
        // INVISIBLE, so the icon keeps its layout space and titles stay aligned.
        if (selectedPosition == position) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.icon_set);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_000000));
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_ccd3db));
        }


        // The position is captured at bind time, so if items move without a rebind, the click
        // reports the old index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);

                }
            }
        });


        // External listeners are told before the colors change, so they see the row as it looked
        // before the focus change.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (focusChangeListener != null) {
                    focusChangeListener.onItemFocusChange(view, position, hasFocus);
                }

                if (focusedListener != null) {
                    focusedListener.onItemFocusChanged(view, holder, position, hasFocus);
                }

                // A focused row always gets a color_ccd3db title, and the selected one also swaps
                // to icon_set_select_ed. Losing focus restores the look set at bind time.
                if (hasFocus) {
                    holder.title.setTextColor(context.getResources().getColor(R.color.color_ccd3db));
                    if (selectedPosition == position) {
                        holder.icon.setImageResource(R.drawable.icon_set_select_ed);
                    }
                } else {
                    if (selectedPosition == position) {
                        holder.icon.setImageResource(R.drawable.icon_set);
                        holder.title.setTextColor(context.getResources().getColor(R.color.color_000000));
                    } else {
                        holder.title.setTextColor(context.getResources().getColor(R.color.color_ccd3db));
                    }
                }
            }
        });
    }

    /**
     * Receives the clicked row view and its bind-time position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Called on both gain and loss of focus, with hasFocus telling which.
     */
    public interface OnItemFocusChangeListener {
        void onItemFocusChange(View view, int position, boolean hasFocus);
    }
}
