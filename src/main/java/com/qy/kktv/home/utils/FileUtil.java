/*
 * Places app files under the external files directory, or the internal one when no external
 * directory is available, in per-purpose subdirectories that getAppDir creates on demand. Update
 * APKs are named from version code and MD5, so deleteOldFile can keep exactly the current one;
 * videos are named by the MD5 of their URL. download writes through a .tmp file and renames it,
 * and readFile detects gzip from the first two bytes.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.qy.kktv.home.d.UpdateEntity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Files of the app: the update APK, splash videos, downloaded channel files.
 */
public class FileUtil {
    private static final String UPDATE_DIR = "update";
    private static final String VIDEO_DIR = "video";

    private static File getAppDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files directory is used instead.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Path of the update APK for a version; the name holds the version code and the MD5. */
    public static String getDownloadFile(Context context, String md5, int versionCode) {
        // Example: versionCode 12 with md5 abc gives update_12_abc.apk, and a null md5 gives
        // update_12_.apk.
        String name = "update_" + versionCode + "_" + (md5 == null ? "" : md5) + ".apk";
        return new File(getAppDir(context, UPDATE_DIR), name).getAbsolutePath();
    }

    /** Removes update downloads of other versions than the one given. */
    public static void deleteOldFile(Context context, UpdateEntity update) {
        if (update == null) {
            return;
        }
        File keep = new File(getDownloadFile(context, update.getMd5(), update.getVersionCode()));
        File[] files = getAppDir(context, UPDATE_DIR).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Keeps the current APK and its .tmp partial download; every other file or directory
            // in the update folder is deleted.
            if (f.getName().equals(keep.getName()) || f.getName().equals(keep.getName() + ".tmp")) {
                continue;
            }
            IoUtils.deleteFileOrDir(f);
        }
    }

    /** Local path for a video URL (named by the URL's MD5); "" for an empty URL. */
    public static String getDownloadMp4Path(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The same URL always maps to the same file name, so a video downloaded once can be found
        // again by its URL.
        return new File(getAppDir(context, VIDEO_DIR), FileHashUtils.getMD5String(url) + ".mp4").getAbsolutePath();
    }

    /** Downloads the URL to path (through a temporary file); null on failure. */
    public static File download(String url, String path) {
        File dest = new File(path);
        File temp = new File(path + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Only status 200 is accepted; a redirect or any other status returns null before any
            // file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File dir = dest.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            in = new BufferedInputStream(conn.getInputStream());
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (dest.exists()) {
                dest.delete();
            }
            // The file is returned only when the rename succeeds, otherwise null.
            return temp.renameTo(dest) ? dest : null;
        } catch (IOException e) {
            // An I/O failure removes the partial data, so a later call starts from an empty
            // temporary file.
            temp.delete();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Reads a text file (UTF-8); a gzip file is unpacked first. */
    public static String readFile(Context context, String filename) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(filename));
        try {
            // mark and reset let the first two bytes be read for the gzip test and then read again
            // as data.
            in.mark(2);
            int b1 = in.read();
            int b2 = in.read();
            in.reset();
            if (b1 == 0x1f && b2 == 0x8b) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            // The whole content is collected before decoding, so a multi-byte UTF-8 character
            // split across two buffer reads still decodes correctly.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Saves the picture as JPEG named name.jpg on external storage. */
    public static void savaFileToSD(String name, Bitmap bitmap) throws IOException {
        // Returns silently when external storage is not mounted, so the caller cannot tell whether
        // the picture was written.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory(), name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG quality is 90 out of 100; an existing file with the same name is overwritten,
            // because the stream was opened without append.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
