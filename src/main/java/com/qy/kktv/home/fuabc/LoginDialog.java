/*
 * Hosts the QR login overlay inside a dialog fragment. When the base dialog builds its view, the
 * group container is looked up and an overlay is created and shown in it. Dismissing the dialog,
 * or calling hideLogin, hides that overlay so its panel stops its timers and animation.
 */
package com.qy.kktv.home.fuabc;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.qy.kktv.home.R;

import unnamed.BaseDialogFragment;

public class LoginDialog extends BaseDialogFragment {
    private FrameLayout container;

    private LoginOverlay overlay;

    @Override
    public int getLayoutId() {
        return R.layout.kk_buy_bottom_container_layout;
    }

    @Override
    public void initView() {
        container = (FrameLayout) getViewById(R.id.groupView);
        createLoginView();
    }

    private void createLoginView() {
        // A new overlay each time the view is set up, since the container is new then.
        overlay = new LoginOverlay(context, container);
        overlay.show();
    }

    @Override
    protected void bindListeners() {

    }

    public static LoginDialog newInstance() {
        LoginDialog dialog = new LoginDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.fragment_dialog_style);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // overlay is null if the view was never set up, so dismissing before initView only runs
        // the base dismissal.
        if (overlay != null) {
            overlay.hide();
        }
    }

    public void hideLogin() {
        if (overlay != null) {
            overlay.hide();
        }
    }
}
