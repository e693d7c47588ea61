/*
 * A boolean-returning supplier whose getAsBoolean may throw any checked Exception.
 */
package unnamed;

public interface ThrowingBooleanSupplier {

    boolean getAsBoolean() throws Exception;
}
