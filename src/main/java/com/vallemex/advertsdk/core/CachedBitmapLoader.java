package com.vallemex.advertsdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.vallemex.advertsdk.utils.KKLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CachedBitmapLoader extends DataLoader {

    @Override
    public AdData2 load(AdModel model, AdLifecycleHandler callback) {
        Point point = this.layoutHelper.getSize();
        AdImage result = new AdImage(model);
        result.imageUrl = model.res.content;
        String suffix = null;
        if (point != null) {
            suffix = IoUtils.digestHex(point.toString());
        }
        String cacheName = suffix != null ? result.getCacheKey() + suffix : result.getCacheKey();
        InputStream in = DataLoader.resourceCache.getStream(cacheName);
        byte[] buffer = null;
        Bitmap bitmap = null;
        if(in != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[256];

                int readSize;
                while ((readSize = in.read(chunk)) != -1) {
                    baos.write(chunk, 0, readSize);
                }

                buffer = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(in);
            }
        }
        if (buffer == null) {
            bitmap = null;
        }else {
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        }
        if (bitmap == null) {
            KKLog.i(StringDecrypt.decrypt("", ""));
            String s = StringDecrypt.decrypt("", "");
            s = s + result.imageUrl;
            EventLogger.logEvent(117, model, s, null);
            String imageUrl = result.imageUrl;
            HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
            requestBuilder.requestBuilder.url(imageUrl);
            requestBuilder.requestBuilder.get();
            BitmapCacheCallback downloadCallback = new BitmapCacheCallback(this,
                    point != null ? point.x : 0, point != null ? point.y : 0, model, callback,
                    cacheName, result);
            requestBuilder.enqueue(downloadCallback);
            result = null;
        } else {
            Logger.debug(StringDecrypt.decrypt("", ""));
            EventLogger.logEvent(116, model, StringDecrypt.decrypt("", ""), null);
            result.bitmap = bitmap;
        }
        return result;
    }

}
