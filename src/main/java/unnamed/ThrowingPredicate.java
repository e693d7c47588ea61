/*
 * Single-argument boolean test that, unlike Predicate, may throw any Throwable.
 */
package unnamed;

public interface ThrowingPredicate<T> {

    boolean test(T t) throws Throwable;
}
