/*
 * Two-argument test whose evaluation may throw a checked Exception.
 */
package unnamed;

public interface ThrowingBiPredicate<T1, T2> {
    boolean test(T1 first, T2 second) throws Exception;
}
