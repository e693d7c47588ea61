/*
 * Forwards an error to RxJavaPlugins.onError through a single static method.
 */
package unnamed;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Last stop for errors that can no longer be delivered to a consumer: RxJava 3's global error
 * handler (which, when none is set, prints the error and hands it to the thread's uncaught handler).
 */
public final class ErrorReporter {
    /**
     * No instances are made; only the static method is used.
     */
    private ErrorReporter() {
    }

    public static void onError(Throwable error) {
        RxJavaPlugins.onError(error);
    }
}
