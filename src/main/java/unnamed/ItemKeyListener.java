/*
 * Callback that gets a key event along with the item's view, position, holder and data.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public interface ItemKeyListener {
    boolean onKeyEvent(View itemView, int position, KeyEvent keyEvent, int keyCode, androidx.leanback.widget.Presenter.ViewHolder itemHolder, Object item);
}
