package com.velrodex.plugin.notify;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The library's executor: waiting tasks are taken by {@link Priority}, higher first, and in
 * the order they came within one priority.
 */
public class TaskExecutor extends ThreadPoolExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final long KEEP_ALIVE_SECONDS = 1L;
    private static final AtomicLong SEQUENCE = new AtomicLong();

    /** A runnable that the queue orders by priority, then by arrival. */
    abstract static class PriorityTask implements Runnable, Comparable<PriorityTask> {
        final Priority priority;
        final long sequence = SEQUENCE.getAndIncrement();

        PriorityTask(Priority priority) {
            this.priority = priority;
        }

        @Override
        public int compareTo(PriorityTask other) {
            int byPriority = other.priority.compareTo(priority);
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }
    }

    TaskExecutor(int poolSize, ThreadFactory threadFactory) {
        super(poolSize, poolSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), threadFactory);
        allowCoreThreadTimeOut(true);
    }

    public static TaskExecutor create() {
        return new TaskExecutor(CORE_POOL_SIZE, ExecutorFactory.newThreadFactory(PluginKit.TAG));
    }

    @Override
    public void execute(final Runnable command) {
        if (command instanceof PriorityTask) {
            super.execute(command);
            return;
        }
        super.execute(new PriorityTask(Priority.NORMAL) {
            @Override
            public void run() {
                command.run();
            }
        });
    }
}
