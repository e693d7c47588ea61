package unnamed;

import android.view.View;

import androidx.leanback.widget.Presenter;

/**
 * Told when an item of a leanback list is clicked (OK), with its view, position, holder and item.
 */
public interface AppointListener {
    void onItemClicked(View itemView, int position, Presenter.ViewHolder holder, Object item);
}
