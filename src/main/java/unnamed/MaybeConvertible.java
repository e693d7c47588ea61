package unnamed;

import io.reactivex.Maybe;

/**
 * Interface indicating that the source is convertible to a Maybe instance.
 *
 * @param <T> the element type of the target Maybe instance
 */
public interface MaybeConvertible<T> {

    /**
     * Returns this source as a Maybe instance.
     * @return the Maybe instance
     */
    Maybe<T> fuseToMaybe();
}
