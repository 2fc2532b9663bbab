/*
 * Lists the recommended honorary titles in a plain list that does not refresh by pulling, with the
 * number of rows set by the caller. The change listener and the cache condition can be set before
 * or after the adapter exists. Each setter stores its value and passes it to an existing adapter,
 * and getLoadContentAdapter applies the stored values when it builds one. The limit is read only
 * when the selection arguments are rebuilt, so setLimit must come before the next load to take
 * effect.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityHonoraryTitle;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.adapter.HonoraryBuyAdapter;

/**
 * The recommended honorary titles, at most limit of them, in a plain list; a title bought or worn
 * from the list is reported to the change listener.
 */
public class CommdityRecommendHTControl extends AbstractControl {
    protected AdapterCommodityHonoraryTitle adapter;
    /**
     * Kept so that an adapter created after the setter ran still receives the listener.
     */
    private HonoraryBuyAdapter.ResultCallback changeHonoraryListener;
    /**
     * Kept for the same reason, so a late adapter still gets the condition.
     */
    private CacheCondition condition;
    /** null shows every recommended title. */
    private String limit;

    public CommdityRecommendHTControl(Context context) {
        super(context);
    }

    public CommdityRecommendHTControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLimit(int limit) {
        // Selection arguments are strings, so the number is stored as text; setLimit(4) makes the
        // provider receive "4".
        this.limit = String.valueOf(limit);
    }

    public void setChangeHonoraryListener(HonoraryBuyAdapter.ResultCallback listener) {
        this.changeHonoraryListener = listener;
        // Before the first load no adapter exists yet; the stored listener is applied when
        // getLoadContentAdapter builds one.
        if (adapter != null) {
            adapter.setContentListener(listener);
        }
    }

    public void setCacheCondition(CacheCondition condition) {
        this.condition = condition;
        if (adapter != null) {
            adapter.setCondition(condition);
        }
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        // The provider reads the row limit as the first argument.
        selectionArgs.add(limit);
    }

    @Override
    public int getAsyncQueryToken() {
        return 3466;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.HONORARY_TITLE_RECOMMEND_QUERY;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3467;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.HONORARY_TITLE_RECOMMEND_UPDATE;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        // On first creation both stored values are applied. A value still null is left unset, so a
        // setter called later is what delivers it.
        if (null == adapter) {
            adapter = new AdapterCommodityHonoraryTitle(getContext());
            if (changeHonoraryListener != null) {
                adapter.setContentListener(changeHonoraryListener);
            }
            if (condition != null) {
                adapter.setCondition(condition);
            }
        }
        return adapter;
    }
}
