/*
 * A lazily created, process-wide fixed pool of daemon threads, sized to the processor count but at
 * least two. Each task given to push is recorded in a concurrent set until it ends.
 */
package com.dorvivia.baseframe.common;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background pool. push runs a task on a pool thread; a task may call didComplete(this)
 * to mark itself finished before it returns (it is also marked when run() returns).
 */
public class ThreadPoolManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThreadPoolManager instance;
    private final ExecutorService executor;
    private final Set<Runnable> running = Collections.newSetFromMap(new ConcurrentHashMap<Runnable, Boolean>());

    private ThreadPoolManager() {
        final AtomicInteger count = new AtomicInteger();
        // For example, 8 processors give 8 threads and 1 processor gives 2.
        int size = Math.max(2, Runtime.getRuntime().availableProcessors());
        executor = Executors.newFixedThreadPool(size, r -> {
            Thread thread = new Thread(r, "pool-worker-" + count.incrementAndGet());
            // Daemon threads do not keep the process's JVM alive on their own.
            thread.setDaemon(true);
            return thread;
        });
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void push(final Runnable task) {
        if (task == null) return;
        // The task is added before execute so it is in the set before it can finish; the finally
        // removes it even when run() throws.
        running.add(task);
        executor.execute(() -> {
            try {
                task.run();
            } finally {
                running.remove(task);
            }
        });
    }

    /**
     * Removing a task that is not in the set does nothing, so the second removal in push's finally
     * is harmless.
     */
    public void didComplete(Runnable task) {
        running.remove(task);
    }
}
