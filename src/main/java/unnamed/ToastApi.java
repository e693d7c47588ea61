/*
 * Gathers the toast calls so code can show, cancel and style a message without depending on which
 * toast implementation stands behind them. findMessageView is the one shared piece of logic. It
 * locates the text view inside whatever custom view was set, so text can be changed without
 * knowing that view's layout.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The members of a toast (as android.widget.Toast has them), so a toast shown another way can be used alike.
 */
public interface ToastApi {
    void show();

    void cancel();

    void setText(int resId);

    void setText(CharSequence text);

    void setDuration(int duration);

    int getDuration();

    void setGravity(int gravity, int xOffset, int yOffset);

    int getGravity();

    int getXOffset();

    int getYOffset();

    void setMargin(float horizontalMargin, float verticalMargin);

    float getHorizontalMargin();

    float getVerticalMargin();

    void setView(View view);

    View getView();

    /**
     * The view that shows the message: the view itself when it is a TextView, else the child with
     * id android.R.id.message, else the first TextView inside; null when there is none.
     */
    default TextView findMessageView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        // findViewById checks the view and all of its descendants, so a message view at any depth
        // is found before the child scan runs.
        View message = view.findViewById(android.R.id.message);
        if (message instanceof TextView) {
            return (TextView) message;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The scan is depth-first in child order and the first TextView wins. A title placed
            // above the message would therefore be returned instead.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findMessageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
