/*
 * Declares a boolean-producing callback that may throw any Throwable, including checked ones.
 */
package unnamed;

public interface ThrowingBooleanSupplier2 {
    boolean getAsBoolean() throws Throwable;
}
