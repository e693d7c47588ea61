/*
 * Holds two global switches shared across the app, both false until set.
 */
package unnamed;

public class AppFlags {

    public static boolean enabled;
    public static boolean active;

}
