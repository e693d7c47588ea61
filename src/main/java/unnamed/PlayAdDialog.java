/*
 * Loads the play-ad image URL into its ImageView when the view is built, and posts an auto-close
 * task on the root view. Closing by timer or by key goes through dismissAllowingStateLoss, and
 * onDismiss removes the pending task.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.qy.kktv.R;
import com.qy.kktv.home.utils.GlideImageLoader;

/**
 * The in-play ad picture (AdManager.getPlayAdurl). LiveMainActivity shows it at most once a day;
 * it closes by itself after SHOW_MILLIS, or on BACK or OK.
 */
public class PlayAdDialog extends BaseDialogFragment {

    /**
     * Milliseconds, passed to rootView.postDelayed.
     */
    private static final long SHOW_MILLIS = 10000;

    private ImageView adImage;
    private final Runnable autoClose = new Runnable() {
        @Override
        public void run() {
            // Dismissing with state loss allowed means a close that fires after the host's state
            // is saved does not throw.
            dismissAllowingStateLoss();
        }
    };

    public static PlayAdDialog newInstance() {
        PlayAdDialog dialog = new PlayAdDialog();
        // The style is set before the dialog is shown, which DialogFragment requires.
        dialog.setStyle(STYLE_NORMAL, R.style.push_dialog);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_play_ad;
    }

    @Override
    protected void initView() {
        adImage = getViewById(R.id.iv_play_ad);
        GlideImageLoader.displayImage(context, AdManager.getInstance().getPlayAdurl(), adImage);
    }

    @Override
    protected void bindListeners() {
        rootView.postDelayed(autoClose, SHOW_MILLIS);
    }

    @Override
    public boolean keyBack(int keyCode) {
        // A remote's OK key sends DPAD_CENTER or ENTER. All three keys close the ad and consume
        // the key; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            dismissAllowingStateLoss();
            return true;
        }
        return super.keyBack(keyCode);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (rootView != null) {
            // Cancels the timer so it cannot fire on a dismissed dialog. rootView is checked
            // because the view may never have been built.
            rootView.removeCallbacks(autoClose);
        }
        super.onDismiss(dialog);
    }
}
