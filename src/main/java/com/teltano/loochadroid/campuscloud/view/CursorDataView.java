/*
 * Declares a MessageView with one method, which takes an Android Cursor to display.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.MessageView;

public interface CursorDataView extends MessageView{
    void showCursor(Cursor data);
}
