/*
 * Computes MD5 digests and renders them through toHex as 32 lower-case hex characters. Strings are
 * hashed as their UTF-8 bytes, and files are streamed through the digest in 8 KB blocks, so a file
 * is never held in memory whole.
 */
package com.qy.kktv.home.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests of strings and files, as lower-case hex.
 */
public class FileHashUtils {

    public static String getMD5String(String text) {
        // A null text is hashed as an empty string, so null and "" give the same digest.
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** MD5 of the file's content; null when it cannot be read. */
    public static String getFileMD5String(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // Any read or digest error gives null here, whereas getMD5String gives an empty string
            // on error.
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
