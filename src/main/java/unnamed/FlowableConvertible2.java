package unnamed;

import io.reactivex.Flowable;

/**
 * Interface indicating that the source can be fused into a Flowable instance.
 *
 * @param <T> the element type of the target Flowable instance
 */
public interface FlowableConvertible2<T> {

    /**
     * Returns this source as a Flowable instance.
     * @return the Flowable instance
     */
    Flowable<T> fuseToFlowable();
}
