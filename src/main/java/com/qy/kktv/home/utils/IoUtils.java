/*
 * Holds small blocking I/O helpers. They close a stream while ignoring the close error, read a
 * byte window at an offset, and delete a file tree recursively.
 */
package com.qy.kktv.home.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Stream and file helpers.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Only delegates to closeQuietly, so both names behave the same.
     */
    public static void closeSafely(Closeable closeable) {
        closeQuietly(closeable);
    }

    /**
     * Skips offset bytes of the stream, then reads up to length bytes. The array is shorter when
     * the stream ends first.
     */
    public static byte[] readBytes(InputStream in, long offset, int length) throws IOException {
        // skip may return 0 before the end of the stream. Reading one byte then tells a stall
        // (count it as one skipped byte) from EOF (give up).
        long toSkip = offset;
        while (toSkip > 0) {
            long skipped = in.skip(toSkip);
            if (skipped <= 0) {
                if (in.read() == -1) {
                    // If the offset lies past the end, the result is empty: offset 10 into a
                    // 4-byte stream returns a zero-length array.
                    return new byte[0];
                }
                skipped = 1;
            }
            toSkip -= skipped;
        }
        byte[] buffer = new byte[length];
        int read = 0;
        // One read may fill only part of the buffer, so the loop continues until length bytes have
        // arrived or the stream ends.
        while (read < length) {
            int n = in.read(buffer, read, length - read);
            if (n == -1) {
                break;
            }
            read += n;
        }
        // A short read is trimmed to its real size. For example, length 8 with 5 bytes left
        // returns a 5-byte array.
        return read == length ? buffer : Arrays.copyOf(buffer, read);
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteFileOrDir(File file) {
        // Missing or null counts as already deleted, so the result is true.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The children's results are not checked. Only the final delete decides the
                    // return value, which is false while the directory still has content.
                    deleteFileOrDir(child);
                }
            }
        }
        return file.delete();
    }
}
