/*
 * Hands runnables to the shared TaskExecutor, first reading a robin type from database or
 * round-robin tasks so that chat-related types can be given priority -2.
 */
package com.teltano.loochadroid.utils;

import android.text.TextUtils;

import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;
import com.teltano.loochadroid.utils.executor.ScheduledTask;

public class RoundRobinUtils {

    /**
     * Both branches execute the runnable on the same executor; the only difference is the priority
     * set on chat-type PriorityTasks.
     */
    public static void schedule(Runnable runnable) {
        String type = null;
        if (runnable instanceof TaskExecutor.DatabaseTask) {
            type = ((TaskExecutor.DatabaseTask) runnable).getRobinType();
        } else if (runnable instanceof LoochaExecutor.RoundRobinTask) {
            type = ((LoochaExecutor.RoundRobinTask) runnable).getRobinType();
        }
        if (checkRobinType(type) == 0) {
            AppLogger.info("RoundRobinScheduled", "scheduled robin type : ", type);
            // chat related tasks get a special priority
            if (runnable instanceof ScheduledTask.PriorityTask) {
                ((ScheduledTask.PriorityTask) runnable).setPriority(-2);
            }
            TaskExecutor.getInstance().execute(runnable);
        } else TaskExecutor.getInstance().execute(runnable);
    }
    /**
     * Returns 10 for every type; the argument is not read.
     */
    public static int getTaskPriority(String type) {
        int result = 10;
        return result;
    }

    // 0 for chat related types, 1 for all others
    private static int checkRobinType(String type) {
        // A null type, from a runnable that is neither task kind, equals none of the three names
        // and so yields 1.
        int result = 0;
        if (!TextUtils.equals(type, "_chat_room_message")
                && !TextUtils.equals(type, "_personal_messages")
                && !TextUtils.equals(type, "_friends")) {
            result = 1;
        }
        return result;
    }

}
