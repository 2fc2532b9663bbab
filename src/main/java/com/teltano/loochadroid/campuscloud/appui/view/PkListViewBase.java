/*
 * Abstract pull-to-refresh list that shows rows from a Cursor pushed in by the presenter through
 * setData. getPullToRefreshBase looks up the list, creates the subclass's adapter, adds the
 * optional header, and attaches the adapter. Subclasses choose the adapter and header. setData
 * requires that setup to have run first, since it uses the adapter created there. onShow drops the
 * current cursor before the base onShow.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.BaseActivityView;
import com.teltano.loochadroid.campuscloud.view.CursorOnlyView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;

public abstract class PkListViewBase extends PullToRefreshLayout<BaseActivityView<CursorOnlyView>, ListView> implements CursorOnlyView {
    private ResourceCursorAdapter adapter;

    public PkListViewBase(Context context) {
        super(context);
    }

    public PkListViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PkListViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setData(Cursor cursor, boolean isRefresh) {
        // CursorAdapter.changeCursor closes the previous cursor, so callers must not reuse it.
        // isRefresh is ignored, and each call replaces the whole list.
        adapter.changeCursor(cursor);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> getPullToRefreshBase() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_water_fall_listview);
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setHeaderDividersEnabled(false);
        // The adapter is created here, so setData and onShow depend on this method having run.
        adapter = createAdapter();
        View headerView = getHeaderView();
        // A subclass returns null to show no header.
        if (headerView != null) {
            // The header is added before setAdapter, which older Android versions of ListView
            // require.
            listView.addHeaderView(headerView);
        }
        listView.setAdapter(adapter);
        return pullToRefreshListView;
    }

    protected abstract ResourceCursorAdapter createAdapter();

    protected abstract View getHeaderView();

    @Override
    protected int getLayoutResouceId() {
        return R.layout.layout_campus_main_search_pk_control;
    }

    @Override
    public void onShow() {
        // Setting a null cursor empties the list and closes the old cursor before the base onShow
        // runs.
        adapter.changeCursor(null);
        super.onShow();
    }
}
