/*
 * Base for cursor adapters that share one OptionListDialog, which is created lazily the first time
 * prepareDialog runs. The constructor logs the concrete subclass name, and null observers are
 * ignored on unregistration.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;

import com.teltano.loochadroid.ui.dialog.OptionListDialog;
import com.teltano.loochadroid.utils.AppLogger;

public abstract class AbstractCampusAdapter extends CheckableCursorAdapter {
    protected OptionListDialog dialog;

    /**
     * Always returns false, after making sure the dialog exists.
     */
    public boolean prepareDialog(View longClickView) {
        if (dialog == null) {
            dialog = new OptionListDialog();
        }
        return false;
    }

    public AbstractCampusAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        AppLogger.info("AbstractCampusAdapter", getClass().getSimpleName());
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }
}
