package com.vallemex.advertsdk.core;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IoUtils {

    public static final Charset ASCII_CHARSET = StandardCharsets.US_ASCII;

    public static String digestHex(String input) {
        try {
            String algorithm = StringDecrypt.decrypt("", "");
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(input.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                int value = b & 0xff;
                String hex = Integer.toHexString(value);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(input.hashCode());
        }
    }

    public static void deleteRecursive(File file) throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            String prefix = StringDecrypt.decrypt("", "");
            throw new IOException(prefix + file);
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteRecursive(child);
            }
            if (!child.delete()) {
                String prefix = StringDecrypt.decrypt("", "");
                throw new IOException(prefix + child);
            }
        }
    }


    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

}
