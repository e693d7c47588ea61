/*
 * Lets callers pass a no-argument action whose body may throw any Throwable, checked or unchecked.
 */
package unnamed;

/**
 * An action without arguments that may throw.
 */
public interface RunnableCallback {
    void run() throws Throwable;
}
