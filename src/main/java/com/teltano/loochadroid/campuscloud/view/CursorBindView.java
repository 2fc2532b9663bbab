/*
 * Lifecycle-aware view that is handed a Cursor through a single bind call.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.LifecycleView;

public interface CursorBindView extends LifecycleView {

    public void bindCursor(Cursor cursor);

}
