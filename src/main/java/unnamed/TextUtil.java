/*
 * Emptiness test for any CharSequence: null or length zero. Whitespace counts as content.
 */
package unnamed;

public class TextUtil {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
