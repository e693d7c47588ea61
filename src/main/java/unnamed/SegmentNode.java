/*
 * Builds chains of nodes where each node keeps a final link to the one before it; append and
 * appendAlternate never change the receiver but return a new node whose parent it is.
 */
package unnamed;

import com.google.zxing.common.BitArray;

/**
 * 不可变的编码片段链，每个节点指向前一个节点
 */
abstract class SegmentNode {

    /**
     * Root of every chain; its parent is null, which ends a walk up through getParent.
     */
    static final SegmentNode EMPTY = new ChainedNode(null, 0, 0);
    private final SegmentNode parent;

    SegmentNode(SegmentNode parent){
        this.parent = parent;
    }

    final SegmentNode append(int result, int value){
        return new ChainedNode(this, result, value);
    }

    final SegmentNode getParent(){
        return parent;
    }

    final SegmentNode appendAlternate(int result, int value){
        return new ShiftSegment(this, result, value);
    }

    abstract void appendTo(BitArray bits, byte[] value);
}
