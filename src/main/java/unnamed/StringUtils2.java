/*
 * Null-safe emptiness check: null and a zero-length string are empty, while a single space is not.
 */
package unnamed;

public class StringUtils2 {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
