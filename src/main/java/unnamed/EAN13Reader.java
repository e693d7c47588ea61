package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

public final class EAN13Reader extends Ean8Patterns {

    /**
     * Parity patterns of the six left-hand digits; the index of the matching entry is the implicit first digit.
     */
    static final int[] FIRST_DIGIT_PARITY = { 0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A };

    private final int[] counters = new int[4];

    /**
     * The bit pattern must match a parity entry exactly. Its index becomes the leading digit,
     * prepended rather than appended. With no match, decoding fails.
     */
    private static void determineFirstDigit(StringBuilder resultString, int lgPatternFound) throws NotFoundException {
        for (int digit = 0; digit < 10; digit++) {
            if (lgPatternFound == FIRST_DIGIT_PARITY[digit]) {
                resultString.insert(0, (char) ('0' + digit));
                return;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }


    @Override
    BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.EAN_13;
    }

    /**
     * @param row          row to decode
     * @param startRange   start range
     * @param resultString {@link StringBuilder} to append decoded chars to
     * @return horizontal offset of first pixel after the "middle" that was decoded
     * @throws NotFoundException if decoding could not complete successfully
     */
    @Override
    protected int decodeMiddle(BitArray row,
                               int[] startRange,
                               StringBuilder resultString) throws NotFoundException {

        // This buffer is shared per instance, so one reader must not decode two rows at once.
        int[] counters = this.counters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int width = row.getSize();
        int rowOffset = startRange[1];

        int lgPatternFound = 0;

        // Stops early when the row runs out, leaving fewer than six digits.
        for (int x = 0; x < 6 && rowOffset < width; x++) {
            int bestMatch = decodeDigit(row, counters, rowOffset, L_AND_G_PATTERNS);
            // Values of 10 and above mean a G-pattern match, so % 10 recovers the digit.
            resultString.append((char) ('0' + bestMatch % 10));
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (bestMatch >= 10) {
                // The first digit sets bit 5. For example, G at positions 1, 4 and 5 gives 0x13,
                // which is leading digit 4.
                lgPatternFound |= 1 << (5 - x);
            }
        }

        determineFirstDigit(resultString, lgPatternFound);

        int[] middleRange = Ean8Patterns.findGuardPattern(row, rowOffset, true, MIDDLE_PATTERN);
        rowOffset = middleRange[1];

        // The right half uses L patterns only, so bestMatch is always 0–9.
        for (int x = 0; x < 6 && rowOffset < width; x++) {
            int bestMatch = decodeDigit(row, counters, rowOffset, L_PATTERNS);
            resultString.append((char) ('0' + bestMatch));
            for (int counter : counters) {
                rowOffset += counter;
            }
        }

        return rowOffset;
    }

}
