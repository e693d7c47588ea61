/*
 * Image ad data: the image url doubles as its cache key, and the bitmap holds the decoded image.
 */
package com.vallemex.advertsdk.core;

import android.graphics.Bitmap;

public class AdImage extends AdData2 {
    public String imageUrl;
    public Bitmap bitmap;

    public AdImage(AdModel adModel) {
        super(adModel);
    }

    public String getCacheKey() {
        return imageUrl;
    }
}
