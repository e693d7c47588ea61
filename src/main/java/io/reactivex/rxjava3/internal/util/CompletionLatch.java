/*
 * Latch starting at one that a completion callback or an error consumer opens; waiters block in
 * await until either fires.
 */
package io.reactivex.rxjava3.internal.util;

import java.util.concurrent.CountDownLatch;

import unnamed.RunnableCallback;
import unnamed.ThrowingConsumer;

/**
 * One-shot latch released either by run() or by accept(). Read error after await().
 */
public final class CompletionLatch extends CountDownLatch
implements RunnableCallback, ThrowingConsumer<Throwable> {

    // error received through accept, if any
    public Throwable error;


    public CompletionLatch() {
        // A count of one means the first signal opens it; later calls change nothing, except that
        // a later accept still overwrites error.
        super(1);
    }

    @Override
    public void run() {
        this.countDown();
    }

    @Override
    public void accept(Throwable throwable) {
        // Stored before countDown, so a thread returning from await sees the error.
        error = throwable;
        this.countDown();
    }
}
