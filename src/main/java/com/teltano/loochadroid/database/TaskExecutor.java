package com.teltano.loochadroid.database;

import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.executor.NamedThreadFactory;
import com.teltano.loochadroid.utils.executor.ScheduledTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database writes one at a time, in the order they are handed in, off the caller's thread.
 */
public class TaskExecutor {

    private static final String TAG = "TaskExecutor";
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory());

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    private TaskExecutor() {
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * A unit of database work; execute() returns whether it changed anything.
     */
    public static abstract class DatabaseTask implements Runnable, ScheduledTask.PriorityTask {

        private int priority = 0;

        public abstract boolean execute() throws Exception;

        @Override
        public void run() {
            try {
                execute();
            } catch (Exception e) {
                AppLogger.error(TAG, getClass().getName(), " failed: ", e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getTaskType() {
            return 0;
        }

        /**
         * The queue this task belongs to (for example "_chat_room_message"); null for none.
         */
        public String getRobinType() {
            return null;
        }
    }
}
