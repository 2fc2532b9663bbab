/*
 * Declares a GenericView whose data type is an Android Cursor, with nothing else added.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;

public interface CursorLoadView extends GenericView<Cursor> {
}
