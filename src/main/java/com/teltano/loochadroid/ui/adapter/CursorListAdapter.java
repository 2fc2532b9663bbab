/*
 * Base for cursor-backed lists that inflate one layout resource and never requery the cursor
 * automatically.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;

public abstract class CursorListAdapter extends ResourceCursorAdapter {
    public CursorListAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c, false);
    }
}
