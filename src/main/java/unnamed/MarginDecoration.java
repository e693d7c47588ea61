package unnamed;

public abstract class MarginDecoration extends BarcodeEncoderUtil {

    @Override
    public int getDefaultMargin() {
        // Margin equals the Ean8Patterns.START_END_PATTERN count, so resizing that table changes it.
        return Ean8Patterns.START_END_PATTERN.length;
    }
}
