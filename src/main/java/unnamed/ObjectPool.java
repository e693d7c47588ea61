/*
 * Keeps up to maxPoolSize instances in an array used as a stack: release pushes and acquire pops
 * the most recently released one. It never creates instances, so callers make one when acquire
 * returns null.
 */
package unnamed;

/**
 * A fixed-size pool of reusable instances (not thread-safe; SynchronizedPool adds a lock).
 */
public class ObjectPool<T> {
    private final Object[] pool;
    private int poolSize;

    public ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[maxPoolSize];
    }

    /** Takes an instance out of the pool, or returns null when the pool is empty. */
    @SuppressWarnings("unchecked")
    public T acquire() {
        // LIFO order: after release(a) and release(b), acquire() gives b.
        if (poolSize > 0) {
            int last = poolSize - 1;
            T instance = (T) pool[last];
            // Clears the slot so the pool keeps no reference to an instance it has handed out.
            pool[last] = null;
            poolSize--;
            return instance;
        }
        return null;
    }

    /**
     * Puts an instance back; false when the pool is full.
     *
     * @throws IllegalStateException if the instance is already in the pool
     */
    public boolean release(T instance) {
        // An identity check over the held instances, linear in poolSize, stops the same instance
        // from being held twice and so handed out twice.
        for (int i = 0; i < poolSize; i++) {
            if (pool[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (poolSize < pool.length) {
            pool[poolSize] = instance;
            poolSize++;
            return true;
        }
        // When the pool is full the instance is not kept; the caller may drop it.
        return false;
    }
}
