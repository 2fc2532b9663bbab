/*
 * Item presenter contract for content views that also reacts to item selection with string data,
 * to keyword searches and to loading a database Cursor.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.database.Cursor;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

public interface MsgHandler<V extends ContentView> extends ItemPresenter<V> {
    public void onItemSelected(int eventID, String data);
    public void onSearch(String keyword);
    public void loadCursor(Cursor cursor);
}
