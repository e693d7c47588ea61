/*
 * Wraps one view and a ControlHost callback for a panel. The constructor calls initViews and then
 * initListeners, so both hooks run before any subclass field initializer or constructor body.
 */
package com.qy.kktv.home.hk;

import android.content.Context;
import android.view.View;

public abstract class BasePanel {
    protected final Context context;
    protected final ControlHost callback;
    protected final View view;
    
    public BasePanel(Context context, ControlHost device, View view) {
        this.context = context;
        this.callback = device;
        this.view = view;
        initViews();
        initListeners();
    }
    
    public void hide() {
        view.setVisibility(View.GONE);
    }
    
    /**
     * Only VISIBLE counts as shown, so an INVISIBLE view also reports false.
     */
    public boolean isShow() {
        return view.getVisibility() == View.VISIBLE;
    }
    
    public void show() {
        view.setVisibility(View.VISIBLE);
    }
    
    protected abstract void initListeners();
    
    protected abstract void initViews();
}
