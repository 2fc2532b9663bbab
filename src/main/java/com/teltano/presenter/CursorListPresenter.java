/*
 * Adds a cursor loader to the paged list presenter. Each start creates a CursorDataLoader if none
 * exists yet and initialises it under cursorLoaderId, while initLoader3 restarts it. Loaded
 * cursors come back through onCursorLoaded, which hides loading when the cursor has a first row
 * and then always passes the cursor to notifyCursorLoaded for subclasses. The query hooks return
 * null, or an empty sort order, so subclasses supply projection, selection and sorting.
 */
package com.teltano.presenter;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.CursorDataLoader;
import com.teltano.mvp.presenter.CursorPresenter;
import com.teltano.mvp.view.ContentView;

/**
 * 用cursor控制资源列表展示
 *
 * @param <V>
 */
public abstract class CursorListPresenter<V extends ContentView> extends PagedListPresenter<V> implements CursorPresenter<FragmentActivity,V> {
    protected CursorDataLoader cursorLoader;
    // 每个实例独立的 cursor loader id
    protected int cursorLoaderId = hashCode() / 10 + 2;

    @Override
    public void onAfterStart() {
        super.onAfterStart();
        if (cursorLoader == null) {
            cursorLoader = new CursorDataLoader(getContext(), this);
        }
        initLoader(cursorLoaderId, null, cursorLoader);
    }

    protected void initLoader3() {
        if (cursorLoader == null) {
            cursorLoader = new CursorDataLoader(getContext(), this);
        }
        restartLoader(cursorLoaderId, null, cursorLoader);
    }

    @Override
    public void onCursorReset() {
    }

    @Override
    public String[] getProjection() {
        return null;
    }

    @Override
    public String getSelection() {
        return null;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // moveToFirst is false for an empty cursor, so loading stays shown when there are no rows;
        // notifyCursorLoaded still runs, with a null cursor too.
        if (cursor != null && cursor.moveToFirst()) {
            ((ContentView) getView()).hideLoading();
        }
        notifyCursorLoaded(cursor);
    }

    /**
     * Hands the loaded cursor on; a subclass that shows it overrides this or onCursorLoaded.
     */
    protected void notifyCursorLoaded(Cursor cursor) {
    }

    @Override
    public String getSelectionSuffix() {
        return null;
    }

    @Override
    public String getSortOrder() {
        return "";
    }

    @Override
    public void onResponse(HttpResult<Object> response2) {
    }
}
