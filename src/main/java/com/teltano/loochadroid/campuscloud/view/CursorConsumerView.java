/*
 * Message view that takes a replacement Cursor through one callback.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.MessageView;

public interface CursorConsumerView extends MessageView {

    public void onCursorChanged(Cursor cursor);

}
