/*
 * Runs one content-resolver query per call on a BackgroundTask and passes the cursor to the
 * listener in onPostExecute2. Any exception becomes a null result. The single shared instance
 * holds no state, so calls are independent, and this class never closes the cursor it hands over.
 */
package com.teltano.loochadroid.utils;

import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.utils.g.BackgroundTask;

/**
 * Queries the app's content provider off the main thread and hands the cursor back on it.
 */
public class AsyncCursorQuery {

    private static final AsyncCursorQuery INSTANCE = new AsyncCursorQuery();

    public static AsyncCursorQuery getInstance() {
        return INSTANCE;
    }

    public interface QueryListener {
        /**
         * The cursor of the query, or null when it failed.
         */
        void onResult(Cursor cursor);
    }

    public void query(final QueryListener listener, final Uri uri, final String[] projection, final String selection,
                      final String[] selectionArgs, final CancellationSignal signal, final String sortOrder) {
        // executeWithType(1) runs the query on the local pool, since only type 2 selects the cloud
        // pool.
        new BackgroundTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground2(Void... params) {
                // The signal lets the caller cancel a running query. A cancelled query throws
                // OperationCanceledException, a RuntimeException, so it is caught below and also
                // ends as null.
                try {
                    return BaseApplication.getInstance().getContentResolver()
                            .query(uri, projection, selection, selectionArgs, sortOrder, signal);
                } catch (Exception e) {
                    AppLogger.error("AsyncCursorQuery", uri, " failed: ", e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute2(Cursor cursor) {
                // The listener gets null as well as real cursors, so it must check before it
                // reads.
                listener.onResult(cursor);
            }
        }.executeWithType(1);
    }
}
