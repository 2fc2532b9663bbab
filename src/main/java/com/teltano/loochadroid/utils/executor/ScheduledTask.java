/*
 * Declares a scheduled thread pool and the priority contracts its tasks can implement; the pool
 * itself adds nothing beyond its constructor.
 */
package com.teltano.loochadroid.utils.executor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * A scheduled pool that runs the app's prioritized background tasks.
 */
public class ScheduledTask extends ScheduledThreadPoolExecutor {

    public ScheduledTask(int corePoolSize, ThreadFactory threadFactory) {
        // The thread count is corePoolSize, and each thread is made by the given factory.
        super(corePoolSize, threadFactory);
    }

    /**
     * A task whose priority its runner reads (-2 loops in place).
     */
    public interface Prioritized {
        int getPriority();

        /**
         * Because the setter is named setPriority2, a class implementing both interfaces keeps the
         * two setters apart.
         */
        void setPriority2(int priority);
    }

    /**
     * A task whose priority the scheduler may change before it is queued.
     */
    public interface PriorityTask {
        int getPriority();

        void setPriority(int priority);
    }

    /**
     * A queued job that reports back when it is done.
     */
    public interface Callback extends PriorityTask {
    }
}
