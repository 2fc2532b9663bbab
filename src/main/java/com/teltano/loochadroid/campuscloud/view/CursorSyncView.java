/*
 * Cursor-fed view for sync state: it swaps its Cursor, scrolls to a long offset, takes an int
 * status and can clear or refresh.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.GenericView;

public interface CursorSyncView extends GenericView<Cursor> {

    public void updateCursor(Cursor cursor);

    public void scrollToPosition(long offset);

    public void setSyncStatus(int status);

    public void clearSync();

    public void refreshSync();

}
