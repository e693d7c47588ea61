/*
 * Reuses the XML ad layout for video: it hides the picture view and puts a full-size VideoView in
 * the content area.
 */
package com.vallemex.advertsdk.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallemex.advertsdk.core.AdLayoutHelper;
import com.vallemex.advertsdk.ui.XmlBaseAdView;
import com.vallemex.advertsdk.ui.video.player.VideoView;

/**
 * An ad view that plays a video in its content area.
 */
public class VideoAdView extends XmlBaseAdView {
    private final VideoView videoView;

    public VideoAdView(Context context, AdLayoutHelper layoutHelper) {
        super(context, layoutHelper);
        // GONE also frees the picture's space in the layout.
        adImage.setVisibility(View.GONE);
        videoView = new VideoView(context);
        contentLayout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Binders reach the player view here; it is the same instance for the whole life of this view.
     */
    public VideoView getAdVideoView() {
        return videoView;
    }
}
