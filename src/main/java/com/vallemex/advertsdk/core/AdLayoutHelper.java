/*
 * Base for placing an ad view. layout delegates to applyLayoutParams, which by default fills the
 * parent, and the sizes come from a weakly held container. Subclasses must supply the layout id
 * and may override any step of the chain.
 */
package com.vallemex.advertsdk.core;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.vallemex.advertsdk.core.external.AdPosition;

import java.lang.ref.WeakReference;

/**
 * Places an ad view: which layout it inflates, its size and its layout parameters.
 */
public abstract class AdLayoutHelper {
    /**
     * Held weakly so the helper does not keep a container alive; it may be null or cleared at any
     * time.
     */
    public WeakReference<ViewGroup> containerRef;
    public AdPosition position = AdPosition.DEFAULT;

    public void layout(View view, ViewGroup parent, AdData2 data) {
        applyLayoutParams(view, parent, data);
    }

    public void applyLayoutParams(View view, ViewGroup parent, AdData2 data) {
        // By default the view fills the parent; parent and data go unused here but are passed on
        // so that overrides can size by them.
        layoutFullSize(view, parent, data);
    }

    public void layoutFullSize(View view, ViewGroup parent, AdData2 data) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The size of the container the ad goes in, or null when there is none laid out yet. */
    public Point getScreenSize() {
        ViewGroup container = containerRef == null ? null : containerRef.get();
        // A container that has not been measured yet reports 0, which is treated like having no
        // container.
        if (container == null || container.getWidth() <= 0 || container.getHeight() <= 0) {
            return null;
        }
        return new Point(container.getWidth(), container.getHeight());
    }

    /** The size the ad is shown at, or null when it is not known. */
    public Point getSize() {
        // Defaults to the container size; subclasses can return another size.
        return getScreenSize();
    }

    public abstract int getLayoutId();
}
