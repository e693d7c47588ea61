package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.PointerIcon;

/**
 * Holds a {@link PointerIcon} on API 24 and above; on older versions the wrapped icon is null.
 */
public final class PointerIconCompat {

    /**
     * Creates a pointer icon from a bitmap with the given hotspot.
     *
     * @param bitmap The bitmap to use as the pointer icon.
     * @param hotSpotX The horizontal location of the pointer icon's hot spot
     * @param hotSpotY The vertical location of the pointer icon's hot spot
     * @return the wrapped pointer icon
     */
    public static PointerIconCompat create(Bitmap bitmap, float hotSpotX, float hotSpotY) {
        // PointerIcon exists only from API 24 (N). Below that the wrapper holds null instead of
        // calling the missing class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new PointerIconCompat(PointerIcon.create(bitmap, hotSpotX, hotSpotY));
        } else {
            return new PointerIconCompat(null);
        }
    }

    /**
     * Gets one of the predefined system pointer icons.
     *
     * @param context The context.
     * @param type The pointer icon type.
     * @return the wrapped pointer icon
     */
    public static PointerIconCompat getSystemIcon(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new PointerIconCompat(PointerIcon.getSystemIcon(context, type));
        } else {
            return new PointerIconCompat(null);
        }
    }

    /**
     * Loads a custom pointer icon from an XML resource.
     *
     * @param resources the resources object
     * @param resourceId the resource id
     * @return the wrapped pointer icon
     */
    public static PointerIconCompat load(Resources resources, int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new PointerIconCompat(PointerIcon.load(resources, resourceId));
        } else {
            return new PointerIconCompat(null);
        }
    }

    /**
     * This is declared as Object so the field's type never names PointerIcon, which older
     * platforms lack.
     */
    private Object pointerIcon;

    private PointerIconCompat(Object pointerIcon) {
        this.pointerIcon = pointerIcon;
    }

    /**
     * Returns a PointerIcon on API 24 and above and null below, so callers must check for null
     * before casting.
     */
    public Object getPointerIcon() {
        return pointerIcon;
    }
}
