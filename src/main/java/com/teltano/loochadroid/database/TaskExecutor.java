/*
 * execute wraps each runnable in Queued with its priority and a running sequence number. The
 * priority queue orders these, and one daemon thread at background priority takes them in turn.
 * Runnables that arrive through submit are wrapped in a FutureTask by AbstractExecutorService, so
 * they queue at priority 0.
 */
package com.teltano.loochadroid.database;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The single background thread that runs database work, one task at a time. A
 * {@link DatabaseTask} is taken by its priority (lower first), other runnables at priority 0.
 */
public class TaskExecutor extends ThreadPoolExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * A tie-breaker that keeps tasks of equal priority in queue order.
     */
    private final AtomicLong sequence = new AtomicLong();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    private TaskExecutor() {
        // Core and maximum size of 1 give one worker. The queue is unbounded, so tasks are never
        // turned away for lack of room. A task that comes in while the worker is idle starts at
        // once without passing through the queue.
        super(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        runnable.run();
                    }
                }, "database");
                // A daemon thread does not keep the process alive.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @Override
    public void execute(Runnable command) {
        // Example: while the worker is busy, A (priority 0), B (priority -1) and C (priority 0)
        // are queued; they run in the order B, A, C.
        int priority = command instanceof com.teltano.loochadroid.database.DatabaseTask ? ((com.teltano.loochadroid.database.DatabaseTask) command).getPriority() : 0;
        super.execute(new Queued(command, priority, sequence.getAndIncrement()));
    }

    private static class Queued implements Runnable, Comparable<Queued> {
        private final Runnable command;
        private final int priority;
        private final long order;

        Queued(Runnable command, int priority, long order) {
            this.command = command;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public void run() {
            command.run();
        }

        @Override
        public int compareTo(Queued other) {
            if (priority != other.priority) {
                // Direct comparisons avoid the overflow that subtracting two priorities could
                // cause.
                return priority < other.priority ? -1 : 1;
            }
            // Sequence numbers are unique, so two different entries never compare as equal.
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }

    /**
     * The name under which the processors declare their tasks.
     */
    public static abstract class DatabaseTask extends com.teltano.loochadroid.database.DatabaseTask {
    }
}
