/*
 * Downloads images over HTTP and keeps them as JPEG files in an "image" folder under the app cache
 * directory, each named by the MD5 of its URL. startDownloadImage fetches bytes through getImage
 * and readStream, decodes them and writes them with saveFile; getCacheBitmap later finds the file
 * for the same URL by the same MD5 key. The download methods block on the network, so they must be
 * called off the main thread. Paths come from KkApplication.get(), so the application has to exist
 * first.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageCache {
    /**
     * Returns null when nothing is cached for the URL; decodeFile also returns null if the file is
     * not a readable image.
     */
    public static Bitmap getCacheBitmap(String url) {
        String cacheDir = getCacheDir(KkApplication.get());
        String hashKey = FileHashUtils.getMD5String(url);
        File cacheFile = new File(cacheDir, hashKey);
        if (cacheFile.exists()) {
            return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        }
        return null;
    }


    /**
     * If a plain file has taken the "image" name, it is deleted and a directory is created in its
     * place.
     */
    public static String getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "image");
        if (!dir.isDirectory()) {
            if (dir.exists()) {
                dir.delete();
            }
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Returns null for any response other than 200. The connect timeout is 5000 ms.
     */
    public static byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inStream = conn.getInputStream();
            return readStream(inStream);
        }
        return null;
    }

    /**
     * The caller owns the returned stream and has to close it.
     */
    public static InputStream getImageStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        }
        return null;
    }

    /**
     * Copies 1 KB at a time until read returns -1, then closes both streams; the input is closed
     * here too.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Always writes JPEG at quality 80, whatever the source format was. On failure the partly
     * written file is deleted before the exception is passed on, so no broken cache entry remains.
     */
    public static void saveFile(Bitmap bm, String fileName) throws IOException {
        String dir = getCacheDir(KkApplication.get());
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File myCaptureFile = new File(dir, fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } catch (IOException | RuntimeException e) {
            myCaptureFile.delete();
            throw e;
        } finally {
            bos.close();
        }

    }

    /**
     * Names the file with the same MD5 key that getCacheBitmap uses, and swallows every error, so
     * a failed download leaves the cache without an entry.
     */
    public static void startDownloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            byte[] imageBytes = getImage(url);
            if (imageBytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                saveFile(bitmap, FileHashUtils.getMD5String(url));
            }
        } catch (Exception e) {
        }
    }

}
