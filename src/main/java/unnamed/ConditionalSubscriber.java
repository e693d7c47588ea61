package unnamed;

/**
 * A subscriber that can report whether it accepted an item.
 *
 * @param <T> the input value type
 */
public interface ConditionalSubscriber<T> extends io.reactivex.FlowableSubscriber<T> {

    /**
     * Tries to emit the item and returns true if successful.
     */
    boolean tryOnNext(T t);

    /**
     * Redeclared from the base type. A false from tryOnNext means the item was not consumed.
     */
    @Override
    void onSubscribe(org.reactivestreams.Subscription s);

    @Override
    void onNext(T t);

    @Override
    void onError(Throwable t);

    @Override
    void onComplete();
}
