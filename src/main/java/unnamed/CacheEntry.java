/*
 * Pairs a fixed key and value as a read-only Map.Entry with package-private next/previous links
 * that code outside this class sets; setValue always throws UnsupportedOperationException, so a
 * value changes only by replacing the entry.
 */
package unnamed;

import java.util.Map;

/**
 * One key/value entry of BaseCache's doubly linked list, in insertion order.
 */
public class CacheEntry<K, V> implements Map.Entry<K, V> {
    final K key;
    final V value;
    CacheEntry<K, V> next;
    CacheEntry<K, V> previous;

    CacheEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
