/*
 * Shows a Toast's view as a panel on the host activity's own window and removes it on a
 * main-thread timer. show() moves itself to the main looper when needed, clears any earlier view
 * through hide(), adds the new view with layout values copied from the toast, and posts
 * hideRunnable. hide() cancels that post and removes the view. shownView is the only state the two
 * share.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Shows a toast's view in a panel of the activity's own window (so it needs no notification
 * permission) and removes it after the toast's duration: Toast.LENGTH_LONG 3.5 s, else 2 s.
 */
final class ToastWindow {
    private static final long SHORT_MS = 2000;
    private static final long LONG_MS = 3500;

    private final Activity activity;
    private final ToastApi toast;
    /**
     * Bound to the main looper, so the hide timer and a re-posted show() both run on the UI
     * thread, where the WindowManager calls are made.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between a successful addView and the next hide().
     */
    private View shownView;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    ToastWindow(Activity activity, ToastApi toast) {
        this.activity = activity;
        this.toast = toast;
    }

    void show() {
        // Off the main thread, the call is re-posted and returns at once, so the view appears
        // later rather than before show() returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            return;
        }
        View view = toast.getView();
        if (view == null || activity.isFinishing()) {
            return;
        }
        // Clearing the previous view first also cancels its timer, so two quick shows leave one
        // view and one timer.
        hide();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Ties the panel to the activity's window; if the decor view has no token yet, addView
        // throws and the catch below handles it.
        params.token = activity.getWindow().getDecorView().getWindowToken();
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.gravity = toast.getGravity();
        params.x = toast.getXOffset();
        params.y = toast.getYOffset();
        params.horizontalMargin = toast.getHorizontalMargin();
        params.verticalMargin = toast.getVerticalMargin();
        try {
            activity.getWindowManager().addView(view, params);
            shownView = view;
            // Example: LENGTH_LONG gives 3500 ms, and any other value, including a custom
            // millisecond count, gives 2000 ms.
            handler.postDelayed(hideRunnable, toast.getDuration() == Toast.LENGTH_LONG ? LONG_MS : SHORT_MS);
        } catch (RuntimeException e) {
            // A failed add leaves nothing shown and posts no timer.
            shownView = null;
        }
    }

    void hide() {
        handler.removeCallbacks(hideRunnable);
        if (shownView != null) {
            try {
                activity.getWindowManager().removeViewImmediate(shownView);
            } catch (RuntimeException ignored) {
                // the window is already gone
            }
            shownView = null;
        }
    }
}
