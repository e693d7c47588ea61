/*
 * Narrows ThrowingSupplier so that get declares no checked exception.
 */
package unnamed;

public interface ValueSupplier<T> extends ThrowingSupplier<T> {
    @Override
    T get();
}
