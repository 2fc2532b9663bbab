/*
 * Lists the store's recommended gifts in a pull-to-refresh list that refreshes only when pulled
 * down from the top. The base class runs the loading. It asks this subclass for the layout and
 * list id to inflate, the query and update URIs with their tokens, the selection arguments and the
 * adapter that binds the rows. Nothing shows until attachActivity inflates the content, so the
 * host must call it first.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityGift;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

/**
 * The recommended gifts of the store, in a list that is refreshed by pulling down.
 */
public class CommdityRecommendControl extends AbstractControlPullToRefresh {
    /**
     * Created on the first call to getLoadContentAdapter and then kept, so every load binds into
     * the same adapter.
     */
    protected AdapterCommodityGift adapter;

    public CommdityRecommendControl(Context context) {
        super(context);
    }

    public CommdityRecommendControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the content for the activity that shows this control.
     */
    public void attachActivity(Activity activity) {
        inflateContent(activity);
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // Pulling from the end of the list does nothing, so no further page is asked for this way.
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_space_list;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_content_control_pull_to_refresh;
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        // After the page index, the row limit: none, every recommended gift is listed.
        selectionArgs.add(null);
    }

    @Override
    public int getAsyncQueryToken() {
        // The query and update tokens are fixed per control, with the update token one above the
        // query token.
        return 3470;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.GIFT_RECOMMEND_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3471;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.GIFT_RECOMMEND_UPDATE;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // The null check means only one adapter is ever built; later calls return that same
        // instance.
        if (null == adapter) {
            adapter = new AdapterCommodityGift(getContext());
        }
        return adapter;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }
}
