/*
 * Base class for pull-to-refresh screens that show WaterFallItem2 entries in a multi-column
 * waterfall grid inside a scroll view. getPullToRefreshBase, which PullToRefreshLayout requires,
 * finds the scroll view, footer and grid, installs the subclass's presenter and adapter, and
 * returns the pull container. scrollView, gridView and adapter stay null until that method runs.
 * Presenter results arrive in setData, and scroll callbacks from the LazyScrollView refresh the
 * grid and load more. onShow releases the grid and the adapter.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.GenericListView;
import com.teltano.loochadroid.campuscloud.view.PagedDataView;
import com.teltano.loochadroid.campuscloud.ui.control.PullToRefreshScrollview;
import com.teltano.loochadroid.ui.adapter.WaterFallAdapter2;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;
import com.teltano.loochadroid.ui.view.ItemClickListener;
import com.teltano.loochadroid.ui.view.LazyScrollView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class WaterFallBase<V extends PagedDataView<List<WaterFallItem2>>,
        P extends GenericListView<List<WaterFallItem2>, V>> extends PullToRefreshLayout<P, LazyScrollView>
        implements View.OnClickListener, PagedDataView<List<WaterFallItem2>>, ItemClickListener {

    protected LazyScrollView scrollView;
    protected WaterFallGridView gridView;
    protected WaterFallAdapter2 adapter;
    public WaterFallBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterFallBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallBase(Context context) {
        super(context);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Pulling is allowed at both the top and the bottom.
        return PullToRefreshBase.Mode.BOTH;
    }

    protected abstract WaterFallAdapter2 getWaterFallAdapter();

    @Override
    protected PullToRefreshBase<LazyScrollView> getPullToRefreshBase() {
        PullToRefreshScrollview view = (PullToRefreshScrollview) findViewById(R.id.id_pulltorefresh_scroll);
        scrollView = (LazyScrollView) view.getRefreshableView();
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(true);
        // This view is the scroll listener, so onBottom, onScroll and onScrollChanged below are
        // driven by the scroll view.
        scrollView.setOnScrollListener(this);
		footerView = findViewById(R.id.id_loading_foot);
		footerText = (TextView) findViewById(R.id.id_campus_loading_tips);
		footerProgress = (ProgressBar) findViewById(R.id.id_campus_loading_pb);
        // The grid is found before getWaterFallAdapter is called, so a subclass can pass gridView
        // into its adapter.
        gridView = (WaterFallGridView) findViewById(R.id.id_water_fall);
        gridView.setScrollView(scrollView);
        setPresenter(createPresenter());
        // The showEmpty2 hook runs after the presenter is set but before the adapter exists.
        showEmpty2();
        adapter = getWaterFallAdapter();
        gridView.setAdapter(adapter);
    	setNeedScrollToTop(false);
        return view;
    }

    protected abstract P createPresenter();

    protected void showEmpty2(){}

    @Override
    public void setData(List<WaterFallItem2> data, boolean append) {
        if (adapter != null) {
            adapter.clearItems2();
            gridView.initColumns();
            adapter.addItems(data);
            adapter.notifyDataSetChanged();
            scrollView.requestLayout();
            if (!append) {
                onRefresh();
            }
        }
    }

    @Override
    public void onShow() {
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView.clearViews();
            gridView = null;
        }
        if (adapter != null) {
            adapter.clearItems2();
            adapter.clearItems();
            adapter = null;
        }
    }

    @Override
    public List<WaterFallItem2> getData() {
        // Returns a new empty list when there is no adapter, so callers never get null.
        return adapter != null ? adapter.getItems() : new ArrayList<WaterFallItem2>();
    }

    @Override
    public void reset() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean containsItem(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (adapter.removeItemsByTag(id)) {
                gridView.initColumns();
                adapter.notifyDataSetChanged();
                scrollView.requestLayout();
                return true;
            }
        }
        return false;
    }


    @Override
    public void onScrollStop() {

    }

    @Override
    public void onBottom() {
        onLastItemVisible();
    }

    @Override
    public void onTop() {

    }

    @Override
    public void onMiddle() {

    }

    @Override
    public void onScroll() {
        if (invalidateListener != null) {
            invalidateListener.onLoadMore();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The grid refreshes its items on each scroll offset change, and is skipped once onShow
        // has cleared it.
        if (gridView != null) {
            gridView.refresh();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scroll_to_top:
            	onRefresh();
                break;
        }
    }
}
