package io.reactivex.rxjava3.internal.util;

import java.util.concurrent.CountDownLatch;

import unnamed.RunnableCallback;
import unnamed.ThrowingConsumer;

/**
 * One-shot latch released either by run() or by accept(). Read 〇Ooo after await().
 */
public final class u3007o0u3007o0 extends CountDownLatch
implements RunnableCallback, ThrowingConsumer<Throwable> {

    // error received through accept, if any
    public Throwable 〇Ooo;


    public u3007o0u3007o0() {
        super(1);
    }

    @Override
    public void run() {
        this.countDown();
    }

    @Override
    public void accept(Throwable throwable) {
        // Stored before countDown, so a thread returning from await sees the error.
        〇Ooo = throwable;
        this.countDown();
    }
}
