/*
 * Pull-to-refresh list of purchasable props that plugs its layout, list id, async query and update
 * tokens and URIs into AbstractControlPullToRefresh. The list shows rows through an
 * AdapterCommodityProps. The adapter is created on first request and then reused, so
 * setCacheCondition and the base class work on the same instance. clearSelectionArgs rebuilds the
 * query arguments from the prop type and the first-request flag each time they are reset.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityProps;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

/**
 * The props store: every prop on sale, paged from the server, each with its price and a buy
 * button.
 */
public class CommdityControlProps extends AbstractControlPullToRefresh {
    protected AdapterCommodityProps adapter;
    /**
     * The store lists the common emotion props.
     */
    private int propsType = Commodity.TYPE_PROP_EMO_COMMON;

    public CommdityControlProps(Context context) {
        super(context);
    }

    public CommdityControlProps(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Goes through getLoadContentAdapter, so this creates the adapter if it does not exist yet.
     */
    public void setCacheCondition(CacheCondition condition) {
        ((AdapterCommodityProps) getLoadContentAdapter()).setCondition(condition);
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // Loading is triggered only by pulling at the bottom of the list, not the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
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
        // Same argument order as the honorary titles: type, then the first-request flag.
        this.selectionArgs.add(String.valueOf(propsType));
        // Appended after whatever arguments super.clearSelectionArgs leaves in place.
        this.selectionArgs.add(String.valueOf(isFirstRequest2()));
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // Must run after super.inflateContent, which is where listView is set up. The transparent
        // selector hides the row press highlight.
        listView.setSelector(getContext().getResources().getDrawable(android.R.color.transparent));
    }

    @Override
    public int getAsyncQueryToken() {
        // Token 3462 goes with the query URI, and 3463 goes with the update URI below.
        return 3462;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.PROPS_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3463;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.PROPS_UPDATE;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // Created once and kept in the field, so later calls return the same adapter.
        if (null == adapter) {
            adapter = new AdapterCommodityProps(getContext());
        }
        return adapter;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }
}
