package io.reactivex.rxjava3.internal.util;

/**
 * Open-addressing hash set with linear probing.
 */
public final class u300700oOOo<T> {
    // slot table, its length is always a power of two
    T[] 〇oO;

    // table length minus one, used to wrap slot indexes
    int 〇Ooo;

    // number of stored keys
    int 〇O8;

    // key count at which the table grows
    int 〇o0〇o0;

    /**
     * Fraction of the table that may fill before it doubles; kept so the threshold can be
     * recomputed after each growth.
     */
    final float O8〇oO8〇88;

    public u300700oOOo() {
        this(16, 0.75f);
    }

    public u300700oOOo(int capacity) {
        this(capacity, 0.75f);
    }

    public u300700oOOo(int capacity, float loadFactor) {
        this.O8〇oO8〇88 = loadFactor;
        // The length must be a power of two so that "& mask" can stand in for a modulo.
        int c = Pow2.roundToPowerOfTwo(capacity);
        〇Ooo = c - 1;
        // For example, 16 slots at 0.75 give a threshold of 12.
        〇o0〇o0 = (int)(loadFactor * c);
        @SuppressWarnings({ "unchecked", "rawtypes" })
        T[] a = (T[]) new Object[c];
        〇oO = a;
    }

    public boolean add(T key) {
        T[] a = 〇oO;
        int m = 〇Ooo;
        // Null marks an empty slot, so a null key cannot be stored; key.hashCode() throws on it.
        int pos = O8〇oO8〇88(key.hashCode()) & m;
        Object k = a[pos];
        if (k != null) {
            if (k.equals(key)) {
                return false;
            }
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
        if (++〇O8 >= 〇o0〇o0) {
            〇Ooo();
        }
        return true;
    }

    public boolean remove(T key) {
        T[] a = 〇oO;
        int m = 〇Ooo;
        int pos = O8〇oO8〇88(key.hashCode()) & m;
        Object k = a[pos];
        if (k == null) {
            return false;
        } else
        if (k.equals(key)) {
            return 〇O8(pos, a, m);
        }
        for (;;) {
            pos = (pos + 1) & m;
            k = a[pos];
            if (k == null) {
                return false;
            } else
            if (k.equals(key)) {
                return 〇O8(pos, a, m);
            }
        }
    }

    public int size() {
        return 〇O8;
    }

    /**
     * Returns the backing table itself, empty slots included, so callers must skip nulls.
     */
    public Object[] keys() {
        return 〇oO;
    }

    // Clears the slot at pos and moves later keys of the probe chain back so lookups still find them.
    boolean 〇O8(int pos, T[] keys, int m) {
        --〇O8;
        for (;;) {
            int last = pos;
            pos = (pos + 1) & m;
            for (;;) {
                Object k = keys[pos];
                if (k == null) {
                    keys[last] = null;
                    return true;
                }
                int slot = O8〇oO8〇88(k.hashCode()) & m;
                // The key at pos may move back to last only if its home slot is not cyclically
                // inside (last, pos]. The second form handles a chain that has wrapped past the
                // end of the table.
                if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) {
                    keys[last] = (T) k;
                    break;
                }
                pos = (pos + 1) & m;
            }
        }
    }

    // Spreads the bits of a hash code over the whole int.
    static int O8〇oO8〇88(int h) {
        // Multiply, then fold the high bits down, because the mask keeps only the low bits.
        h *= 0x9E3779B9;
        return h ^ (h >>> 16);
    }

    // Doubles the table and reinserts all keys.
    void 〇Ooo() {
        Object[] a = 〇oO;
        int n = a.length;
        int c = n << 1;
        int m = c - 1;
        Object[] b = new Object[c];
        int s = 〇O8;
        while (s-- != 0) {
            // Walk down from the top, skipping empty slots. Exactly size keys are copied, so this
            // never runs below index 0.
            while (a[--n] == null)
                ;
            int pos = O8〇oO8〇88(a[n].hashCode()) & m;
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
        〇Ooo = m;
        // For example, 32 slots at 0.75 give a threshold of 24.
        〇o0〇o0 = (int)(c * O8〇oO8〇88);
        @SuppressWarnings("unchecked")
        T[] t = (T[])b;
        〇oO = t;
    }
}
