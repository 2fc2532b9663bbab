/*
 * Cursor-typed GenericView that declares no methods of its own.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;

public interface CursorPageView extends GenericView<Cursor> {

}
