/*
 * Global switch, off by default, that the package's helpers check before they log.
 */
package unnamed;

/**
 * Debug switch of the helpers in this package: when true they log their decisions.
 */
public class Logger {
    public static boolean DEBUG = false;
}
