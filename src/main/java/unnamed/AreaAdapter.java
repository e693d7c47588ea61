/*
 * Binds AreaEntity rows to set_item_layout and tracks one selected index. A row's icon and text
 * colour depend on both selection and focus. They are worked out when the row is bound and again
 * whenever its focus changes, which is why each bind also installs a focus listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.AreaEntity;

import java.util.List;

/**
 * Province list of the settings panel. Rows look like SetListAdapter's: the selected province
 * shows the mark icon and dark text, the others light text. A click reports the row's area.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<AreaEntity> areas;
    /**
     * Index into areas of the selected row; it is not range-checked, so a value outside the list
     * just means no row looks selected.
     */
    private int selectPosition;
    private AreaItemClickListener clickListener;

    public AreaAdapter(Context context, List<AreaEntity> areas, int selectPosition) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.areas = areas;
        this.selectPosition = selectPosition;
    }

    public interface AreaItemClickListener {
        void onItemClick(View view, int position, AreaEntity area);
    }

    public void setOnItemClickListener(AreaItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Both setters only store the index and call no notify method, so rows already on screen keep
     * their look until rebound or until their focus changes.
     */
    public void setSelectPosition(int position) {
        this.selectPosition = position;
    }

    public void setSelect(int position) {
        this.selectPosition = position;
    }

    @Override
    public int getItemCount() {
        return areas != null ? areas.size() : 0;
    }

    @Override
    public AreaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AreaHolder(inflater.inflate(R.layout.set_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final AreaHolder holder, int position) {
        final AreaEntity area = areas.get(position);
        // A null entity or a null name shows an empty title instead of failing.
        holder.title.setText(area != null && area.getName() != null ? area.getName() : "");
        // Uses the view's focus at bind time, since a reused row can be bound while it already
        // holds focus.
        showState(holder, position == selectPosition, holder.itemView.hasFocus());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, not the one bound, because rows can move after
                // binding; NO_POSITION is skipped while the row is being removed.
                int pos = holder.getAdapterPosition();
                if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(v, pos, areas.get(pos));
                }
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showState(holder, holder.getAdapterPosition() == selectPosition, hasFocus);
            }
        });
    }

    private void showState(AreaHolder holder, boolean selected, boolean focused) {
        holder.icon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        if (selected) {
            holder.icon.setImageResource(focused ? R.drawable.icon_set_select_ed : R.drawable.icon_set);
        }
        // Selected and unfocused gives dark text with icon_set. Selected and focused gives light
        // text with icon_set_select_ed. Not selected gives light text with the icon INVISIBLE,
        // which keeps its space so titles stay aligned.
        int color = selected && !focused ? R.color.color_000000 : R.color.color_ccd3db;
        holder.title.setTextColor(context.getResources().getColor(color));
    }

    public static class AreaHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        AreaHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_set_item_title);
            icon = view.findViewById(R.id.iv_set_icon);
        }
    }
}
