/*
 * Declares a GenericView whose data type is an Android Cursor, with no methods of its own.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;

public interface CursorListView extends GenericView<Cursor>{
}
