/*
 * Both a Presenter and a Cursor-fed GenericView, with separate switches for refresh, load-more and
 * the empty view.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;
import com.teltano.mvp.view.Presenter;

public interface CursorToggleView extends Presenter, GenericView<Cursor> {

    public void setRefreshEnabled(boolean enabled);

    public void setLoadMoreEnabled(boolean enabled);

    public void setEmptyVisible(boolean visible);

}
