/*
 * Wraps one QR login panel in an inflated overlay view that it attaches to and detaches from a
 * given container. The constructor inflates the overlay and builds the panel on its login content
 * area with a retry limit of 0. show detaches the overlay from the container or any other parent,
 * then shows the panel and adds the overlay, so repeated shows never add it twice.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qy.kktv.home.R;

public class LoginOverlay {
    private final BaseLoginPanel loginPanel;

    private final ViewGroup container;
    private View overlayView;


    public LoginOverlay(Context context, ViewGroup container) {
        this.container = container;
        overlayView = LayoutInflater.from(context).inflate(R.layout.login_overlay_layout, null, false);
        View loginView = overlayView.findViewById(R.id.groupLoginContent);
        loginPanel = new QrLoginPanel(context, loginView, 0, R.string.get_qr_tip, R.string.get_qr_tip);

    }

    public void show() {
        container.removeView(overlayView);
        // Android throws if a view that already has a parent is added again, so the overlay is
        // detached from any other parent first.
        try {
            if (overlayView.getParent() != null) {
                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
            }
        } catch (Exception ignored) {

        }
        loginPanel.show(null, "kk_keyuc_Center");
        container.addView(overlayView);
    }

    public void hide() {
        loginPanel.hide();
        container.removeView(overlayView);
    }

    public void refreshQr() {
        loginPanel.refreshQrCode();
    }

    public boolean requestFocus() {
        return loginPanel.requestFocus();
    }
}
