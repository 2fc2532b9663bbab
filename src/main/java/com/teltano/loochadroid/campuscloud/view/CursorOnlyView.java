/*
 * Declares a GenericView whose data type is an Android Cursor, with no added members.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;

public interface CursorOnlyView extends GenericView<Cursor>{
}
