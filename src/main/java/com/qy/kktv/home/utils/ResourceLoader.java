/*
 * Reads a named asset fully into a UTF-8 string. When the name ends in ".gz" but is missing, it
 * falls back to the name without that suffix. It gunzips only when the caller asks for it and the
 * stream really starts with the gzip header, so packed and already-unpacked assets both load. Any
 * error gives null.
 */
package com.qy.kktv.home.utils;

import android.content.res.AssetManager;

import com.qy.kktv.home.KkApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a text file bundled in the app's assets.
 */
public class ResourceLoader {

    /**
     * Returns the asset's text (UTF-8), gunzipped first when gzip is set and the data is gzip;
     * null when it is missing or unreadable.
     */
    public static String loadFromResource(String name, boolean gzip) {
        KkApplication app = KkApplication.get();
        // Without an application context the assets cannot be opened, so the result is null.
        if (app == null || name == null) {
            return null;
        }
        InputStream in = null;
        try {
            AssetManager assets = app.getAssets();
            try {
                in = new BufferedInputStream(assets.open(name));
            } catch (FileNotFoundException e) {
                // aapt packs "x.gz" assets as "x", already unpacked.
                if (!name.endsWith(".gz")) {
                    // A missing asset without ".gz" is rethrown, and the outer catch turns it into
                    // null.
                    throw e;
                }
                in = new BufferedInputStream(assets.open(name.substring(0, name.length() - 3)));
            }
            // The header is checked because the stripped-name asset is already plain text, and
            // gunzipping it would fail.
            if (gzip && isGzip(in)) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole content is decoded at once, so a multi-byte character split across buffers
            // still comes out intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Closing the outermost stream also closes the streams it wraps, including the asset
            // stream.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** True when the stream starts with the gzip magic bytes; the stream is left unread. */
    private static boolean isGzip(InputStream in) throws IOException {
        // The BufferedInputStream built above supports mark, which lets the two peeked bytes be
        // read again after reset.
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        // An empty or one-byte stream reads -1 and is treated as not gzip.
        return b1 == 0x1f && b2 == 0x8b;
    }
}
