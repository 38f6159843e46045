/*
 * Holds a lazily created main-thread Handler and a lazily created shared thread pool. Its helpers
 * submit work to the pool or run it on the main thread.
 */
package com.printer.sdk2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadHelper {

    public static Handler mainHandler;


    /**
     * The second null check runs under the class lock, so only one Handler is built even when
     * several threads arrive first.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (ThreadHelper.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static volatile ExecutorService executor;

    /**
     * A null task returns null rather than a Future, so callers must check before waiting on it.
     */
    public static Future<?> submitRunnable(Runnable runnable) {
        return runnable == null ? null : ThreadHelper.getExecutor().submit(runnable);
    }

    public static  <T> Future<T> submitCallable(Callable<T> callable) {
        return callable == null ? null : ThreadHelper.getExecutor().submit(callable);
    }

    public static void runOnMainThread(Runnable runnable) {
        // Off the main thread the task is posted and runs later. On the main thread it runs inline
        // before this returns, so ordering depends on the caller's thread.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            ThreadHelper.getMainHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ThreadHelper.class) {
                if (executor == null) {
                    ThreadFactory threadFactory = new ThreadFactory() {

                        public final AtomicInteger threadNumber = new AtomicInteger(1);
                        public final ThreadGroup group = new ThreadGroup("PrinterSdk");

                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(group, r, "pool-" + this.threadNumber.getAndIncrement(), 0L);
                            thread.setDaemon(false);
                            thread.setPriority(Thread.NORM_PRIORITY);
                            return thread;
                        }
                    };
                    // The pool has no core threads, no upper bound and a SynchronousQueue. Each
                    // task goes straight to an idle thread or a new one, and idle threads end
                    // after 60 seconds. Threads are non-daemon and named pool-1, pool-2 and so on.
                    executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
                }
            }
        }
        return executor;
    }
}
