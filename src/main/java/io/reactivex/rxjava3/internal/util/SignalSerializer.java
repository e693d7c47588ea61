/*
 * Static helpers that let onNext, onError and onComplete from different threads reach one
 * subscriber or observer without overlapping, using a shared wip counter and an AtomicThrowable
 * for the error. Two overload sets apply the same protocol to SubscriberCallback and Observer
 * consumers.
 */
package io.reactivex.rxjava3.internal.util;

import io.reactivex.rxjava3.core.Observer;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ErrorReporter;
import unnamed.SubscriberCallback;

/**
 * Serializes signals that arrive from several threads onto one consumer. Only the caller that
 * moves wip from 0 delivers anything.
 */
public final class SignalSerializer {

    private SignalSerializer() {
        // Throwing here also stops instances made by reflection.
        throw new IllegalStateException("No instances!");
    }

    public static void onComplete(SubscriberCallback<?> consumer, AtomicInteger wip, AtomicThrowable error) {
        // A terminal signal that finds an onNext in progress leaves it to that onNext to terminate
        // the consumer.
        if (wip.getAndIncrement() == 0) {
            error.tryTerminateConsumer(consumer);
        }
    }

    public static void onError(SubscriberCallback<?> consumer, Throwable e, AtomicInteger wip, AtomicThrowable error) {
        // An error that cannot be recorded goes to ErrorReporter so it is not lost.
        if (error.tryAddThrowable(e)) {
            if (wip.getAndIncrement() == 0) {
                error.tryTerminateConsumer(consumer);
            }
        } else {
            ErrorReporter.onError(e);
        }
    }

    public static <T> void onNext(SubscriberCallback<? super T> consumer, T t, AtomicInteger wip, AtomicThrowable error) {
        // An onNext that overlaps another signal is dropped. The plain read skips the CAS when
        // busy.
        if (wip.get() == 0) {
            // Example: thread A holds wip at 1 inside onNext while thread B's onError records its
            // error and raises wip to 2 without delivering; A's decrement then leaves 1, so A
            // calls tryTerminateConsumer. Once a terminal signal has raised wip it never returns
            // to 0, so every later onNext is dropped.
            if (wip.compareAndSet(0, 1)) {
                consumer.onNext(t);
                // A non-zero count here means a terminal signal arrived during onNext.
                if (wip.decrementAndGet() != 0) {
                    error.tryTerminateConsumer(consumer);
                }
            }
        }
    }

    public static void onComplete(Observer<?> consumer, AtomicInteger wip, AtomicThrowable error) {
        // Same protocol as the SubscriberCallback overloads, for Observer consumers.
        if (wip.getAndIncrement() == 0) {
            error.tryTerminateConsumer(consumer);
        }
    }

    public static void onError(Observer<?> consumer, Throwable e, AtomicInteger wip, AtomicThrowable error) {
        if (error.tryAddThrowable(e)) {
            if (wip.getAndIncrement() == 0) {
                error.tryTerminateConsumer(consumer);
            }
        } else {
            ErrorReporter.onError(e);
        }
    }

    public static <T> void onNext(Observer<? super T> consumer, T t, AtomicInteger wip, AtomicThrowable error) {
        if (wip.get() == 0) {
            if (wip.compareAndSet(0, 1)) {
                consumer.onNext(t);
                if (wip.decrementAndGet() != 0) {
                    error.tryTerminateConsumer(consumer);
                }
            }
        }
    }

}
