/*
 * Renders an 8-character EAN-8 string as a one-dimensional array of module flags. The
 * two-dimensional encode rejects every other format and otherwise hands the request to the parent
 * class, while the one-argument encode lays out guards and digit patterns from left to right.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public final class Ean8Writer extends MarginDecoration {

  @Override
  public BitMatrix encode(String contents,
                               BarcodeFormat format,
                               int width,
                               int height,
                               Map<EncodeHintType, ?> hints) throws WriterException {
    // Checking the format before delegating means the parent never receives a non-EAN-8 request
    // through this writer.
    if (format != BarcodeFormat.EAN_8) {
      throw new IllegalArgumentException("Can only encode EAN_8, but got " + format);
    }
    return super.encode(contents, format, width, height, hints);
  }

  @Override
  public boolean[] encode(String contents) {
    // Only the length is checked: no check digit is verified, and a non-digit character makes
    // Integer.parseInt throw NumberFormatException.
    if (contents.length() != 8) {
      throw new IllegalArgumentException(
          "Requested contents should be 8 digits long, but got " + contents.length());
    }
    boolean[] result = new boolean[67];
    // pos advances by the width each appendPattern call returns, so every pattern starts exactly
    // where the previous one ended.
    int pos = 0;
    pos += BarcodeEncoderUtil.appendPattern(result, pos, Ean8Patterns.START_END_PATTERN, true);

    for (int i = 0; i <= 3; i++) {
      int digit = Integer.parseInt(contents.substring(i, i + 1));
      pos += BarcodeEncoderUtil.appendPattern(result, pos, Ean8Patterns.L_PATTERNS[digit], false);
    }
    pos += BarcodeEncoderUtil.appendPattern(result, pos, Ean8Patterns.MIDDLE_PATTERN, false);

    for (int i = 4; i <= 7; i++) {
      int digit = Integer.parseInt(contents.substring(i, i + 1));
      // The right-half digits reuse the left-hand patterns but pass true instead of false as the
      // last argument.
      pos += BarcodeEncoderUtil.appendPattern(result, pos, Ean8Patterns.L_PATTERNS[digit], true);
    }
    BarcodeEncoderUtil.appendPattern(result, pos, Ean8Patterns.START_END_PATTERN, true);

    return result;
  }

}
