/*
 * Declares a LoadableView that receives an Android Cursor together with a filter String.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.LoadableView;

public interface FilterCursorView extends  LoadableView{

	public void loadFilteredCursor(Cursor cursor, String filter);
}
