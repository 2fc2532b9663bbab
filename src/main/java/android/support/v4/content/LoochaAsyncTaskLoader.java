/*
 * Runs loadInBackground on a BackgroundTask and hands the result to the Loader's deliverResult.
 * Each forced load cancels the running task and starts a new LoadTask. The task field always names
 * the newest task, and a finishing task delivers only while it is still that one. Subclasses
 * return NET from getDataSource to run with type 2 instead of 1.
 */
package android.support.v4.content;

import android.content.Context;

import com.teltano.loochadroid.utils.g.BackgroundTask;

/**
 * The app's AsyncTaskLoader: loads on the app's own pools, the cloud pool for a loader that reads
 * the network (NET) and the local pool otherwise, and delivers the result on the main thread.
 */
public abstract class LoochaAsyncTaskLoader<D> extends Loader<D> {

    /**
     * Where a loader's data comes from, which picks its pool.
     */
    public enum DataSource {
        LOCAL, NET
    }

    /**
     * The newest load, or null when none is running; set by onForceLoad, cleared by cancelLoad or
     * by the task itself when it finishes.
     */
    private LoadTask task;

    public LoochaAsyncTaskLoader(Context context) {
        super(context);
    }

    /**
     * Loads the data, on a pool thread.
     */
    public abstract D loadInBackground();

    protected DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // The old task is dropped first, so if it finishes later its task == this check fails and
        // its older data never overwrites the new load.
        cancelLoad();
        task = new LoadTask();
        task.executeWithType(getDataSource() == DataSource.NET ? 2 : 1);
    }

    /**
     * Cancels the load under way; its result is dropped. False when none was under way.
     */
    public boolean cancelLoad() {
        if (task == null) {
            return false;
        }
        boolean cancelled = task.cancel(false);
        // Cleared whatever cancel returned, so a task that had already finished also stops
        // counting as current.
        task = null;
        return cancelled;
    }

    private class LoadTask extends BackgroundTask<Void, Void, D> {

        @Override
        protected D doInBackground2(Void... params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute2(D data) {
            if (task == this) {
                task = null;
                if (!isAbandoned() && !isReset()) {
                    deliverResult(data);
                }
            }
        }
    }
}
