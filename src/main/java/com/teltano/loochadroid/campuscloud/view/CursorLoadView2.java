/*
 * Declares a MessageView that receives an Android Cursor through loadCursor, with no reset flag.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.MessageView;

public interface CursorLoadView2 extends MessageView {
    void loadCursor(Cursor data);
}
