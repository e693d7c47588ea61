/*
 * Wraps the base pool's acquire and release in one private lock, so no two threads ever run either
 * call at the same time.
 */
package unnamed;

public class SynchronizedPool<T> extends ObjectPool<T>
{

    private final Object lock = new Object();

    public SynchronizedPool(int maxSize) {
		super(maxSize);
	}

	@Override
    public T acquire()
    {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(T instance)
    {
        synchronized (lock) {
			return super.release(instance);
		}
    }
} // end of class
