/*
 * Queue contract with single and paired offers, polling, clearing and emptiness checks.
 */
package unnamed;

public interface SimpleQueue<T> {
    boolean offer(T value);

    boolean offer(T v1, T v2);

    T poll() throws Exception;

    void clear();

    boolean isEmpty();
}
