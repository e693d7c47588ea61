/*
 * Fills a fixed twelve-key pad from a list of integer codes. Each key's face is derived from its
 * position, with three codes given a special face: "0", a clear label and a close icon. A click
 * reports both position and code to the click listener, and a focus change reports the position to
 * the focus listener. The key listener passed to the constructor is attached to every key.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.view.ItemFocusListener;

import java.util.ArrayList;
import java.util.List;

public class NumberPadAdapter extends RecyclerView.Adapter<NumberPadAdapter.NumberPadViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Position i holds 10001 + i. onBindViewHolder relies on this order for the digit labels.
     */
    List<Integer> codes;
    private OnItemClickListener clickListener;
    private OnItemFocusChangeListener focusChangeListener;

    private ItemFocusListener itemViewFocusedListener;
    private View.OnKeyListener keyListener;

    public NumberPadAdapter(Context context, View.OnKeyListener keyListener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        this.codes = new ArrayList<>();
        // The first nine codes sit at positions 0 to 8, and their labels come from position + 1.
        this.codes.add(10001);
        this.codes.add(10002);
        this.codes.add(10003);
        this.codes.add(10004);
        this.codes.add(10005);

        this.codes.add(10006);
        this.codes.add(10007);
        this.codes.add(10008);
        this.codes.add(10009);

        this.codes.add(10010);
        this.codes.add(10011);
        this.codes.add(10012);

        this.keyListener = keyListener;
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setOnItemViewFocusedListener(ItemFocusListener itemFocusListener) {
        this.itemViewFocusedListener = itemFocusListener;
    }


    /**
     * The listeners below capture the position parameter, and this annotation silences the lint
     * check against that. Nothing in this class changes the code list after construction.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(NumberPadViewHolder holder, int position) {
        // codes.get returns an Integer, and comparing it with an int literal unboxes it, so this
        // compares values, not references.
        if(codes.get(position) == 10011) {
            // The close key shows only an icon: its text is emptied and its background made
            // transparent.
            holder.textView.setText("");
            holder.textView.setBackgroundResource(R.color.bg_transparent);
            holder.imageView.setImageResource(R.drawable.ic_close_dialog);
            holder.imageView.setVisibility(View.VISIBLE);
        } else if(codes.get(position) == 10012) {
            holder.textView.setText(R.string.clear_btn);
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_normal_big));
        } else if(codes.get(position) == 10010){
            holder.textView.setText("0");
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_normal_xlg));
        } else {
            // For example, position 4, which holds code 10005, shows "5".
            holder.textView.setText("" + (position+1));
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_normal_xlg));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Both the position and the code are passed, so the listener can act on the
                    // code without mapping the position back.
                    clickListener.onItemClick(v, position, codes.get(position));
                }
            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListener != null) {
                    focusChangeListener.onItemFocusChange(v, position, hasFocus);
                }
            }
        });

        // The same key listener instance is shared by every key, and it is set only when one was
        // supplied.
        if(keyListener != null) {
            holder.itemView.setOnKeyListener(keyListener);
        }
    }

    @Override
    public NumberPadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_number_input, parent, false);
        return new NumberPadViewHolder(view);
    }

    public class NumberPadViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        ImageView imageView;

        public NumberPadViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.number_text_view);
            imageView = itemView.findViewById(R.id.number_image_view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int code);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocusChange(View view, int position, boolean hasFocus);
    }
}
