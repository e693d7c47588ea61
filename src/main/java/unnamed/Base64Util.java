package unnamed;

import android.util.Base64;

/**
 * Base64 through the platform coder; flags are android.util.Base64's (0 = DEFAULT).
 */
public class Base64Util {
    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    /** @throws IllegalArgumentException when str is not valid Base64 */
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
