/*
 * Declares a Cursor-typed GenericView that also shows two praise totals as Strings and reports its
 * cursor count as an int.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;

public interface CursorSearchView extends GenericView<Cursor>{

	public void setTotalPraise(String total);

	public void setPraisedToday(String total);

	public int getCursorCount();
}
