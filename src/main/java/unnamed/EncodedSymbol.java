/*
 * Mutable holder for an encoded symbol: a BitMatrix with its compact flag, size, codeword count
 * and layer count, each stored and read back through plain accessors without checks.
 */
package unnamed;

import com.google.zxing.common.BitMatrix;

public final class EncodedSymbol {

    /**
     * Stays null until setMatrix is called, while the int fields start at zero and compact at
     * false.
     */
    private BitMatrix matrix;
    private boolean compact;
    private int size;
    private int codeWords;
    private int layers;

    public int getCodeWords() {
        return codeWords;
    }

    public int getLayers() {
        return layers;
    }

    public BitMatrix getMatrix() {
        return matrix;
    }

    public int getSize() {
        return size;
    }

    public boolean isCompact() {
        return compact;
    }

    public void setCodeWords(int codeWords) {
        this.codeWords = codeWords;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setLayers(int layers) {
        this.layers = layers;
    }

    public void setMatrix(BitMatrix matrix) {
        this.matrix = matrix;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
