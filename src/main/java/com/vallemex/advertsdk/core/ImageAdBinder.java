/*
 * Binds an already decoded ad picture into an inflated ad view, with ViewHolderImpl as the holder
 * that drives the shown ad.
 */
package com.vallemex.advertsdk.core;

import android.content.Context;

import com.vallemex.advertsdk.ui.XmlBaseAdView;

/**
 * Shows an image ad: the picture is ready when bound, so the ad displays at once.
 */
public class ImageAdBinder extends AdViewPresenter<XmlBaseAdView, AdImage> {

    @Override
    public ViewHolder<XmlBaseAdView, AdImage> createRenderer() {
        return new ViewHolderImpl<XmlBaseAdView, AdImage>();
    }

    @Override
    public XmlBaseAdView createView(Context context, AdLayoutHelper layoutHelper) {
        return new XmlBaseAdView(context, layoutHelper);
    }

    @Override
    public void unbindView(XmlBaseAdView view) {
        if (view != null) {
            // Clearing the bitmap drops the view's reference to it; a null view is ignored.
            view.adImage.setImageBitmap(null);
        }
    }

    @Override
    public void bindView(XmlBaseAdView view, AdImage data) {
        // Assumes view and data are both non-null; load() runs only after the picture is set.
        view.adImage.setImageBitmap(data.bitmap);
        load();
    }
}
