/*
 * Writes a run of raw text bytes into a BitArray as Aztec binary-shift blocks, each starting with
 * the 5-bit B/S code 31 followed by a length. A run of up to 62 bytes uses 5-bit lengths and is
 * split into blocks of at most 31 bytes. Longer runs use a single 16-bit length field.
 */
package unnamed;

import com.google.zxing.common.BitArray;

final class ShiftSegment extends SegmentNode {

    private final short start;
    private final short length;

    ShiftSegment(SegmentNode parent, int start, int length) {
        super(parent);
        this.start = (short) start;
        // Both values must fit in a short, or the narrowing cast changes them.
        this.length = (short) length;
    }

    @Override
    public void appendTo(BitArray bits, byte[] text) {
        for (int i = 0; i < this.length; ++i) {
            // For example, with length 40 the block at i=0 gets length 31, and at i=31 a second
            // B/S is written with 40-31=9. With length 100, i=0 writes 69 in 16 bits and no second
            // header is written.
            if (i == 0 || (i == 31 && length <= 62)) {
                // We can only emit 31 characters before we must emit another B/S.
                bits.appendBits(31, 5);  // B/S code
                if (this.length > 62) {
                    bits.appendBits(this.length - 31, 16);
                } else if (i == 0) {
                    bits.appendBits(Math.min(this.length, 31), 5);
                } else {
                    // Continue with another B/S block
                    bits.appendBits(this.length - 31, 5);
                }
            }
            bits.appendBits(text[this.start + i], 8);
        }
    }

    @Override
    public String toString() {
        // Shows the inclusive byte range, so start 5 and length 3 give "<5::7>".
        return '<' + Integer.toString(this.start) + "::" +
            (this.start + this.length - 1) + '>';
    }

}
