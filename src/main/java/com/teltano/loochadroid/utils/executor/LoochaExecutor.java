/*
 * Provides one shared executor and a base class for tasks that split their work into repeated
 * doWork calls. The executor is a ScheduledTask constructed with the argument 1 and a factory
 * whose threads run at background priority. A RoundRobinTask loops doWork in place when its
 * priority is -2. Otherwise it runs one doWork and queues itself again on the shared executor
 * while doWork returns true. Each run swaps the thread priority for one chosen from getThreadName
 * and restores it afterwards.
 */
package com.teltano.loochadroid.utils.executor;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.RoundRobinUtils;

import java.util.concurrent.ThreadFactory;

public class LoochaExecutor extends ScheduledTask {

    private static final String TAG = LoochaExecutor.class.getSimpleName();
    private static LoochaExecutor INSTANCE = new LoochaExecutor();

    public static LoochaExecutor getInstance() {
        return INSTANCE;
    }

    private LoochaExecutor() {
        super(1, new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This is set inside the new thread because setThreadPriority with no
                        // thread id applies to the calling thread.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        runnable.run();
                    }
                });
            }
        });
    }

    @Override
    public void execute(Runnable command) {
        AppLogger.debug(TAG, "LoochaExecutor : ", toString());
        super.execute(command);
    }

    public static abstract class RoundRobinTask implements ScheduledTask.Prioritized, Runnable {

        private boolean stopped = false;
        private boolean finished = false;

        @Override
        public void run() {
            // isRunnable defaults to false, so by default the task always runs; a subclass that
            // returns true runs only while a user is logged in.
            if (!this.isRunnable() || LoochaSettings.isLoggedIn()) {
                AppLogger.debug(TAG, "RoundRobin: ", this.getClass().getName(), " priority: ", this.getPriority());
                // Saved so the finally block can return the thread to its earlier priority for
                // whatever the executor runs next.
                int currentPriority = android.os.Process.getThreadPriority(android.os.Process.myTid());
                android.os.Process.setThreadPriority(RoundRobinUtils.getTaskPriority(getThreadName()));
                try {
                    // 无限循环队列优先级设为-2
                    if (this.getPriority() == -2) {
                        while (!this.stopped && this.doWork()) {
                            AppLogger.debug(TAG, "RoundRobin continue in while: ", this.getClass().getName());
                        }
                        AppLogger.debug(TAG, "RoundRobin while finished: ", this.getClass().getName());
                        this.finished = true;
                    } else {
                        // Non-looping tasks do one unit per run and resubmit themselves, giving
                        // the executor's thread back between units instead of holding it.
                        if (!this.stopped && this.doWork()) {
                            AppLogger.debug(TAG, "RoundRobin continue in self invoke: ", this.getClass().getName());
                            LoochaExecutor.getInstance().execute(this);
                        } else {
                            AppLogger.debug(TAG, "RoundRobin finished: ", this.getClass().getName());
                            this.finished = true;
                        }
                    }

                } catch (Throwable e) {
                    // Any Throwable from doWork, errors included, ends the task instead of
                    // escaping to the executor.
                    this.finished = true;
                    e.printStackTrace();
                    AppLogger.debug(TAG, "RoundRobin exception: ", this.getClass().getSimpleName(), ": ", e.toString());
                } finally {
                    // Runs after every run call, including one that has just resubmitted the task,
                    // so it cannot assume the task is done.
                    this.onFinish();
                    android.os.Process.setThreadPriority(currentPriority);
                }
            }
        }

        public void onFinish() {

        }
        
        public abstract boolean doWork() throws Exception;

        private int priority = 0;

        @Override
        public final int getPriority() {
            return priority;
        }

        @Override
        public final void setPriority2(int priority) {
            this.priority = priority;
        }

        /**
         * Override to return true when the task should run only for a logged-in user.
         */
        public boolean isRunnable() {
            return false;
        }

        public String getThreadName() {
            return null;

        }

        public String getRobinType() {
            return null;
        }

        protected String getDefaultTag() {
            return LoochaSettings.getLoginUserId();
        }

    }

}
