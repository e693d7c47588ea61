/*
 * Base for side panels that appear and disappear by animating the layout width of rootView between
 * the subclass's shown and hidden widths through ViewUtils2. show and hide record the visible flag
 * and then either animate or jump to the target width. Subclasses supply views in initView, data
 * in initData and focus handling in requestFocus.
 */
package com.qy.kktv.home.channel;

import android.view.View;

import com.qy.kktv.home.utils.ViewUtils2;

/**
 * @Description 面板
 */
public abstract class ChannelPanel {
    /**
     * Set before the width change starts, so isVisible reports the target state even while an
     * animation is still running.
     */
    private boolean visible;

    /**
     * Subclasses assign it in initView; show and hide resize this view, so it must be set before
     * they are called.
     */
    public View rootView;

    private void hideAnimation() {
        ViewUtils2.performLayoutWidthAnimation(rootView, getHiddenWidth());
    }

    private void hideImmediately() {
        ViewUtils2.performLayoutWidthAnimationImmediately(rootView, getHiddenWidth());
    }

    protected abstract int getHiddenWidth();

    protected abstract int getShownWidth();

    private void showAnimation() {
        ViewUtils2.performLayoutWidthAnimation(rootView, getShownWidth());
    }

    private void showImmediately() {
        ViewUtils2.performLayoutWidthAnimationImmediately(rootView, getShownWidth());
    }

    /**
     * The cast to E happens at the call site, so the receiving field's type must match the real
     * view class.
     */
    protected final <E extends View> E findView(View root, int id) {
        return root.findViewById(id);
    }

    public View getParent() {
        return rootView;
    }

    public void hide(boolean withAnimation) {
        this.visible = false;
        if (withAnimation) {
            hideAnimation();
        } else {
            hideImmediately();
        }
    }

    public abstract void initData();

    public abstract void initView(View rootView);

    public boolean isVisible() {
        return visible;
    }

    public abstract boolean requestFocus(int focusIndex);

    public void show(boolean withAnimation) {
        this.visible = true;
        if (withAnimation) {
            showAnimation();
        } else {
            showImmediately();
        }
    }

}
