/*
 * Shows AreaEntity items as name rows through a Leanback presenter. updateTitle lets the menu
 * recolour a row for its selected and focused state, switch its marquee, and mark the view as
 * selected. It also remembers the holder it last styled, which getLastHolder hands back to the
 * caller.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.qy.kktv.home.R;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.utils.ViewUtils2;

/**
 * Province rows of the region panel in the channel menu.
 */
public class RegionAdapter extends ListBridgeAdapter {
    private final Context context;
    /**
     * Set only by updateTitle, and only for RegionViewHolder instances.
     */
    private Presenter.ViewHolder lastHolder;

    public RegionAdapter(Context context) {
        this.context = context;
    }

    /** The holder last drawn by updateTitle; null before the first call. */
    public Presenter.ViewHolder getLastHolder() {
        return lastHolder;
    }

    /**
     * Draws a row focused (white on the focus background), selected without focus (yellow) or
     * plain.
     */
    public void updateTitle(Presenter.ViewHolder holder, boolean selected, boolean focused) {
        // Holders from another presenter are ignored and do not replace lastHolder.
        if (!(holder instanceof RegionViewHolder)) {
            return;
        }
        RegionViewHolder regionHolder = (RegionViewHolder) holder;
        lastHolder = regionHolder;
        int color;
        if (selected && focused) {
            color = R.color.white;
        } else if (selected) {
            color = R.color.c_FFE040;
        } else {
            color = R.color.channel_common_text;
        }
        regionHolder.nameText.setTextColor(context.getResources().getColor(color));
        regionHolder.view.setSelected(selected);
        // The marquee runs only while the row is both selected and focused. A selected row that
        // has lost focus keeps static yellow text.
        ViewUtils2.setHorseRaceLamp(regionHolder.nameText, selected && focused);
    }

    @Override
    protected Presenter createItemPresenter() {
        return new RegionPresenter();
    }

    private static class RegionPresenter extends Presenter {
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region_list, parent, false);
            return new RegionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            // Items that are not an AreaEntity leave a recycled row showing its previous name.
            if (item instanceof AreaEntity) {
                ((RegionViewHolder) viewHolder).nameText.setText(((AreaEntity) item).getName());
            }
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        }
    }

    public static class RegionViewHolder extends Presenter.ViewHolder {
        private final TextView nameText;

        RegionViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.region_name);
        }
    }
}
