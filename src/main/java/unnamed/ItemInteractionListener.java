/*
 * Focus callback for leanback list items, giving the item, its position and whether focus arrived
 * or left.
 */
package unnamed;

import android.view.View;

import androidx.leanback.widget.Presenter;

/**
 * Told when an item of a leanback list gains or loses focus.
 */
public interface ItemInteractionListener {
    void onItemFocusChanged(View itemView, Presenter.ViewHolder holder, Object item, int position, boolean hasFocus);
}
