/*
 * Keeps a set of non-null keys in one flat array: a key's home slot is its mixed hash masked to
 * the table, collisions step forward one slot at a time, and an empty slot ends every search. add
 * and remove share that probe. removeAt closes the gap a removal leaves so later keys stay
 * reachable. grow doubles the table and reinserts every key when the count reaches the threshold.
 */
package io.reactivex.rxjava3.internal.util;

/**
 * Open-addressing hash set with linear probing.
 */
public final class ProbingHashSet<T> {
    // slot table, its length is always a power of two
    T[] slots;

    // table length minus one, used to wrap slot indexes
    int mask;

    // number of stored keys
    int count;

    // key count at which the table grows
    int threshold;

    /**
     * Fraction of the table that may fill before it doubles; kept so the threshold can be
     * recomputed after each growth.
     */
    final float loadFactor;

    public ProbingHashSet() {
        // 16 slots at a 0.75 load factor unless the caller says otherwise.
        this(16, 0.75f);
    }

    public ProbingHashSet(int capacity) {
        this(capacity, 0.75f);
    }

    public ProbingHashSet(int capacity, float loadFactor) {
        this.loadFactor = loadFactor;
        // The length must be a power of two so that "& mask" can stand in for a modulo.
        int c = Pow2.roundToPowerOfTwo(capacity);
        mask = c - 1;
        // For example, 16 slots at 0.75 give a threshold of 12.
        threshold = (int)(loadFactor * c);
        @SuppressWarnings({ "unchecked", "rawtypes" })
        T[] a = (T[]) new Object[c];
        slots = a;
    }

    public boolean add(T key) {
        T[] a = slots;
        int m = mask;
        // Null marks an empty slot, so a null key cannot be stored; key.hashCode() throws on it.
        int pos = mix(key.hashCode()) & m;
        Object k = a[pos];
        if (k != null) {
            // A duplicate is reported by returning false and leaves the set unchanged.
            if (k.equals(key)) {
                return false;
            }
            // Probe until an empty slot, where the new key goes, or an equal key.
            for (;;) {
                pos = (pos + 1) & m;
                k = a[pos];
                if (k == null) {
                    break;
                }
                if (k.equals(key)) {
                    return false;
                }
            }
        }
        a[pos] = key;
        // Growth happens once the count reaches the threshold. With a load factor below 1 this
        // always leaves a null slot, which the probe loops need in order to stop.
        if (++count >= threshold) {
            // With 16 slots, the 12th new key brings count to 12 and the table grows to 32.
            grow();
        }
        return true;
    }

    public boolean remove(T key) {
        T[] a = slots;
        int m = mask;
        // Removal follows the same probe as add; a null key throws here too, and an absent key
        // returns false at the first empty slot.
        int pos = mix(key.hashCode()) & m;
        Object k = a[pos];
        if (k == null) {
            return false;
        } else
        if (k.equals(key)) {
            return removeAt(pos, a, m);
        }
        for (;;) {
            pos = (pos + 1) & m;
            k = a[pos];
            if (k == null) {
                return false;
            } else
            if (k.equals(key)) {
                return removeAt(pos, a, m);
            }
        }
    }

    public int size() {
        return count;
    }

    /**
     * Returns the backing table itself, empty slots included, so callers must skip nulls.
     */
    public Object[] keys() {
        return slots;
    }

    // Clears the slot at pos and moves later keys of the probe chain back so lookups still find them.
    boolean removeAt(int pos, T[] keys, int m) {
        // count drops first; removeAt is only called on an occupied slot.
        --count;
        // Example with mask 7: A and B both home at 2 sit in slots 2 and 3, C home 3 sits in 4.
        // Removing A moves B back to 2 and C back to 3, then clears 4. A key in slot 4 whose home
        // is 4 would stay, since 4 lies in (3, 4].
        for (;;) {
            int last = pos;
            pos = (pos + 1) & m;
            for (;;) {
                Object k = keys[pos];
                if (k == null) {
                    // An empty slot ends the chain, so the last vacated position becomes the new
                    // gap.
                    keys[last] = null;
                    return true;
                }
                int slot = mix(k.hashCode()) & m;
                // The key at pos may move back to last only if its home slot is not cyclically
                // inside (last, pos]. The second form handles a chain that has wrapped past the
                // end of the table.
                if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) {
                    keys[last] = (T) k;
                    // After a move, the moved key's old slot is the new gap, and scanning resumes
                    // past it.
                    break;
                }
                pos = (pos + 1) & m;
            }
        }
    }

    // Spreads the bits of a hash code over the whole int.
    static int mix(int h) {
        // Multiply, then fold the high bits down, because the mask keeps only the low bits.
        h *= 0x9E3779B9;
        return h ^ (h >>> 16);
    }

    // Doubles the table and reinserts all keys.
    void grow() {
        Object[] a = slots;
        int n = a.length;
        // The new table is twice as long, so the mask gains one bit and keys spread over the
        // doubled range.
        int c = n << 1;
        int m = c - 1;
        Object[] b = new Object[c];
        int s = count;
        while (s-- != 0) {
            // Walk down from the top, skipping empty slots. Exactly size keys are copied, so this
            // never runs below index 0.
            while (a[--n] == null)
                ;
            int pos = mix(a[n].hashCode()) & m;
            // Keys are already unique, so reinsertion needs only an empty slot, with no equality
            // checks.
            if (b[pos] != null) {
                for (;;) {
                    pos = (pos + 1) & m;
                    if (b[pos] == null) {
                        break;
                    }
                }
            }
            b[pos] = a[n];
        }
        mask = m;
        // For example, 32 slots at 0.75 give a threshold of 24.
        threshold = (int)(c * loadFactor);
        @SuppressWarnings("unchecked")
        T[] t = (T[])b;
        slots = t;
    }
}
