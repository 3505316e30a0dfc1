package cn.com.belterix.clover.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared pool of a fixed number of background threads, created on first use.
 */
public class FixedThreadPool {

    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors() + 1);

    private static ExecutorService executorTask;

    private FixedThreadPool() {
    }

    public static synchronized ExecutorService getExecutorTask() {
        if (executorTask == null || executorTask.isShutdown()) {
            executorTask = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "FixedThreadPool #" + count.getAndIncrement());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executorTask;
    }
}
