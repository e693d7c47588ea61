/*
 * Bundles the layout helper, loader and presenter that one container uses for a resource type, and
 * release tears them down together.
 */
package com.vallemex.advertsdk.core;

import android.view.View;

import com.vallemex.advertsdk.KkAdManager;

/**
 * What a container uses for one kind of resource: how the view is laid out, how the
 * resource is loaded, and how it is shown.
 */
public class AdSlot<L extends AdLayoutHelper, D extends DataLoader, P extends AdViewPresenter> {
    public final L layoutHelper;
    public final D loader;
    public final P presenter;

    public AdSlot(L layoutHelper, D loader, P presenter) {
        this.layoutHelper = layoutHelper;
        this.loader = loader;
        this.presenter = presenter;
    }

    public void release() {
        // Cancels the renderer's pending tick on the shared main handler first, so it cannot fire
        // on a view that is being unbound.
        if (presenter.renderer instanceof ViewHolderImpl) {
            KkAdManager.getInstance().mainHandler.removeCallbacks(((ViewHolderImpl) presenter.renderer).tickRunnable);
        }
        // The presenter's view may already be gone, in which case unbindView receives null.
        View view = presenter.viewRef == null ? null : (View) presenter.viewRef.get();
        presenter.unbindView(view);
        // Clearing the container makes a FetchTask that is still queued for this loader return
        // without loading.
        loader.container = null;
    }
}
