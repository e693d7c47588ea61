/*
 * Pairs one block's data bytes with its error-correction bytes; both arrays are stored and
 * returned as given.
 */
package unnamed;

final class ByteBlocks {

  private final byte[] dataBytes;
  private final byte[] errorCorrectionBytes;

  ByteBlocks(byte[] dataBytes, byte[] errorCorrectionBytes) {
    this.dataBytes = dataBytes;
    this.errorCorrectionBytes = errorCorrectionBytes;
  }

  public byte[] getDataBytes() {
    return dataBytes;
  }

  public byte[] getErrorCorrectionBytes() {
    return errorCorrectionBytes;
  }
}
