/*
 * Binds GenericView to Cursor data and adds nothing else.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;

public interface CursorPickerView extends GenericView<Cursor> {

}
