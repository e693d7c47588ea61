/*
 * Long-click callback given the item's view, position, holder and data.
 */
package unnamed;

import android.view.View;

public interface ItemLongClickListener {
    boolean onItemLongClicked(View itemView, int position, androidx.leanback.widget.Presenter.ViewHolder holder, Object item);
}
