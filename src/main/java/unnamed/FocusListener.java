/*
 * Callback that a leanback list calls at its edges, so the screen can move focus elsewhere when
 * the list cannot.
 */
package unnamed;

import android.view.View;

import androidx.leanback.widget.Presenter;

/**
 * Told when a D-pad move would leave the list at an edge: direction 0 left, 1 top, 2 right,
 * 3 bottom. Returns true when it moved the focus itself.
 */
public interface FocusListener {
    boolean onOverstepBorder(View itemView, Presenter.ViewHolder holder, int direction);
}
