package unnamed;

/**
 * Narrows BaseQueue to these five operations for element type T.
 */
public interface ItemQueue<T> extends BaseQueue<T> {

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
