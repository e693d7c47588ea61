package com.qy.kktv.home.utils;

import android.content.res.AssetManager;

import com.qy.kktv.home.KkApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a text file bundled in the app's assets.
 */
public class ResourceLoader {

    /**
     * Returns the asset's text (UTF-8), gunzipped first when gzip is set; null when it is missing
     * or unreadable.
     */
    public static String loadFromResource(String name, boolean gzip) {
        KkApplication app = KkApplication.get();
        if (app == null || name == null) {
            return null;
        }
        InputStream in = null;
        try {
            AssetManager assets = app.getAssets();
            in = assets.open(name);
            if (gzip) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
