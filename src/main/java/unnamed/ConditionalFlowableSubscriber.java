package unnamed;

/**
 * A subscriber that can report whether it accepted an item.
 */
public interface ConditionalFlowableSubscriber<T> extends io.reactivex.rxjava3.core.FlowableSubscriber<T> {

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
