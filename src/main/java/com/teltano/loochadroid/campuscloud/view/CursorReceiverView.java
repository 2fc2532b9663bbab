/*
 * Message view that receives a loaded Cursor through a single callback.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.MessageView;

public interface CursorReceiverView extends MessageView {

    public void onCursorLoaded(Cursor cursor);

}
