package unnamed;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.flowable.FlowableAutoConnect;
import io.reactivex.internal.operators.flowable.FlowableRefCount;
import io.reactivex.internal.util.ConnectConsumer;

import java.util.concurrent.TimeUnit;

/**
 * A Flowable that does not subscribe to its source until connect is called, so several Subscribers
 * can be attached before items start flowing.
 */
public abstract class ConnectableFlowable<T> extends Flowable<T> {

    /**
     * Returns a Flowable that stays connected to this ConnectableFlowable as long as there
     * is at least one subscription to this Flowable.
     * @return the new Flowable instance
     */
    public Flowable<T> refCount() {
        return RxPlugins.onAssembly(new FlowableRefCount<T>(this));
    }

    /**
     * Returns a Flowable that connects to this ConnectableFlowable once the first
     * Subscriber subscribes to it.
     * @return the new Flowable instance
     * @see #autoConnect(int)
     */
    public Flowable<T> autoConnect() {
        // The first Subscriber triggers the connection.
        return autoConnect(1);
    }

    /**
     * Returns a Flowable that connects to this ConnectableFlowable once the given number
     * of Subscribers subscribed to it.
     * @param numberOfSubscribers the number of subscribers to await before calling connect
     *        on the ConnectableFlowable. A non-positive value indicates
     *        an immediate connection.
     * @return the new Flowable instance
     */
    public Flowable<T> autoConnect(int numberOfSubscribers) {
        // The empty consumer discards the connection Disposable, so a connection made this way
        // cannot be disconnected through it.
        return autoConnect(numberOfSubscribers, Functions.emptyConsumer());
    }

    /**
     * Returns a Flowable that connects to this ConnectableFlowable once the given number
     * of Subscribers subscribed to it.
     * @param numberOfSubscribers the number of subscribers to await before calling connect
     *        on the ConnectableFlowable. A non-positive value indicates
     *        an immediate connection.
     * @param connection the consumer that will receive the Disposable that resulted from the
     *        connection to the upstream source and can be used to disconnect the connections.
     * @return the new Flowable instance
     */
    public Flowable<T> autoConnect(int numberOfSubscribers, io.reactivex.functions.Consumer<? super Disposable> connection) {
        // A non-positive count connects right away on the calling thread and returns this instance
        // itself, so later Subscribers join the connection already running.
        if (numberOfSubscribers <= 0) {
            connect(connection);
            return RxPlugins.onAssembly(this);
        }
        // Otherwise connecting waits for the given count, e.g. 2 means the second subscribe
        // triggers connect.
        return RxPlugins.onAssembly(new FlowableAutoConnect<T>(this, numberOfSubscribers, connection));
    }

    /**
     * Connects to the underlying Publisher and returns the Disposable that could be used to disconnect the connection to the
     * source.
     * @return the Disposable for managing the result of connect().
     */
    public final Disposable connect() {
        // The connector keeps the Disposable that connect hands it. The field is read right after
        // the call, so the Disposable must be delivered before connect returns.
        ConnectConsumer connector = new ConnectConsumer();
        connect(connector);
        return connector.disposable;
    }

    /**
     * Connects to the upstream source when the specified number of Subscribers subscribed and
     * disconnects right away when all Subscribers cancelled or the Publisher completed.
     *
     * @param subscriberCount the number of subscriptions expected before connecting
     * @return the new Flowable instance
     */
    public final Flowable<T> refCount(int subscriberCount) {
        // A zero timeout on the trampoline scheduler makes the disconnect happen at once on the
        // current thread instead of after a delay.
        return refCount(subscriberCount, 0, TimeUnit.NANOSECONDS, Schedulers.trampoline());
    }

    /**
     * Connects to the upstream source when the first Subscriber subscribes
     * and starts waiting for the termination delay after all Subscribers cancelled or the Publisher completed
     * to disconnect.
     *
     * @param timeout the time to wait before disconnecting the transparently connected upstream
     * or ConnectableFlowable after the last disconnect.
     * @param unit the time unit of the {@code timeout} value
     * @return the new Flowable instance
     */
    public final Flowable<T> refCount(long timeout, TimeUnit unit) {
        // Timed variants without a scheduler run the delayed disconnect on the computation
        // scheduler.
        return refCount(1, timeout, unit, Schedulers.computation());
    }

    /**
     * Connects to the upstream source when the first Subscriber subscribes
     * and starts waiting for the termination delay after all Subscribers cancelled or the Publisher completed
     * to disconnect.
     *
     * @param timeout the time to wait before disconnecting the transparently connected upstream
     * or ConnectableFlowable after the last disconnect.
     * @param unit the time unit of the {@code timeout} value
     * @param scheduler the target scheduler where the disconnection will happen.
     * @return the new Flowable instance
     */
    public final Flowable<T> refCount(long timeout, TimeUnit unit, Scheduler scheduler) {
        return refCount(1, timeout, unit, scheduler);
    }

    /**
     * Connects to the upstream source when the specified number of downstream subscriptions happen
     * and starts waiting for the termination delay after all Subscribers cancelled or the Publisher completed
     * to disconnect.
     *
     * @param subscriberCount the number of subscriptions expected before connecting
     * @param timeout the time to wait before disconnecting the transparently connected upstream
     * or ConnectableFlowable after the last disconnect.
     * @param unit the time unit of the {@code timeout} value
     * @return the new Flowable instance
     */
    public final Flowable<T> refCount(int subscriberCount, long timeout, TimeUnit unit) {
        return refCount(subscriberCount, timeout, unit, Schedulers.computation());
    }

    /**
     * Connects to the upstream source when the specified number of downstream subscriptions happen
     * and starts waiting for the termination delay after all Subscribers cancelled or the Publisher completed
     * to disconnect.
     *
     * @param subscriberCount the number of subscriptions expected before connecting
     * @param timeout the time to wait before disconnecting the transparently connected upstream
     * or ConnectableFlowable after the last disconnect.
     * @param unit the time unit of the {@code timeout} value
     * @param scheduler the target scheduler where the disconnection will happen.
     * @return the new Flowable instance
     */
    public final Flowable<T> refCount(int subscriberCount, long timeout, TimeUnit unit, Scheduler scheduler) {
        // Unlike autoConnect, a count of 0 or less is rejected here instead of meaning connect
        // now. The timeout itself is not checked.
        ObjectHelper.verifyPositive(subscriberCount, "subscriberCount");
        ObjectHelper.requireNonNull(unit, "unit is null");
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        return RxPlugins.onAssembly(new FlowableRefCount<T>(this, subscriberCount, timeout, unit, scheduler));
    }

    /**
     * Connects to the underlying ConnectableFlowable source and calls the consumer with the disposable
     * for the purpose of managing this connection.
     * @param connection the consumer to call with the Disposable received from the
     *        underlying source when this ConnectableFlowable is connected.
     */
    public abstract void connect(io.reactivex.functions.Consumer<? super Disposable> connection);


}
