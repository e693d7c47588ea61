/*
 * Consumer of a primitive long whose handling may throw Exception.
 */
package unnamed;

public interface ThrowingLongConsumer2 {
    void accept(long value) throws Exception;
}
