/*
 * Decodes one row by first locating a guard pattern with widths {1, 1, 2} from the given position,
 * then handing that range to the primary reader.
 */
package unnamed;

import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;

final class QrDecoder {
    private final FallbackRowReader fallbackReader = new FallbackRowReader();
    private final PrimaryQrReader primaryReader = new PrimaryQrReader();

    private static final int[] patternSizes = {1, 1, 2};

    Result decodeRow(int rowNumber, BitArray row, int width) throws NotFoundException {

        int[] endRange = Ean8Patterns.findGuardPattern(row, width, false, patternSizes);

        try {
            return primaryReader.decodeRow(rowNumber, row, endRange);
        } catch (ReaderException e) {
            return fallbackReader.decodeRow(rowNumber, row, endRange);
        }
    }
}
