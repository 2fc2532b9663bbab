/*
 * Supplies the parts of a cursor query (uri, projection, selection with its suffix and args, sort
 * order) and receives either the loaded cursor or notice of its reset.
 */
package com.teltano.mvp.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.teltano.mvp.view.Presenter;

/**
 * Presenter that shows a cursor a CursorDataLoader queries with the uri, projection, selection
 * and sort order it gives.
 */
public interface CursorPresenter<C extends Context, V extends Presenter> extends BasePresenter<C, V> {
    Uri getContentUri();

    String[] getProjection();

    String getSelection();

    String getSelectionSuffix();

    String[] getSelectionArgs();

    String getSortOrder();

    void onCursorLoaded(Cursor cursor);

    void onCursorReset();
}
