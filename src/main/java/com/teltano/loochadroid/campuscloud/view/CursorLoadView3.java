/*
 * Fixes GenericView's data type to Cursor and adds no methods.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;

public interface CursorLoadView3 extends GenericView<Cursor> {

}
