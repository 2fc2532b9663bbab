/*
 * Keeps a cursor of recent notices in the view, querying once on first start and again whenever
 * the notices URI changes. Clearing deletes notices of type 1 in a network loader and reports the
 * outcome with a toast. Marking all read updates the database in a background loader. Each loader
 * either hands its result to the presenter or releases itself, and the loader is destroyed by id
 * once the result arrives.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.TextActionView;
import com.teltano.loochadroid.campuscloud.view.CursorConsumerView;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.provider.processor.space.NoticeProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

public class NoticePresenter extends
        LoaderPresenter<CursorConsumerView> implements
        TextActionView<CursorConsumerView> {

    @Override
    public void onFirstStart() {
        // Base start-up runs before the observer is registered and the first query starts.
        super.onFirstStart();
        registerObserver(ContentUris2.noticesUri);
        restartLoader(R.id.query_notice, null, new NoticeCursorLoader(getContext(), this));
    }

    @Override
    protected void onUriChange(Uri uri) {
        // Only a change on the notices URI triggers a new query.
        if (ContentUris2.noticesUri == uri) {
            restartLoader(R.id.query_notice, null, new NoticeCursorLoader(getContext(), this));
        }
    }

    static class NoticeCursorLoader extends AsyncPresenterLoader {
        public NoticeCursorLoader(Context context, NoticePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return queryNotices();
        }

        public Cursor queryNotices() {
            // The processor builds the cursor using the loader's context, on the background
            // thread.
            return NoticesProcessor.getInstance().getRecentNoticesCursor(getContext());
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverCursor(loader, (Cursor) data);
        }

        public void deliverCursor(Loader<Cursor> loader, Cursor notices) {
            ((NoticePresenter) getPresenter()).deliverCursor(loader, notices);
        }
    }

    void deliverCursor(Loader<Cursor> loader, Cursor notices) {
        // The loader is released before the cursor reaches the view, so each query delivers once.
        destroyLoader(loader.getId());
        getView().onCursorChanged(notices);
    }

    @Override
    public void clearNotices(String NoticeType) {
        // The progress message stays up until handleClearResult dismisses it.
        showMessageRes(R.string.str_campus_handling);
        restartLoader(R.id.id_clear_notices, null, new NoticePresenter.ClearNoticesLoader(getContext(), this));
    }

    static class ClearNoticesLoader extends NetworkDataLoader {
        public ClearNoticesLoader(Context context, NoticePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return clearNotices();
        }

        public Void clearNotices() throws ConnectException, ResponseCodeException, ServerResponseException {
            // Only type 1 notices are deleted; the three declared failures are logged and
            // rethrown.
            try {
                ((NoticeProcessor) NoticeProcessor.getInstance()).deleteNoticesOfType(1);
            } catch (ConnectException e) {
                e.printStackTrace();
                throw e;
            } catch (ResponseCodeException e) {
                e.printStackTrace();
                throw e;
            } catch (ServerResponseException e) {
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                // Any other exception becomes a ConnectException, so the loader only sees the
                // declared types.
                throw new ConnectException();
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // The base handling runs before the presenter shows its toast.
            super.handleResult(loader, result);
            ((NoticePresenter) getPresenter()).handleClearResult(loader, result);
        }
    }

    void handleClearResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        destroyLoader(loader.getId());
        dismissProgress();
        // A null result shows operation failed, status code "0" shows success, and any other code
        // shows the network error text.
        if (result != null) {
            if (TextUtils.equals(result.getStatusCode(), "0")) {
                ToastHelper.showToast(getContext(), R.string.operation_success, Toast.LENGTH_SHORT, 1);
            } else {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
            }
        } else {
            ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT, 1);
        }
    }

    @Override
    public void markAllRead() {
        restartLoader(R.id.id_mark_notices_read, null, new MarkNoticesReadLoader(getContext(), this));
    }

    static class MarkNoticesReadLoader extends AsyncPresenterLoader {
        public MarkNoticesReadLoader(Context context, NoticePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return markNoticesRead();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResult(loader, (Void) data);
        }

        public Void markNoticesRead() {
            // Failures are logged and swallowed, so the loader always returns null.
            try {
                SQLiteDatabase mDb = DatabaseHelper.getInstance().getWritableDatabase();
                NoticesProcessor.getInstance().markAllRead(mDb);
                NoticesProcessor.getInstance().notifyNoticeChanged((Notice) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void deliverResult(Loader<Void> loader, Void result) {
            // If the presenter is gone, the loader is not destroyed here.
            if (getPresenter() != null) {
                NoticePresenter presenter = (NoticePresenter) getPresenter();
                presenter.destroyLoader(loader.getId());
            }
        }
    }
}
