/*
 * Runs submitted Runnables on a ThreadPoolExecutor whose waiting tasks are held in a
 * PriorityTaskQueue. Threads are named "PriorityExecutor #1", "#2" and so on from a shared
 * counter. The no-argument constructor uses a core size of 5.
 */
package com.mz.platform.util.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带优先级的Runnable执行器
 */
public class PriorityExecutor implements Executor {

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "PriorityExecutor #"
                    + threadCount.getAndIncrement());
        }
    };

    private final BlockingQueue<Runnable> workQueue;
    private final ThreadPoolExecutor threadPool;

    public PriorityExecutor(int poolSize) {
        workQueue = new PriorityTaskQueue<Runnable>();
        // The core size is poolSize and the maximum is 256. Threads above the core size stop after
        // being idle for 1 second.
        threadPool = new ThreadPoolExecutor(poolSize, 256, 1,
                TimeUnit.SECONDS, workQueue, threadFactory);
    }

    public PriorityExecutor() {
        this(5);
    }

    @Override
    public void execute(Runnable task) {
        threadPool.execute(task);
    }

}
