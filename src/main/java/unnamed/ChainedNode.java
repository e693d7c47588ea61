package unnamed;

import com.google.zxing.common.BitArray;

/**
 * A segment of the chain that writes one fixed value of bitCount bits.
 */
final class ChainedNode extends SegmentNode {

    private final short value;
    private final short bitCount;

    ChainedNode(SegmentNode parent, int value, int bitCount) {
        super(parent);
        this.value = (short) value;
        this.bitCount = (short) bitCount;
    }

    @Override
    void appendTo(BitArray bits, byte[] text) {
        bits.appendBits(value, bitCount);
    }

    @Override
    public String toString() {
        int v = value & ((1 << bitCount) - 1);
        // A leading 1 keeps the zeros in front; it is cut off again.
        return '<' + Integer.toBinaryString(v | (1 << bitCount)).substring(1) + '>';
    }
}
