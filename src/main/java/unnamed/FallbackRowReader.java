/*
 * Decodes the two digits that start at the end of extensionStartRange and checks them against the
 * parity of their L/G codes. It returns them as a UPC_EAN_EXTENSION result with the number as
 * ISSUE_NUMBER. The counters and the digit buffer are fields reused on every call, so one instance
 * handles one row at a time.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;

/**
 * Reads the 2-digit UPC/EAN add-on that may follow a code; its value is an issue number.
 */
final class FallbackRowReader {

    private final int[] counters = new int[4];
    private final StringBuilder digits = new StringBuilder();

    Result decodeRow(int rowNumber, BitArray row, int[] extensionStartRange) throws NotFoundException {
        // Reuses the field buffer; setLength(0) drops the previous row's digits.
        StringBuilder result = digits;
        result.setLength(0);
        int end = decodeMiddle(row, extensionStartRange, result);

        String text = result.toString();
        Result extension = new Result(text, null,
                new ResultPoint[] {
                        new ResultPoint((extensionStartRange[0] + extensionStartRange[1]) / 2.0f, rowNumber),
                        new ResultPoint(end, rowNumber)},
                BarcodeFormat.UPC_EAN_EXTENSION);
        // decodeMiddle has already ensured exactly two digit characters, so Integer.valueOf gets a
        // value from 0 to 99 here.
        extension.putMetadata(ResultMetadataType.ISSUE_NUMBER, Integer.valueOf(text));
        return extension;
    }

    private int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException {
        int[] counters = this.counters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.getSize();
        int rowOffset = startRange[1];
        int checkParity = 0;

        // Stops early if the row ends; the length check below then rejects the partial read.
        for (int x = 0; x < 2 && rowOffset < end; x++) {
            int bestMatch = Ean8Patterns.decodeDigit(row, counters, rowOffset, Ean8Patterns.L_AND_G_PATTERNS);
            // index % 10 is the digit whether the L table or the G table matched.
            result.append((char) ('0' + bestMatch % 10));
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (bestMatch >= 10) {
                // A G-code sets bit 1 for the first digit and bit 0 for the second. For example,
                // 13 % 4 = 1, so 13 must read L then G, which gives checkParity 1.
                checkParity |= 1 << (1 - x);
            }
            if (x != 1) {
                // Skip the two-module separator (space, bar) between the digits.
                rowOffset = row.getNextSet(rowOffset);
                rowOffset = row.getNextUnset(rowOffset);
            }
        }

        if (result.length() != 2) {
            throw NotFoundException.getNotFoundInstance();
        }
        // The L/G parity of the two digits encodes the value modulo 4.
        if (Integer.parseInt(result.toString()) % 4 != checkParity) {
            throw NotFoundException.getNotFoundInstance();
        }
        // This is the first pixel after the second digit, and decodeRow uses it as the right
        // result point.
        return rowOffset;
    }
}
