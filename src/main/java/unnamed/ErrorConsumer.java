package unnamed;

/**
 * An rxjava 2 consumer, written as an anonymous class at the subscribe calls (mostly as the
 * error handler, Throwable).
 */
public interface ErrorConsumer<T> extends io.reactivex.functions.Consumer<T> {
}
