/*
 * Runs one piece of work per instance on a background executor and reports progress and the final
 * result back through one shared Handler. Calling executeOnExecutor moves the status from PENDING
 * to RUNNING and calls onPreExecute on the calling thread. It then submits a FutureTask that wraps
 * the worker callable. The worker calls doInBackground2 and posts its result. If the task was
 * cancelled before the worker started, the FutureTask's done hook posts null instead.
 * MessageHandler then runs finish, which calls either onCancelled or onPostExecute2 and marks the
 * task FINISHED. An instance can run only once.
 */
package com.teltano.loochadroid.utils.g;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Progress, Result> {
    /**
     * Names the cloud pool's threads with a counter starting at 1; the atomic increment gives each
     * thread a distinct number even if threads are created concurrently.
     */
    private static final ThreadFactory cloudThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadIndex = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "LoochaAsyncTaskCloud #" + threadIndex.getAndIncrement());
        }
    };

    /**
     * Bounded to 20 waiting tasks; a full queue makes the single-thread pool reject further
     * submissions.
     */
    private static final BlockingQueue<Runnable> cloudQueue = new LinkedBlockingQueue(20);

    private static final ThreadFactory localThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadIndex = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "LoochaAsyncTaskLocal #" + threadIndex.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> localQueue = new LinkedBlockingQueue(20);

    /**
     * With core and maximum size both 1, tasks run one at a time in submission order. Once 20
     * tasks are queued, execute throws RejectedExecutionException under ThreadPoolExecutor's
     * default policy. The one-second keep-alive does not apply, because core threads are not timed
     * out by default.
     */
    public static final Executor cloudExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, cloudQueue, cloudThreadFactory);

    public static final Executor localExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, localQueue, localThreadFactory);

    /**
     * Created with Handler's no-argument constructor when the class is initialized, so callbacks
     * run on the Looper of the thread that first loads this class.
     */
    private static final MessageHandler handler = new MessageHandler();

    private volatile Status status = Status.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();

    /**
     * Set as soon as the worker starts running; done() checks it so a result is never posted twice
     * for a worker that already posted its own.
     */
    private final AtomicBoolean executed = new AtomicBoolean();

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        public Result call() throws Exception {
            executed.set(true);
            // Pool threads are reused, so the priority is reset to the default on every run.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            return postResult(doInBackground2(params));
        }
    };

    /**
     * done() runs however the future ends. For a normal completion the worker has already posted,
     * so deliverResult does nothing. An exception thrown by doInBackground2 is rethrown wrapped in
     * a RuntimeException on the pool thread.
     */
    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        protected void done() {
            try {
                deliverResult(get());
            } catch (InterruptedException e) {
                Log.w("AsyncTask", e);
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                // Cancelled before the worker ran: executed is false, so null is posted and finish
                // calls onCancelled(null). Cancelled mid-run: executed is true, so nothing is
                // posted here, but the worker still posts its own result when it returns.
                deliverResult(null);
            }
        }
    };

    public enum Status
    {
        PENDING, RUNNING, FINISHED;
    }

    /**
     * 根据类型获取线程池, 2为云端线程池, 其余为本地线程池
     */
    public static ExecutorService getExecutor(int type) {
        ExecutorService executor = null;
        switch (type) {
            case 2:
                // Both pools are built as ThreadPoolExecutor, so the cast holds. Type 2 selects
                // the cloud pool and every other value selects the local pool.
                executor = (ExecutorService) cloudExecutor;
                break;
            default:
                executor = (ExecutorService) localExecutor;
                break;
        }
        return executor;
    }

    private void deliverResult(Result result) {
        if (!executed.get()) {
            postResult(result);
        }
    }

    /**
     * Message code 1 means a final result; the result travels as a one-element varargs array,
     * which handleMessage unpacks with data[0].
     */
    private Result postResult(Result result) {
        handler.obtainMessage(1, new TaskMessage<Result>(
                BackgroundTask.this, result)).sendToTarget();
        return result;
    }

    public final Status getStatus() {
        return status;
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute2(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * The default implementation ignores the result and delegates to onCancelledNoResult, so a
     * subclass can override whichever of the two it needs.
     */
    protected void onCancelled(Result result) {
        onCancelledNoResult();
    }

    protected void onCancelledNoResult(){}

    protected abstract Result doInBackground2(Params... params);

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * The flag is set before cancelling the future so that finish, publishProgress and isCancelled
     * already see the cancellation by the time done() runs.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * Mirrors getExecutor: type 2 runs the task on the cloud pool, and any other value runs it on
     * the local pool.
     */
    public final BackgroundTask<Params, Progress, Result> executeWithType(int taskType, Params... params) {
        BackgroundTask<Params, Progress, Result> t = null;
        switch (taskType) {
            case 2:
                t = executeOnExecutor(cloudExecutor, params);
                break;
            default:
                t = executeOnExecutor(localExecutor, params);
        }
        return t;
    }

    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                                          Params... params) {
        // Only a PENDING task may start; a second call throws whether the first run is still going
        // or has finished.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed (a task can be executed only once)");
            }
        }
        // The status changes and onPreExecute runs on the caller's thread before submission. The
        // params are stored before execute, so the worker thread reads them when call() runs.
        status = Status.RUNNING;
        onPreExecute();
        worker.params = params;
        try {
            exec.execute(future);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    /**
     * Message code 2 carries the whole values array; progress published after cancel is dropped.
     */
    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            handler.obtainMessage(2, new TaskMessage<Progress>(
                    BackgroundTask.this, values)).sendToTarget();
        }
    }

    /**
     * Runs on the handler's thread. FINISHED is set only after the callback returns, so getStatus
     * reports RUNNING while onPostExecute2 or onCancelled is executing.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute2(result);
        }
        status = Status.FINISHED;
    }

    /**
     * Dispatches on msg.what: 1 delivers the single result to finish, and 2 passes the whole
     * progress array to onProgressUpdate; any other code is ignored.
     */
    @SuppressWarnings("unchecked")
    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            TaskMessage result = (TaskMessage) msg.obj;
            switch (msg.what) {
                case 1:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    /**
     * The params field is filled in by executeOnExecutor before submission, not through a
     * constructor.
     */
    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    /**
     * Pairs the owning task with its payload so one static handler can serve every instance.
     */
    private static class TaskMessage<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskMessage(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
}
