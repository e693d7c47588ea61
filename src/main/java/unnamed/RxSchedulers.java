/*
 * Static access to the shared RxJava 3 schedulers: io for blocking work and computation for
 * CPU-bound work.
 */
package unnamed;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * rxjava 3 background schedulers.
 */
public class RxSchedulers {
    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler computation() {
        return Schedulers.computation();
    }
}
