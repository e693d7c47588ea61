/*
 * Encodes text as a QR BitMatrix with zxing (UTF-8, error correction M, a chosen margin) and
 * paints it pixel by pixel into an ARGB bitmap. The DeleteWhite variant crops the matrix to the
 * black area plus margin and scales it back to the requested size. Encoding failures become null
 * instead of exceptions.
 */
package com.qy.kktv.home.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders text as a black-on-white QR code bitmap with zxing; null when it cannot be encoded.
 */
public class QrCodeUtil {

    public static Bitmap createQRCode(String content, int size) {
        // Uses a default margin of 1.
        return createQRCode(content, size, 1);
    }

    /** margin is the quiet zone in modules around the code. */
    public static Bitmap createQRCode(String content, int size, int margin) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level M means the code still decodes with some modules damaged, at the cost of a denser
        // code than level L.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix = encode(content, size, hints);
        return matrix == null ? null : toBitmap(matrix);
    }

    /**
     * Like createQRCode, but the white border zxing adds to fit the size is cut away, so the
     * modules fill the bitmap (then scaled back to size).
     */
    public static Bitmap createQRCodeDeleteWhite(String content, int size, int margin) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix = encode(content, size, hints);
        if (matrix == null) {
            return null;
        }
        // getEnclosingRectangle gives the left, top, width and height of the black area, or null
        // when the matrix is blank; in that case no crop happens.
        int[] rect = matrix.getEnclosingRectangle();
        if (rect != null) {
            // Here margin counts matrix pixels around the black area. For example, with a 300x300
            // matrix, black area at 20,20 sized 260, and margin 1: left becomes 19 and width
            // becomes min(281, 262) = 262.
            int left = Math.max(0, rect[0] - margin);
            int top = Math.max(0, rect[1] - margin);
            int width = Math.min(matrix.getWidth() - left, rect[2] + 2 * margin);
            int height = Math.min(matrix.getHeight() - top, rect[3] + 2 * margin);
            BitMatrix cut = new BitMatrix(width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(left + x, top + y)) {
                        cut.set(x, y);
                    }
                }
            }
            matrix = cut;
        }
        Bitmap bitmap = toBitmap(matrix);
        // Without filtering, the scale-up keeps module edges hard. In the example above, the 262
        // px crop is stretched to 300.
        if (size > 0 && (bitmap.getWidth() != size || bitmap.getHeight() != size)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, false);
            if (scaled != bitmap) {
                // The cropped bitmap is recycled only when scaling produced a new object.
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /** Null when the content cannot be encoded (empty, too long) or the size is invalid. */
    private static BitMatrix encode(String content, int size, Map<EncodeHintType, Object> hints) {
        try {
            // zxing pads the code with white to reach the requested width and height, which is the
            // border that the DeleteWhite variant removes.
            return new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are stored row-major, so module (x, y) sits at y*width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
