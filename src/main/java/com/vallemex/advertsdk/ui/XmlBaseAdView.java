/*
 * FrameLayout that inflates its helper's layout into itself and keeps direct references to the
 * named children, so binders need no lookups of their own.
 */
package com.vallemex.advertsdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallemex.advertsdk.R;
import com.vallemex.advertsdk.core.AdLayoutHelper;

/**
 * An ad view inflated from the layout its layout helper names: the picture or video area,
 * the countdown, the skip hint and the "ad" tag.
 */
public class XmlBaseAdView extends FrameLayout {
    public final FrameLayout contentLayout;
    public final ImageView adImage;
    public final View countdownLayout;
    public final TextView countdownText;
    public final View skipDivider;
    public final View skipButton;
    public final View adTagView;

    public XmlBaseAdView(Context context, AdLayoutHelper layoutHelper) {
        super(context);
        // Inflating with this as parent and attachToRoot true adds the layout's views as children
        // of this view, which the lookups below rely on.
        LayoutInflater.from(context).inflate(layoutHelper.getLayoutId(), this, true);
        // Each field is looked up once here; an id missing from the layout leaves its field null.
        contentLayout = findViewById(R.id.adsdk_content);
        adImage = findViewById(R.id.adsdk_image);
        countdownLayout = findViewById(R.id.adsdk_countdown_layout);
        countdownText = findViewById(R.id.adsdk_countdown_text);
        skipDivider = findViewById(R.id.adsdk_skip_divider);
        skipButton = findViewById(R.id.adsdk_skip);
        adTagView = findViewById(R.id.adsdk_tag);
    }
}
