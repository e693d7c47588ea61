/*
 * Supplies one shared cached thread pool whose threads come from NamedThreadFactory. Each thread
 * is named from a prefix plus a running count and gets a handler that prints and logs any
 * exception escaping it. FetchCallback reaches the pool through ThreadConfig.taskExecutor.
 */
package com.vallemex.advertsdk.core;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    public static final TaskExecutor instance = new TaskExecutor();
    public final ExecutorService executor;

    public TaskExecutor() {
        // A cached pool starts threads on demand with no upper limit, reuses idle ones and drops
        // them after an idle timeout.
        this.executor = Executors.newCachedThreadPool(new NamedThreadFactory(StringDecoder.decode("", "")));
    }

    public static class NamedThreadFactory implements ThreadFactory {
        /**
         * Starts at zero, so the first thread created gets number 1. The atomic increment keeps
         * numbers unique when threads are created concurrently.
         */
        public final AtomicInteger threadCount;
        public final Thread.UncaughtExceptionHandler exceptionHandler;
        public final String prefix;

        public NamedThreadFactory(String prefix) {
            this.threadCount = new AtomicInteger();
            this.prefix = prefix;
            // Fires only for exceptions that escape a thread's run, such as from tasks given to
            // execute. Tasks given to submit keep their exception in the returned Future instead.
            this.exceptionHandler = (thread, e) -> {
                e.printStackTrace();
                EventLogger.logAsync(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), "", Log.getStackTraceString(e));
            };
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, this.prefix + StringDecoder.decode("", "") + this.threadCount.incrementAndGet() + StringDecoder.decode("", ""));
            thread.setUncaughtExceptionHandler(this.exceptionHandler);
            return thread;
        }
    }
}
