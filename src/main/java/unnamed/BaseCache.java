package unnamed;

/**
 * Map kept as a doubly linked list of entries in insertion order. Lookups walk the list;
 * IndexedCache adds a hash index.
 */
public class BaseCache<K, V> {
    CacheEntry<K, V> start;
    CacheEntry<K, V> end;
    private int size;

    protected CacheEntry<K, V> findEntry(K k) {
        CacheEntry<K, V> current = start;
        while (current != null) {
            if (current.key.equals(k)) {
                break;
            }
            current = current.next;
        }
        return current;
    }

    /** Appends a new entry for k at the end of the list. */
    protected CacheEntry<K, V> putEntry(K k, V v) {
        CacheEntry<K, V> newEntry = new CacheEntry<>(k, v);
        size++;
        if (end == null) {
            start = newEntry;
            end = start;
            return newEntry;
        }
        end.next = newEntry;
        newEntry.previous = end;
        end = newEntry;
        return newEntry;
    }

    /** Returns the value already stored for k, or stores v and returns null. */
    public V putIfAbsent(K k, V v) {
        CacheEntry<K, V> entry = findEntry(k);
        if (entry != null) {
            return entry.value;
        }
        putEntry(k, v);
        return null;
    }

    /** Unlinks k's entry and returns its value, or null when k is absent. */
    public V remove(K k) {
        CacheEntry<K, V> toRemove = findEntry(k);
        if (toRemove == null) {
            return null;
        }
        size--;
        if (toRemove.previous != null) {
            toRemove.previous.next = toRemove.next;
        } else {
            start = toRemove.next;
        }
        if (toRemove.next != null) {
            toRemove.next.previous = toRemove.previous;
        } else {
            end = toRemove.previous;
        }
        toRemove.next = null;
        toRemove.previous = null;
        return toRemove.value;
    }

    public int size() {
        return size;
    }
}
