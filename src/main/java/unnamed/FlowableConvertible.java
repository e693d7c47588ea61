package unnamed;

/**
 * A source that can hand out a {@link io.reactivex.rxjava3.core.Flowable} view of itself.
 *
 * @param <T> the output value type
 */
public interface FlowableConvertible<T> {

    /**
     * Returns this source as a Flowable.
     * @return the Flowable instance
     */
    io.reactivex.rxjava3.core.Flowable<T> fuseToFlowable();
}
