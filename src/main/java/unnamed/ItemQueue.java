package unnamed;

/**
 * Narrows SimpleQueue to these five operations for element type T.
 */
public interface ItemQueue<T> extends SimpleQueue<T> {

    @Override
    boolean offer(T e);

    @Override
    T poll();

    @Override
    void clear();

    @Override
    boolean isEmpty();
    @Override
    boolean offer(T e, T peek);
}
