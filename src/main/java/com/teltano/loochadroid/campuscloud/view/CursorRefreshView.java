/*
 * Cursor-fed view with a string filter, a loading flag, a retry hook and a login check.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;

public interface CursorRefreshView extends GenericView<Cursor> {

    public void setFilter(String filter);

    public void setLoadingState(boolean loadingState);

    public void onRetry();

    public void checkLoggedIn();
}
