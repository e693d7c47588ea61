package com.vallemex.advertsdk.core;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import okhttp3.Call;

public class BitmapCacheCallback extends ResultCallback {

    public final CachedBitmapLoader loader;
    public final AdModel request;
    public final AdLifecycleHandler callback;
    public final String cacheKey;
    public final AdImage result;

    public BitmapCacheCallback(CachedBitmapLoader loader, int width, int height, AdModel request, AdLifecycleHandler callback, String cacheKey, AdImage result) {
        super(width, height);
        this.loader = loader;
        this.request = request;
        this.callback = callback;
        this.cacheKey = cacheKey;
        this.result = result;
    }

    @Override
    public void onSuccess(Object o) {
        Bitmap bitmap = (Bitmap) o;
        String eventName = StringDecrypt.decrypt("", "");
        byte[] bytes = null;
        EventLogger.logEvent(115, request, eventName, null);
        ResourceCache cache = DataLoader.resourceCache;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bytes = stream.toByteArray();
        }
        cache.putBytes(cacheKey, bytes);
        result.bitmap = bitmap;
        callback.onLoaded(result);
    }

    @Override
    public void onFailure(Call call, Exception e) {
        String tag = StringDecrypt.decrypt("", "");
        EventLogger.logEvent(204, request, tag, e);
        callback.onFailed(e);
    }
}
