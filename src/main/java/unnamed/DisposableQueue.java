/*
 * Combines SimpleQueue's offer, poll and clear with Disposable, so one object can be filled,
 * drained and disposed, plus a requestFusion negotiation.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public interface DisposableQueue extends SimpleQueue, Disposable {

    @Override
    boolean offer(Object t);

    @Override
    boolean offer(Object t, Object u);

    @Override
    Object poll() throws Exception;

    @Override
    boolean isEmpty();

    @Override
    void clear();

    @Override
    void dispose();

    @Override
    boolean isDisposed();

    int requestFusion(int requestedMode);
}
