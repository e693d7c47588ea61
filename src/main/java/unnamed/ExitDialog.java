/*
 * An exit confirmation dialog with an ad image and three buttons: settings menu, exit and cancel.
 * The image comes from an id stored in LauncherPrefs under exitPicKey, loaded through Glide. The
 * settings and exit buttons forward to exitListener from the base class. All three buttons share
 * one focus handler that enlarges and bolds the focused label.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qy.kktv.home.R;
import com.qy.kktv.home.utils.GlideImageLoader;
import com.qy.kktv.home.utils.LauncherPrefs;

public class ExitDialog extends PlayerExitView implements View.OnFocusChangeListener {


    private TextView setMenuButton;
    private TextView exitButton;
    private TextView cancelButton;
    private ImageView adImage;


    private void onCancelClicked(View view) {
        dismissAllowingStateLoss();
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_exit;
    }


    /**
     * Callers use this factory so the push_dialog style is applied before the dialog is shown.
     */
    public static ExitDialog newInstance() {
        ExitDialog dialog = new ExitDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.push_dialog);
        return dialog;
    }


    /**
     * Dismisses first, then asks the listener for the menu; with no listener it only closes.
     */
    private void onSetMenuClicked(View view) {
        dismissAllowingStateLoss();
        if (exitListener != null) {
            exitListener.showSetMenu();
        }
    }

    /**
     * Does not dismiss; closing is left to the listener's exit handling.
     */
    private void onExitClicked(View view) {
        if (exitListener != null) {
            exitListener.exit();
        }
    }

    @Override
    protected void initView() {

        setMenuButton = getViewById(R.id.btn_show_set_menu);
        exitButton = getViewById(R.id.btn_exit);
        cancelButton = getViewById(R.id.btn_cancel);
        adImage = getViewById(R.id.iv_ad);

        String exitPicCid = new LauncherPrefs(getContext()).getCid(LauncherPrefs.exitPicKey);
        GlideImageLoader.displayImage(getActivity(), exitPicCid, adImage);
        // Shown even when no image id is stored, in which case the view may stay empty.
        adImage.setVisibility(View.VISIBLE);

        setMenuButton.setOnClickListener(view -> onSetMenuClicked(view));
        exitButton.setOnClickListener(view -> onExitClicked(view));
        cancelButton.setOnClickListener(view -> onCancelClicked(view));

        setMenuButton.setOnFocusChangeListener(this);
        exitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);
        // Cancel takes the initial focus, in touch mode as well, so an immediate confirm key press
        // dismisses rather than exits. Its focus listener is set first, so it shows the focus.
        cancelButton.requestFocus();
        cancelButton.requestFocusFromTouch();

        PlaySourceManager.getInstance().hookView(new View[]{setMenuButton, exitButton, cancelButton});
    }


    /**
     * The cast holds because this listener is registered only on the three TextView buttons. A 1.1
     * scale marks focus, and 1 restores normal size.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        view.setScaleX(hasFocus ? 1.1f : 1.f);
        view.setScaleY(hasFocus ? 1.1f : 1.f);
        ((TextView) view).setTypeface(hasFocus ? (Typeface.DEFAULT_BOLD) : (Typeface.DEFAULT));

    }

    @Override
    protected void bindListeners() {

    }
}
