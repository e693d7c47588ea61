/*
 * Builder-style downloader: construct it with the URL and target, optionally call buildGzip, then
 * call start, which blocks until the transfer ends. start fetches the URL with HttpRequest,
 * optionally wraps the stream in a GZIPInputStream, copies it to target.tmp and renames that file
 * to the target. The finally block removes the temporary file whenever it is still there.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Downloads one URL into a file on the calling thread. With buildGzip(true) a gzip-compressed
 * download is unpacked while it is written. The file is first written beside the target and only
 * replaces it when the download completed, so a failed download leaves the old file in place.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    private final Context context;
    private final String url;
    private final File target;
    private boolean gzip;

    public FileDownloader(Context context, String url, File target) {
        this.context = context;
        this.url = url;
        this.target = target;
    }

    public FileDownloader buildGzip(boolean gzip) {
        this.gzip = gzip;
        return this;
    }

    /**
     * @return true when the file was written
     */
    public boolean start() {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(target.getAbsolutePath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpRequest request = HttpRequest.get(url).connectTimeout(10000).readTimeout(30000);
            // Any status other than OK ends here; the temporary file has not been created yet and
            // the target is untouched.
            if (!request.ok()) {
                Log.w(TAG, "download refused " + request.code() + ": " + url);
                return false;
            }
            in = new BufferedInputStream(request.stream());
            // The stream is unpacked only when gzip was requested and the data starts with the
            // gzip magic, so a plain response still downloads as is.
            if (gzip && isGzip(in)) {
                in = new GZIPInputStream(in);
            }
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closed before the rename so all data reaches the temporary file, and set to null so
            // the finally block does not close it again.
            out.close();
            out = null;
            // If the old target cannot be deleted, start returns false and finally removes the
            // temporary file, so the old target stays as it was.
            if (target.exists() && !target.delete()) {
                return false;
            }
            // After a successful rename no temporary file is left for finally to delete; a failed
            // rename returns false and the temporary file is removed.
            return temp.renameTo(target);
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + url, e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /** Looks at the first two bytes (gzip magic 1f 8b) without consuming them. */
    private static boolean isGzip(InputStream in) throws java.io.IOException {
        // A mark limit of 2 lets reset return to the first byte; this needs a stream that supports
        // mark, which the BufferedInputStream above provides.
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        return b1 == 0x1f && b2 == 0x8b;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
