/*
 * Synchronous file helpers: prepare creates the parent directory of a path under the SDK data
 * directory, and writeString and readString move whole files as UTF-8 text. I/O errors are logged
 * and swallowed, so writes fail silently and reads return null. Streams are always closed quietly
 * in finally, even after a failure.
 */
package com.vallemex.advertsdk.core;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;

/**
 * Small file helpers for the files the SDK keeps under its data directory.
 */
public class FileUtils {
    private static final FileUtils INSTANCE = new FileUtils();

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    /** Makes sure the data directory that holds the named file exists. */
    public void prepare(String fileName) {
        // The path is built by plain string concatenation, with no separator added between the
        // directory and fileName.
        File file = new File(DataDirHelper.getDataDir(AppContext.getContext()) + fileName);
        File parent = file.getParentFile();
        // mkdirs creates every missing level, but its result is not checked, so a failure shows
        // only when the file is opened later.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static void writeString(File file, String content) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the content replaces it rather than
            // being appended.
            out = new FileOutputStream(file);
            // A null content throws NullPointerException, which the IOException handler does not
            // catch.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            Logger.error(Log.getStackTraceString(e));
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /** Returns the file's text, or null when it cannot be read. */
    public static String readString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads 1 KiB at a time until end of stream, so the whole file is held in memory; an
            // empty file gives an empty string, not null.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // Malformed UTF-8 bytes become replacement characters rather than an error.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(Log.getStackTraceString(e));
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
