/*
 * Keeps a HashMap index from key to BaseCache entry, so lookups and membership checks go by key
 * directly. putIfAbsent and remove update the index together with the base cache.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class IndexedCache<K, V> extends BaseCache<K, V> {
    private HashMap<K, CacheEntry<K, V>> entries = new HashMap<>();

    @Override
    protected CacheEntry<K, V> findEntry(K k) {
        return entries.get(k);
    }

    public Map.Entry<K, V> ceil(K k) {
        if (contains(k)) {
            // Returns the link to the entry before this key's entry, or null when the key is
            // absent.
            return entries.get(k).previous;
        }

        return null;
    }

    public boolean contains(K k) {
        return entries.containsKey(k);
    }

    @Override
    public V putIfAbsent(K k, V v) {
        final CacheEntry<K, V> existing = findEntry(k);
        if (existing != null) return existing.value;

        // The base class creates the entry, and only then is it indexed under its key.
        entries.put(k, putEntry(k, v));
        return null;
    }

    @Override
    public V remove(K k) {
        V removeValue = super.remove(k);

        entries.remove(k);

        return removeValue;
    }
}
