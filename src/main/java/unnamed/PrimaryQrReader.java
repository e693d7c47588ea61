/*
 * Decodes a five-digit supplemental barcode from one row. decodeMiddle reads the digits that
 * follow the start range and records which digits matched with parity. The resulting mask must map
 * to a check digit that equals the weighted sum of the digits. decodeRow wraps the text in a
 * Result located by two points and adds price metadata from parsePrice. The counters array and the
 * digits builder are reused on every call, so one instance must not decode on two threads at once.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;

/**
 * Reads the 5-digit UPC/EAN add-on that may follow a code; its text is a suggested retail price.
 */
final class PrimaryQrReader {

    /** L/G parity of the five digits for each check digit 0 to 9 (bit 4 is the first digit). */
    private static final int[] CHECK_DIGIT_ENCODINGS = {0x18, 0x14, 0x12, 0x11, 0x0C, 0x06, 0x03, 0x0A, 0x09, 0x05};

    private final int[] counters = new int[4];
    private final StringBuilder digits = new StringBuilder();

    Result decodeRow(int rowNumber, BitArray row, int[] extensionStartRange) throws NotFoundException {
        // result aliases the shared digits buffer, and clearing it drops the digits left by the
        // previous call.
        StringBuilder result = digits;
        result.setLength(0);
        // Throws NotFoundException when fewer than five digits are read or the parity check fails.
        // end is the offset just past the fifth digit.
        int end = decodeMiddle(row, extensionStartRange, result);

        String text = result.toString();
        // The first point's x is the middle of the start range: for a range of 100 to 104 it is
        // 102.0.
        Result extension = new Result(text, null,
                new ResultPoint[] {
                        new ResultPoint((extensionStartRange[0] + extensionStartRange[1]) / 2.0f, rowNumber),
                        new ResultPoint(end, rowNumber)},
                BarcodeFormat.UPC_EAN_EXTENSION);
        String price = parsePrice(text);
        if (price != null) {
            extension.putMetadata(ResultMetadataType.SUGGESTED_PRICE, price);
        }
        return extension;
    }

    private int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException {
        // Zeroed before the first digit. After each decodeDigit call their sum is added to
        // rowOffset to step past that digit.
        int[] counters = this.counters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.getSize();
        int rowOffset = startRange[1];
        int lgPatternFound = 0;

        // Stops early when the row runs out, and the length check below then rejects the partial
        // read.
        for (int x = 0; x < 5 && rowOffset < end; x++) {
            int bestMatch = Ean8Patterns.decodeDigit(row, counters, rowOffset, Ean8Patterns.L_AND_G_PATTERNS);
            // The digit is bestMatch % 10. A match of 10 or more also sets this digit's parity
            // bit, so 13 appends '3' and marks the bit.
            result.append((char) ('0' + bestMatch % 10));
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (bestMatch >= 10) {
                // Shifting by 4 - x puts the first digit in bit 4 and the fifth in bit 0, the
                // layout the table uses.
                lgPatternFound |= 1 << (4 - x);
            }
            if (x != 4) {
                // Skip the two-module separator (space, bar) between digits.
                rowOffset = row.getNextSet(rowOffset);
                rowOffset = row.getNextUnset(rowOffset);
            }
        }

        if (result.length() != 5) {
            throw NotFoundException.getNotFoundInstance();
        }
        // Throws when the mask equals none of the ten table entries.
        int checkDigit = checkDigitFor(lgPatternFound);
        if (checksum(result) != checkDigit) {
            throw NotFoundException.getNotFoundInstance();
        }
        // The offset after the last digit becomes the second result point.
        return rowOffset;
    }

    /** 3 x (digits 1, 3, 5) + 9 x (digits 2, 4), modulo 10. */
    private static int checksum(CharSequence s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            int digit = s.charAt(i) - '0';
            sum += digit * (i % 2 == 0 ? 3 : 9);
        }
        // For "12345" the sum is 3 + 18 + 9 + 36 + 15 = 81, giving 1.
        return sum % 10;
    }

    private static int checkDigitFor(int lgPatternFound) throws NotFoundException {
        for (int d = 0; d < 10; d++) {
            if (lgPatternFound == CHECK_DIGIT_ENCODINGS[d]) {
                return d;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * First digit names the currency (0 pound, 5 dollar), the other four the price in hundredths.
     * 90000 means no price, 99991 free, 99990 used; other leading digits have no currency sign.
     */
    private static String parsePrice(String raw) {
        // Text that is not five characters long gets no price metadata.
        if (raw.length() != 5) {
            return null;
        }
        switch (raw.charAt(0)) {
            case '0':
                return "\u00a3" + amount(raw);
            case '5':
                return "$" + amount(raw);
            case '9':
                if ("90000".equals(raw)) {
                    return null;
                }
                if ("99991".equals(raw)) {
                    return "0.00";
                }
                if ("99990".equals(raw)) {
                    return "Used";
                }
                // Any other code starting with 9 falls through to a bare amount with no currency
                // sign.
                return amount(raw);
            default:
                return amount(raw);
        }
    }

    private static String amount(String raw) {
        // Drops the leading currency digit. "51299" gives 1299 hundredths, shown as "12.99" and by
        // parsePrice as "$12.99".
        int hundredths = Integer.parseInt(raw.substring(1));
        int cents = hundredths % 100;
        // Cents below 10 are zero-padded: 1205 hundredths give "12.05", not "12.5".
        return (hundredths / 100) + "." + (cents < 10 ? "0" + cents : String.valueOf(cents));
    }
}
