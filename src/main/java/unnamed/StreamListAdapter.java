/*
 * Shows a list of KkVideoStream entries as RecyclerView rows, each with a stream label and an
 * indicator image. onCreateViewHolder inflates a row. onBindViewHolder builds the row's label,
 * highlights the row at selectedPosition, and sets click and focus handlers that pass events to
 * whichever listeners are set. selectedPosition is read at bind time and again in focus callbacks,
 * so moving the highlight takes setSelect or setSelectPosition plus a rebind. setData only swaps
 * the list reference and sends no change notification.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.view.ItemFocusListener;

import java.util.ArrayList;
import java.util.List;

public class StreamListAdapter extends RecyclerView.Adapter<StreamListAdapter.ItemViewHolder> {

    private LayoutInflater layoutInflater;
    private Context context;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView indicator;

        public ItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.stream_title);
            indicator = view.findViewById(R.id.indicator);
        }
    }

    /**
     * Starts empty, so getItemCount returns 0 before setData runs; a null list passed to setData
     * also gives zero rows.
     */
    private List<KkVideoStream> streams = new ArrayList<>();

    /**
     * Index of the highlighted row. The default of 0 highlights the first row before any selection
     * is made, and setSelect and setSelectPosition both write this field the same way.
     */
    private int selectedPosition = 0;

    public StreamListAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return streams != null ? streams.size() : 0;
    }

    public void setData(List<KkVideoStream> streams) {
        this.streams = streams;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocusChange(View itemView, int position, boolean hasFocus);
    }

    private OnItemClickListener itemClickListener;

    private OnItemFocusChangeListener itemFocusChangeListener;

    private ItemFocusListener itemViewFocusedListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener listener) {
        this.itemFocusChangeListener = listener;
    }

    public void setOnItemViewFocusedListener(ItemFocusListener listener) {
        this.itemViewFocusedListener = listener;
    }

    public void setSelect(int position) {
        this.selectedPosition = position;
    }

    public void setSelectPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Resets the title to white first, so only a row that is selected and unfocused ends up
     * primary-coloured. The indicator is left as it is, and holders of other types are ignored.
     */
    public void updateColor(RecyclerView.ViewHolder viewHolder, boolean isSelect, boolean focused) {
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            if (isSelect) {
                if (focused) {
                    holder.title.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    holder.title.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, @SuppressLint("RecyclerView") int position) {
        String streamStr = context.getResources().getString(R.string.kk_stream_text);
        // A 1-based number is appended to the label, so position 0 is shown as number 1.
        int postionReal = position + 1;

        KkVideoStream kkVideoStream = streams.get(position);

        // An empty hd gives the stream text plus the number. An hd containing "流畅" gives hd plus
        // the stream text with no number, and any other hd gives hd, the stream text and the
        // number.
        if (TextUtils.isEmpty(kkVideoStream.getHd())) {
            holder.title.setText(streamStr + postionReal);
        } else {
            if (kkVideoStream.getHd().contains("流畅")) {
                holder.title.setText(kkVideoStream.getHd() + streamStr);
            } else {
                holder.title.setText(kkVideoStream.getHd() + streamStr + postionReal);
            }
        }

        // Both branches set visibility and colour because recycled holders may still carry the
        // previous row's highlight.
        if (selectedPosition == position) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.indicator.setImageResource(R.drawable.bg_indicator_drawable);
            holder.title.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.indicator.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        }

        // position is captured when the row is bound, so listeners receive that index until the
        // row is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

        // Listeners are notified before the colours change. Gaining focus turns the title white,
        // and on the selected row the indicator switches to its white variant. Losing focus
        // restores the bind-time look.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (itemFocusChangeListener != null) {
                    itemFocusChangeListener.onItemFocusChange(v, position, hasFocus);
                }

                // 获取焦点的 ViewHolder
                if (itemViewFocusedListener != null) {
                    itemViewFocusedListener.onItemFocusChanged(v, holder, position, hasFocus);
                }

                if (hasFocus) {
                    holder.title.setTextColor(context.getResources().getColor(R.color.white));

                    if (selectedPosition == position) {
                        holder.indicator.setImageResource(R.drawable.bg_indicator_white_drawable);
                    }
                } else {
                    if (selectedPosition == position) {
                        holder.indicator.setImageResource(R.drawable.bg_indicator_drawable);
                        holder.title.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    } else {
                        holder.title.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        View view = layoutInflater.inflate(R.layout.list_item_stream, parent, false);
        return new ItemViewHolder(view);
    }
}
