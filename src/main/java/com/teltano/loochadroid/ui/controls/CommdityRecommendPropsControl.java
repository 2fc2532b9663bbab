/*
 * Lists the recommended props in a plain list that does not refresh by pulling. The base class
 * takes the query and update URIs, their tokens, the selection arguments and the adapter from
 * these overrides and drives the loading itself. The selection arguments hold no row limit, so
 * every prop the query returns is shown.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityProps;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

/**
 * The recommended props in a plain list.
 */
public class CommdityRecommendPropsControl extends AbstractControl {
    /**
     * Created lazily by getLoadContentAdapter and reused for every later load.
     */
    protected AdapterCommodityProps adapter;

    public CommdityRecommendPropsControl(Context context) {
        super(context);
    }

    public CommdityRecommendPropsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        // No row limit: every recommended prop is listed.
        selectionArgs.add(null);
    }

    @Override
    public int getAsyncQueryToken() {
        return 3468;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.PROPS_RECOMMEND_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3469;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.PROPS_RECOMMEND_UPDATE;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // The adapter is built only once, on first request, and the same instance is returned
        // afterwards.
        if (null == adapter) {
            adapter = new AdapterCommodityProps(getContext());
        }
        return adapter;
    }
}
