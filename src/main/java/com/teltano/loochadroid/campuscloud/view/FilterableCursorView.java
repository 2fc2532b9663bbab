/*
 * Declares a Cursor-typed GenericView that also accepts a filter String through setFilter.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;

public interface FilterableCursorView extends GenericView<Cursor>{

    public void setFilter(String filter);
}
