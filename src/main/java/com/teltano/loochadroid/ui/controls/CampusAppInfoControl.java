/*
 * Shows a pull-to-refresh list of app info rows read from the app-info query URI, filtered by
 * type, with updates written through the app-info update URI. The adapter keeps change
 * notifications on after the control is hidden.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;

import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterCampusAppInfo;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class CampusAppInfoControl extends AbstractControlPullToRefresh {
    private AdapterCampusAppInfo adapter;
    /**
     * Appended as the last selection argument, so setType must run before a query to take effect.
     */
    private int type = 0;

    public CampusAppInfoControl(Context context) {
        super(context);
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // Draws a divider above the list footer.
        getListView().setFooterDividersEnabled(true);
    }

    @Override
    public void onHide() {
        super.onHide();
        // As the grid controls do: the list follows the saved apps whether or not a request runs.
        if (adapter != null) {
            adapter.enableNotifications();
        }
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new AdapterCampusAppInfo(getContext());
        }
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 6310;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 6311;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.APPINFO_QUERY;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.APPINFO_UPDATE;
    }

    @Override
    public void clearSelectionArgs() {
        // The base arguments come first, then the type. For example, type 0 adds "0".
        super.clearSelectionArgs();
        selectionArgs.add(String.valueOf(type));
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
