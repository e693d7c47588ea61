/*
 * Base holder linking an ad's data, its presenter and its view.
 */
package com.vallemex.advertsdk.core;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Runs a shown ad's view (countdown, skip) once its resource is on screen.
 */
public abstract class ViewHolder<V extends View, M extends AdData2> {
    public M adData;
    public AdViewPresenter presenter;
    /**
     * Held weakly so the holder does not keep the view alive.
     */
    public WeakReference<V> viewRef;

    public V getView() {
        // Null when no view was set or the view has been collected.
        return viewRef == null ? null : viewRef.get();
    }

    public abstract void bind();

    /** BACK ends the ad; returns true when it was used. */
    public boolean onBackPressed() {
        return true;
    }
}
