package unnamed;

import org.reactivestreams.Subscriber;

/**
 * A Reactive Streams subscriber as the serialising helpers in rxjava3.internal.util take it.
 */
public interface SubscriberCallback<T> extends Subscriber<T> {
}
