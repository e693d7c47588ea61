package unnamed;

public abstract class MarginDecoration extends BarcodeEncoderUtil {

    @Override
    public int getDefaultMargin() {
        // Margin equals the Ean8Patterns.patterns count, so resizing that table changes it.
        return Ean8Patterns.patterns.length;
    }
}
