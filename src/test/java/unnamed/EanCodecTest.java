/*
 * Checks this package's EAN-13 reader and EAN-8 writer against zxing's own codec. A row drawn by
 * zxing's EAN13Writer must decode back to the same thirteen digits. The EAN-8 writer must give
 * zxing's module pattern and the same BitMatrix, and must refuse a wrong length or a wrong format.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

/** J27: the copied EAN-13 reader and EAN-8 writer against zxing's own codec. */
public class EanCodecTest {

    @Test
    public void ean13ReaderDecodesRowRenderedByZxing() throws Exception {
        BitMatrix matrix = new EAN13Writer().encode("5901234123457", BarcodeFormat.EAN_13, 300, 20);
        // Every row of a one-dimensional code carries the same pattern, so row 10 of the
        // 20-pixel-high matrix is as good as any other.
        BitArray row = matrix.getRow(10, null);

        Result result = new EAN13Reader().decodeRow(10, row, null);

        assertEquals("5901234123457", result.getText());
        assertEquals(BarcodeFormat.EAN_13, result.getBarcodeFormat());
    }

    @Test
    public void ean8WriterMatchesZxing() throws Exception {
        assertArrayEquals(new EAN8Writer().encode("96385074"), new Ean8Writer().encode("96385074"));

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 9); // zxing's UPC/EAN default margin
        // The margin is passed explicitly, and the result is compared with zxing's matrix drawn
        // with no hints at all.
        BitMatrix ours = new Ean8Writer().encode("96385074", BarcodeFormat.EAN_8, 200, 30, hints);
        assertEquals(new EAN8Writer().encode("96385074", BarcodeFormat.EAN_8, 200, 30), ours);
    }

    @Test
    public void ean8WriterRefusesWrongLength() {
        // Seven digits is one short of the eight the code needs.
        assertThrows(IllegalArgumentException.class, () -> new Ean8Writer().encode("9638507"));
        // Eight correct digits still fail when the requested format is EAN-13 rather than EAN-8.
        assertThrows(IllegalArgumentException.class,
                () -> new Ean8Writer().encode("96385074", BarcodeFormat.EAN_13, 100, 10, null));
    }
}
