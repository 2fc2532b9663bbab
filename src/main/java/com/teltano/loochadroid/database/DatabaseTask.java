/*
 * A subclass does its work in execute and is queued as a Runnable; run swallows any exception, so
 * the executor thread never sees it. The priority set here is what TaskExecutor sorts by. The
 * owner id is fixed when the task is built, not when it runs.
 */
package com.teltano.loochadroid.database;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.utils.executor.ScheduledTask;

/**
 * One unit of database work run off the caller's thread by {@link TaskExecutor}. Tasks with a
 * lower priority value run first; tasks of equal priority run in the order they were queued.
 */
public abstract class DatabaseTask implements Runnable, ScheduledTask.PriorityTask {

    /**
     * 0 is the same priority TaskExecutor gives any plain runnable, so such tasks mix in queue
     * order.
     */
    private int priority = 0;

    /**
     * The user signed in when the task was made: the one whose data it writes.
     */
    private final String ownerId = LoochaSettings.getLoginUserId();

    /**
     * Does the work. An exception is printed and ends the task.
     */
    public abstract boolean execute() throws Exception;

    @Override
    public void run() {
        try {
            // The boolean result is not used here.
            execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int priority) {
        // TaskExecutor reads the priority once, inside execute, so it must be set before the task
        // is queued.
        this.priority = priority;
    }

    public int getTaskType() {
        return 0;
    }

    public int getType() {
        return 0;
    }

    public String getTaskName() {
        return getClass().getSimpleName();
    }

    public String getDescription() {
        return null;
    }

    public String getRobinType() {
        return null;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getUserId() {
        return getOwnerId();
    }
}
