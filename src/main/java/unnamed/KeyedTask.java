/*
 * A Flowable that carries a fixed key, returned by getKey.
 */
package unnamed;

public abstract class KeyedTask<K, T> extends io.reactivex.Flowable<T> {
    final K key;

    protected KeyedTask(K key) {
        this.key = key;
    }

    public K getKey() {
        return this.key;
    }
}
