/*
 * Abstract base for a panel that is shown or hidden by changing the layout width of its parent
 * view. show and hide first record the visible flag. They then pass the subclass's show or hide
 * width to ViewUtils2, which applies it at once or animates it. Subclasses supply the two widths,
 * view setup, data loading and focus handling.
 */
package com.qy.kktv.home.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.qy.kktv.home.utils.ViewUtils2;

public abstract class BaseLayer {
	/**
	 * Set by show and hide before the width change starts, so it reports the requested state even
	 * while an animation is still running.
	 */
	private boolean visible;
	private Drawable drawableBg;
	/**
	 * Every width change in this class targets this view; it is public and is not assigned here.
	 */
	public View parent;

	public BaseLayer(BaseFramlayout baseFramLayout) {
	}

	public abstract void initView(View view);

	protected abstract int getShowWidth();

	protected abstract int getHideWidth();

	public abstract void initData();

	public abstract boolean requestFocus(int position);

	/**
	 * The cast to E is erased at runtime, so a wrong view type fails with ClassCastException at
	 * the caller's assignment, not inside this method.
	 */
	protected final <E extends View> E findView(View view, int id) {
		@SuppressWarnings("unchecked")
		E result = (E) view.findViewById(id);
		return result;
	}

	private void showImmediately() {
		ViewUtils2.performLayoutWidthAnimationImmediately(parent,
				getShowWidth());
	}

	private void hideImmediately() {
		ViewUtils2.performLayoutWidthAnimationImmediately(parent,
				getHideWidth());
	}

	private void showAnimation() {
		ViewUtils2.performLayoutWidthAnimation(parent, getShowWidth());
	}

	private void hideAnimation() {
		ViewUtils2.performLayoutWidthAnimation(parent, getHideWidth());
	}

	public void hide(boolean immediately) {
		visible = false;
		if (immediately) {
			hideImmediately();
		} else {
			hideAnimation();
		}
	}

	public void show(boolean immediately) {
		visible = true;
		if (immediately) {
			showImmediately();
		} else {
			showAnimation();
		}
	}

	public Drawable getDrawableBg() {
		return drawableBg;
	}

	public void setDrawableBg(Drawable drawableBg) {
		this.drawableBg = drawableBg;
	}

	public boolean isVisible() {
		return visible;
	}

	public View getParent() {
		return parent;
	}

}
