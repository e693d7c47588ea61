/*
 * AdListener that turns a response body into a Bitmap, reading all bytes once and decoding them
 * twice: once for the size, once for the pixels.
 */
package com.vallemex.advertsdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Decodes the response body as an image, scaled down to about the given size (0 keeps it whole).
 */
public abstract class ResultCallback extends AdListener<Bitmap> {
    public final int width;
    public final int height;

    public ResultCallback(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap parseResponse(Call call, Response response) throws IOException {
        byte[] bytes = response.body().bytes();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass fills only outWidth and outHeight; no bitmap is made.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            // The sample doubles while one more halving still covers both targets; for 1920x1080
            // at 480x270 it goes 1, 2, 4 and stops, since 1920/8 is below 480, giving 480x270.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // A null bitmap means the bytes did not decode, which ends in an IOException that names
        // the request URL.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException(StringDecoder.decode("", "") + call.request().url());
        }
        return bitmap;
    }
}
