/*
 * Shows a pull-to-refresh list of gift commodities from GIFT_QUERY, filtered by a fixed category,
 * the first-request flag and an optional keyword. The header is a GiftTypesControl built on first
 * request; choosing one of its tabs calls filterByKeyword, which resets the data and reloads from
 * page "0". Show, hide, pause, activity results, the cache condition and the auto-buy flag are
 * passed on to the header (and, for some, the adapter) once they exist.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityGift;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.StringUtils;

public class CommdityControlGift extends AbstractControlPullToRefresh {
    protected AdapterCommodityGift adapter;
    /**
     * Category code always sent as the first added selection argument; nothing in this class
     * changes it.
     */
    private int categoryId = 22;
    /**
     * Null until a tab is chosen; sent as the third added selection argument either way.
     */
    private String keyword = null;

    public CommdityControlGift(Context context) {
        super(context);
    }

    public CommdityControlGift(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCacheCondition(CacheCondition condition) {
        ((AdapterCommodityGift) getLoadContentAdapter()).setCondition(condition);
        if (null != typeControl) {
            typeControl.setCacheCondition(condition);
        }
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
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
        this.selectionArgs.add(String.valueOf(categoryId));
        this.selectionArgs.add(String.valueOf(isFirstRequest2()));
        this.selectionArgs.add(keyword);
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // A transparent selector removes the highlight on tapped rows.
        listView.setSelector(getContext().getResources().getDrawable(android.R.color.transparent));
    }

    private GiftTypesControl typeControl;

    @Override
    public View getHeadView() {
        if (null == typeControl) {
            typeControl = new GiftTypesControl(getContext());
            typeControl.inflateContent(getContext());
            typeControl.setOnTabListItemSelectedListener(typeSelectListener);
        }
        return typeControl;
    }

    @Override
    public int getAsyncQueryToken() {
        return 3464;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.GIFT_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3465;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.GIFT_UPDATE;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (null == adapter) {
            adapter = new AdapterCommodityGift(getContext());
        }
        return adapter;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    public void onHide() {
        super.onHide();
        if (null != typeControl) {
            typeControl.onHide();
        }

    }

    @Override
    public void pause() {
        super.pause();
        if (null != typeControl) {
            typeControl.pause();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (null != typeControl) {
            typeControl.onShow();
        }
    }

    /**
     * Lets both the adapter and the header handle the result, each only if it exists.
     */
    @Override
    public void onActivityResult3(int paramRequestCode, int paramResultCode, Intent paramData) {
        if (null != adapter) {
            adapter.handleActivityResult(paramRequestCode, paramResultCode, paramData);
        }
        if (null != typeControl) {
            typeControl.onActivityResult3(paramRequestCode, paramResultCode, paramData);
        }
    }

    /**
     * Passes the flag to the adapter's auto-buy setting and to the header, skipping whichever is
     * still null.
     */
    protected void setRequestCommodity(boolean privilege) {
        if (null != adapter) {
            adapter.setAutoBuy(privilege);
        }
        if (null != typeControl) {
            typeControl.setRequestCommodity(privilege);
        }
    }

    /**
     * A blank keyword, or the one already applied, returns false without reloading; choosing the
     * same tab twice makes the second call a no-op. Otherwise the request is marked as first and
     * automatic, the data is reset and page "0" is loaded.
     */
    public boolean filterByKeyword(String keyword) {
        if (StringUtils.isBlank(keyword) || keyword.equals(this.keyword)) {
            return false;
        }
        this.keyword = keyword;
        setmFirstRequest(true);
        setFromAutomaticRequest(true);
        onDataReset();
        loadPage("0");
        return true;
    }

    private GiftTypesControl.OnTabListItemSelectedListener typeSelectListener = new GiftTypesControl.OnTabListItemSelectedListener() {
        @Override
        public boolean onTabSelected(int id, Object item) {
            // The selected tab item's toString() is used as the keyword, and the tab-selection
            // result comes from filterByKeyword.
            return filterByKeyword(item.toString());
        }

    };

    @Override
    public void loadFirstPage() {
        // Marks data as loaded before delegating, so the flag is already true while the first page
        // loads.
        dataLoaded = true;
        super.loadFirstPage();
    }

}
