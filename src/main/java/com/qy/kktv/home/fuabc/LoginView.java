/*
 * Custom frame layout that inflates the bottom container layout into itself and, once built, shows
 * a login overlay in the layout's group view. The overlay is created once and reused, so
 * createLoginView can show it again after hide. createLoginView does nothing when the group view
 * is missing from the layout.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.qy.kktv.home.R;

public class LoginView extends FrameLayout {

    private Context context;
    private FrameLayout container;

    private LoginOverlay loginOverlay;

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.kk_buy_bottom_container_layout, this);
        container = (FrameLayout) findViewById(R.id.groupView);
        createLoginView();
    }


    public void createLoginView() {
        if (container == null) {
            return;
        }
        if (loginOverlay == null) {
            loginOverlay = new LoginOverlay(context, container);
        }
        loginOverlay.show();
    }


    public void hide() {
        if (loginOverlay != null) {
            loginOverlay.hide();
        }
    }

}
