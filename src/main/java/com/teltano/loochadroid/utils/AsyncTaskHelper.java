/*
 * BaseAsyncTask gives BackgroundTask AsyncTask-style hooks. Subclasses implement doInBackground
 * and may override onPostExecute, and the final doInBackground2 and onPostExecute2 forward to
 * them. Tasks start through execute(taskType, params).
 */
package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.utils.g.BackgroundTask;

/**
 * Holds the app's AsyncTask base: a BackgroundTask run on the cloud (type 2) or local pool.
 */
public class AsyncTaskHelper {

    public static abstract class BaseAsyncTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {

        protected abstract Result doInBackground(Params... params);

        protected void onPostExecute(Result result) {
        }

        @Override
        protected final Result doInBackground2(Params... params) {
            return doInBackground(params);
        }

        @Override
        protected final void onPostExecute2(Result result) {
            onPostExecute(result);
        }

        /**
         * Runs the task on the pool of the given type (2 for the cloud pool, else the local one);
         * null when the pool's queue is full.
         */
        public final BaseAsyncTask<Params, Progress, Result> execute(int taskType, Params... params) {
            // A null result passes through the cast unchanged, so a full queue gives the caller
            // null rather than an exception.
            return (BaseAsyncTask<Params, Progress, Result>) executeWithType(taskType, params);
        }
    }
}
