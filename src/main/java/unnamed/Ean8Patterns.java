/*
 * A subclass supplies decodeMiddle and getBarcodeFormat. decodeRow(int, BitArray, Map) finds a
 * start guard with a white quiet zone before it and passes its range to the four-argument
 * decodeRow. That method has decodeMiddle read the digits, finds the end guard after them, checks
 * the white zone after it, the digit count and the check digit, and then tries an add-on past the
 * end guard. Guard and digit matching both score patternMatchVariance from OneDReader against the
 * two variance limits. The pattern tables are static and shared; the only per-instance state is
 * the add-on reader.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Arrays;
import java.util.Map;

/**
 * Base of the UPC/EAN row readers: the module patterns of the digits and guards (shared with the
 * EAN-8 writer), the guard search, the digit decoder and the row decoding around a subclass's
 * decodeMiddle. Own code: zxing's UPCEANReader keeps these members package-private.
 */
public abstract class Ean8Patterns extends OneDReader {

    // Average and single-module variances above these reject a pattern match.
    private static final float MAX_AVG_VARIANCE = 0.48f;
    private static final float MAX_INDIVIDUAL_VARIANCE = 0.7f;

    /** Start and end guard: bar, space, bar. */
    static final int[] START_END_PATTERN = {1, 1, 1};

    /** Centre guard: space, bar, space, bar, space. */
    static final int[] MIDDLE_PATTERN = {1, 1, 1, 1, 1};

    /** Module widths of the L-code ("odd parity") digits 0 to 9, space first. */
    static final int[][] L_PATTERNS = {
            {3, 2, 1, 1}, // 0
            {2, 2, 2, 1}, // 1
            {2, 1, 2, 2}, // 2
            {1, 4, 1, 1}, // 3
            {1, 1, 3, 2}, // 4
            {1, 2, 3, 1}, // 5
            {1, 1, 1, 4}, // 6
            {1, 3, 1, 2}, // 7
            {1, 2, 1, 3}, // 8
            {3, 1, 1, 2}  // 9
    };

    /** L-codes at 0 to 9, then the G-codes (each L-code read backwards) at 10 to 19. */
    static final int[][] L_AND_G_PATTERNS;

    static {
        // Built once when the class loads: index d holds the L-code of digit d and index d + 10
        // its G-code. For example, the L-code of 0, {3, 2, 1, 1}, becomes the G-code {1, 1, 2, 3}
        // at index 10. Readers take index % 10 as the digit and index >= 10 as G parity.
        L_AND_G_PATTERNS = new int[20][];
        System.arraycopy(L_PATTERNS, 0, L_AND_G_PATTERNS, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] l = L_PATTERNS[i - 10];
            int[] g = new int[l.length];
            for (int j = 0; j < l.length; j++) {
                g[j] = l[l.length - 1 - j];
            }
            L_AND_G_PATTERNS[i] = g;
        }
    }

    private final QrDecoder extensionReader = new QrDecoder();

    /**
     * Finds a start guard that has white before it at least as wide as the guard itself.
     */
    static int[] findStartGuardPattern(BitArray row) throws NotFoundException {
        // One counter array serves every try. It is cleared on each round because findGuardPattern
        // adds into it.
        int[] counters = new int[START_END_PATTERN.length];
        int nextStart = 0;
        // Ends only by returning a guard, or when findGuardPattern throws NotFoundException
        // because no further guard exists in the row.
        while (true) {
            Arrays.fill(counters, 0);
            int[] startRange = findGuardPattern(row, nextStart, false, START_END_PATTERN, counters);
            int start = startRange[0];
            nextStart = startRange[1];
            // The quiet zone must be as wide as the guard: a guard from 30 to 33 needs pixels 27
            // to 30 to be white. Near the left edge quietStart goes negative and the search moves
            // on past this guard.
            int quietStart = start - (nextStart - start);
            if (quietStart >= 0 && row.isRange(quietStart, start, false)) {
                return startRange;
            }
        }
    }

    @Override
    public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        // The guard search runs first, so a row with no start guard fails before decodeMiddle is
        // called.
        return decodeRow(rowNumber, row, findStartGuardPattern(row), hints);
    }

    /**
     * Decodes the digits after the given start guard, then the end guard and its quiet zone, and
     * checks the check digit. A 2- or 5-digit add-on after the code is added as metadata when found.
     */
    public Result decodeRow(int rowNumber, BitArray row, int[] startGuardRange, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        StringBuilder result = new StringBuilder(20);
        // decodeMiddle appends the digits and returns the offset where the end guard search
        // starts.
        int endStart = decodeMiddle(row, startGuardRange, result);
        int[] endRange = decodeEnd(row, endStart);

        int end = endRange[1];
        // The end quiet zone mirrors the start one: it must be as wide as the end guard and lie
        // wholly inside the row, or the row is rejected as not found.
        int quietEnd = end + (end - endRange[0]);
        if (quietEnd >= row.getSize() || !row.isRange(end, quietEnd, false)) {
            throw NotFoundException.getNotFoundInstance();
        }

        String resultString = result.toString();
        // Fewer than eight digits is a format error, not a missed code.
        if (resultString.length() < 8) {
            throw FormatException.getFormatInstance();
        }
        if (!checkChecksum(resultString)) {
            throw ChecksumException.getChecksumInstance();
        }

        // The two result points are the centres of the start and end guards on this row.
        float left = (startGuardRange[1] + startGuardRange[0]) / 2.0f;
        float right = (endRange[1] + endRange[0]) / 2.0f;
        Result decoded = new Result(resultString, null,
                new ResultPoint[] {new ResultPoint(left, rowNumber), new ResultPoint(right, rowNumber)},
                getBarcodeFormat());

        // The add-on search starts at the first pixel after the end guard. Any ReaderException
        // leaves the main result as it is, so a missing or unreadable add-on never fails the row.
        try {
            Result extension = extensionReader.decodeRow(rowNumber, row, endRange[1]);
            decoded.putMetadata(ResultMetadataType.UPC_EAN_EXTENSION, extension.getText());
            decoded.putAllMetadata(extension.getResultMetadata());
            decoded.addResultPoints(extension.getResultPoints());
        } catch (ReaderException ignored) {
            // no add-on
        }
        return decoded;
    }

    /**
     * The default is the standard weighted check digit; a subclass can override it.
     */
    boolean checkChecksum(String s) throws FormatException {
        return checkStandardUPCEANChecksum(s);
    }

    /** True when the last digit is the UPC/EAN check digit of the digits before it. */
    static boolean checkStandardUPCEANChecksum(CharSequence s) throws FormatException {
        int length = s.length();
        // An empty string has no check digit, so it fails instead of throwing.
        if (length == 0) {
            return false;
        }
        // Character.digit gives -1 for a non-digit last character, which never equals a computed
        // check digit (0 to 9), so the result is false. A non-digit earlier in s throws
        // FormatException from the sum instead.
        int check = Character.digit(s.charAt(length - 1), 10);
        return getStandardUPCEANChecksum(s.subSequence(0, length - 1)) == check;
    }

    /** Check digit of the given digits: weights 3 and 1 from the right, to the next multiple of 10. */
    static int getStandardUPCEANChecksum(CharSequence s) throws FormatException {
        int sum = 0;
        // The rightmost digit gets weight 3, and 4 - weight alternates it with 1. For 9638507: 7·3
        // + 0·1 + 5·3 + 8·1 + 3·3 + 6·1 + 9·3 = 86, and (10 - 6) % 10 = 4.
        int weight = 3;
        for (int i = s.length() - 1; i >= 0; i--) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit * weight;
            weight = 4 - weight;
        }
        // The outer % 10 turns a sum that is already a multiple of 10 into 0 instead of 10.
        return (10 - sum % 10) % 10;
    }

    int[] decodeEnd(BitArray row, int endStart) throws NotFoundException {
        // The end guard has the same bar-space-bar shape as the start and is searched from the
        // first pixel after the digits. Its quiet zone is checked by decodeRow, not here.
        return findGuardPattern(row, endStart, false, START_END_PATTERN);
    }

    static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern)
            throws NotFoundException {
        return findGuardPattern(row, rowOffset, whiteFirst, pattern, new int[pattern.length]);
    }

    /**
     * Slides a window of pattern.length runs along the row, starting at the first run of the
     * wanted colour, and returns {start, end} of the first window that matches the pattern.
     */
    private static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern,
                                          int[] counters) throws NotFoundException {
        int width = row.getSize();
        // Moves to the first run of the wanted colour, so leading pixels of the other colour are
        // not counted.
        rowOffset = whiteFirst ? row.getNextUnset(rowOffset) : row.getNextSet(rowOffset);
        int counterPosition = 0;
        int patternStart = rowOffset;
        int patternLength = pattern.length;
        boolean isWhite = whiteFirst;
        for (int x = rowOffset; x < width; x++) {
            // Same colour as the run being counted, so the run grows; a colour change closes it.
            if (row.get(x) != isWhite) {
                counters[counterPosition]++;
                continue;
            }
            // The window is scored only once all pattern.length runs are filled.
            if (counterPosition == patternLength - 1) {
                if (patternMatchVariance(counters, pattern, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
                    // Returns the start of the first run and x, the first pixel after the last
                    // run.
                    return new int[] {patternStart, x};
                }
                // Drop the first bar/space pair and keep looking.
                patternStart += counters[0] + counters[1];
                // Counters slide left by two so the window still starts on the same colour. For a
                // three-run pattern, runs {4, 1, 1} become {1, 1, 0}: the old third run is now
                // first, and the run starting at x opens as the second.
                System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                counters[counterPosition - 1] = 0;
                counters[counterPosition] = 0;
                counterPosition--;
            } else {
                counterPosition++;
            }
            // The pixel at x is the first of the next run, so that run starts at 1 and the colour
            // flips.
            counters[counterPosition] = 1;
            isWhite = !isWhite;
        }
        // Reached when the row ends before any window matches, including a window left unfinished
        // at the edge.
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Records the four runs at rowOffset into counters and returns the index of the closest
     * pattern in patterns.
     */
    static int decodeDigit(BitArray row, int[] counters, int rowOffset, int[][] patterns) throws NotFoundException {
        // recordPattern from OneDReader fills counters with the widths of the consecutive runs
        // starting at rowOffset.
        recordPattern(row, rowOffset, counters);
        // Starting at MAX_AVG_VARIANCE means a pattern must beat that limit to count. On equal
        // variances the lower index wins, since only a strictly smaller value replaces the best.
        float bestVariance = MAX_AVG_VARIANCE;
        int bestMatch = -1;
        for (int i = 0; i < patterns.length; i++) {
            float variance = patternMatchVariance(counters, patterns[i], MAX_INDIVIDUAL_VARIANCE);
            if (variance < bestVariance) {
                bestVariance = variance;
                bestMatch = i;
            }
        }
        // No pattern came under the limit, so the runs are not a digit.
        if (bestMatch < 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        return bestMatch;
    }

    abstract BarcodeFormat getBarcodeFormat();

    /**
     * Decodes the digits between the start guard and the end guard into resultString.
     *
     * @return offset of the first pixel after the decoded digits
     */
    protected abstract int decodeMiddle(BitArray row, int[] startRange, StringBuilder resultString)
            throws NotFoundException;
}
