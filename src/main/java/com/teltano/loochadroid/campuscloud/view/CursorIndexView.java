/*
 * Cursor-fed view that can also be told which index to select.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;

public interface CursorIndexView extends GenericView<Cursor> {

    public void selectIndex(int index);

}
