/*
 * Wraps a fixed-size ThreadPoolExecutor whose unbounded PriorityBlockingQueue orders waiting tasks
 * by Priority declaration order, then by a global submission number. While fewer than poolSize
 * threads exist, a new task starts its own thread at once; otherwise it waits in the queue, where
 * the ordering applies. Idle threads, core ones included, end after 30 seconds.
 */
package com.ixmerel.tools.task.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 固定大小的线程池；排队的任务按优先级（{@link Priority} 的声明顺序）执行，同优先级按提交顺序。
 */
public class PriorityExecutor implements Executor {

    /**
     * Static, so sequence numbers are unique across all executors and keep submission order within
     * one priority.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final ThreadPoolExecutor pool;

    public PriorityExecutor(int poolSize) {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "PriorityExecutor #" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        pool = new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), factory);
        // Lets the pool shrink to zero threads when idle.
        pool.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable task) {
        execute(task, Priority.DEFAULT);
    }

    public void execute(Runnable task, Priority priority) {
        // A null priority falls back to DEFAULT, so compareTo never sees null.
        pool.execute(new PriorityTask(task, priority == null ? Priority.DEFAULT : priority));
    }

    private static class PriorityTask implements Runnable, Comparable<PriorityTask> {
        final Runnable task;
        final Priority priority;
        final long sequence = SEQUENCE.getAndIncrement();

        PriorityTask(Runnable task, Priority priority) {
            this.task = task;
            this.priority = priority;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(PriorityTask other) {
            int byPriority = priority.compareTo(other.priority);
            // BG_TOP sorts before DEFAULT by ordinal. Equal priorities run by lower sequence, so
            // DEFAULT #7 runs before DEFAULT #9.
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }
    }
}
