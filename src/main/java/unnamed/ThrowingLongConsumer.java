package unnamed;

/**
 * A functional interface (callback) that accepts a long value and may throw.
 */
public interface ThrowingLongConsumer {
    /**
     * Performs an operation on the given value and possibly throws a Throwable.
     * @param value the input value
     * @throws Throwable on error
     */
    void accept(long value) throws Throwable;
}
