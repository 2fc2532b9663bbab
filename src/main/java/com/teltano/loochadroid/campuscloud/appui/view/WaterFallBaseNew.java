/*
 * Works like the older waterfall base, but for CachedSpaceMessage entries and with a one-page
 * prefetch buffer. When an appended page arrives while the list is not at the bottom, setData
 * holds it in prefetchData instead of showing it, and onMiddle or onBottom applies the held page
 * later. When nothing is held, onMiddle also asks for the next page, so one page can be fetched
 * ahead of the reader. setResultDataInner is the only path from data to the adapter, and it
 * empties the buffer each time. getPullToRefreshBase must run first, since it creates the scroll
 * view, grid and adapter.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.BackgroundHost;
import com.teltano.loochadroid.campuscloud.presenter.GenericListView;
import com.teltano.loochadroid.campuscloud.view.PagedDataView;
import com.teltano.loochadroid.campuscloud.ui.control.PullToRefreshScrollview;
import com.teltano.loochadroid.ui.adapter.CacheWaterfallAdapter;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.ui.view.ItemClickListener;
import com.teltano.loochadroid.ui.view.LazyScrollView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class WaterFallBaseNew<V extends PagedDataView<List<CachedSpaceMessage>>,
        P extends GenericListView<List<CachedSpaceMessage>, V>> extends PullToRefreshLayout<P, LazyScrollView>
        implements View.OnClickListener, PullToRefreshBase.e, BackgroundHost, PagedDataView<List<CachedSpaceMessage>>, ItemClickListener {

    private static final String TAG5 = WaterFallBaseNew.class.getSimpleName();
    protected LazyScrollView scrollView;
    protected WaterFallGridView gridView;
    protected CacheWaterfallAdapter adapter;
    /**
     * Holds at most one page; a second held page replaces the first, and prefetchAppend keeps the
     * append flag that came with it.
     */
    protected List<CachedSpaceMessage> prefetchData;
    protected boolean prefetchAppend;

    public WaterFallBaseNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterFallBaseNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallBaseNew(Context context) {
        super(context);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    protected abstract CacheWaterfallAdapter getWaterFallAdapter();

    private PullToRefreshScrollview pullToRefreshScrollview;

    @Override
    protected PullToRefreshBase<LazyScrollView> getPullToRefreshBase() {
        pullToRefreshScrollview = (PullToRefreshScrollview) findViewById(R.id.id_pulltorefresh_scroll);
        // Registers this view, which implements PullToRefreshBase.e, as the container's pull-back
        // listener.
        pullToRefreshScrollview.setOnPullBackToOriginListener(this);
        scrollView = (LazyScrollView) pullToRefreshScrollview.getRefreshableView();
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setOnScrollListener(this);
        footerView = findViewById(R.id.id_loading_foot);
        footerText = (TextView) findViewById(R.id.id_campus_loading_tips);
        footerProgress = (ProgressBar) findViewById(R.id.id_campus_loading_pb);
        gridView = (WaterFallGridView) findViewById(R.id.id_water_fall);
        gridView.setScrollView(scrollView);
        setPresenter(createPresenter());
        showEmpty2();
        adapter = getWaterFallAdapter();
        gridView.setAdapter(adapter);
        setNeedScrollToTop(false);
        return pullToRefreshScrollview;
    }

    @Override
    public void setBackground(int resource) {
        pullToRefreshScrollview.setBackgroundColor(resource);
    }

    protected abstract P createPresenter();

    protected void showEmpty2() {
    }

    @Override
    public String getLastItemId(){
        if(adapter != null){
            int count = adapter.getCount();
            int lastIdx = count - 1;
            if(lastIdx >= 0){
                return adapter.getWaterfallItem(lastIdx).getIdString();
            }
        }
        return null;
    }

    @Override
    public void setData(List<CachedSpaceMessage> data, boolean append) {
        // data.size() is logged here, so data must not be null.
        AppLogger.debug(TAG5, new Object[]{"setResultData append: ", append, " data size: ", data.size()});
        if(!append){
            // A non-append load resets the scroll view's middle threshold before anything else.
            scrollView.resetMiddleThreshold();
        }
        // appended pages are held back until the list is scrolled to the bottom
        if (append && !scrollView.isAtBottom()) {
            // Example: a second page that arrives while mid-list is held; one that arrives at the
            // bottom is shown at once; a non-append load is always shown.
            AppLogger.debug(TAG5, new Object[]{"cache prefetch data"});
            prefetchData = data;
            prefetchAppend = append;
        } else {
            setResultDataInner(data, append);
        }
    }

    private void setResultDataInner(List<CachedSpaceMessage> data, boolean append) {
        AppLogger.debug(TAG5, new Object[]{"set result data, append: ", append});
        // The buffer is cleared first, so a held page is never applied twice, even when this
        // method is called with the held data itself.
        prefetchData = null;
        prefetchAppend = false;
        if (adapter != null) {
            // Only a full replacement clears the items and rebuilds the columns; an append just
            // adds to what is there.
            if(!append){
                adapter.clearItems3();
                gridView.initColumns();
            }
            adapter.addItems(data);
            adapter.notifyDataSetChanged();
            // The relayout and onRefresh follow only a full replacement.
            if (!append) {
                scrollView.requestLayout();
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
            adapter.clearItems3();
            adapter.clearItems();
            adapter = null;
        }
        prefetchData = null;
        prefetchAppend = false;
        super.onShow();
    }

    @Override
    public List<CachedSpaceMessage> getData() {
        return adapter != null ? adapter.getItems() : new ArrayList<CachedSpaceMessage>();
    }

    @Override
    public void reset() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void a() {
        reset();
    }

    @Override
    public boolean containsItem(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (adapter.removeItemsById(id)) {
                gridView.initColumns();
                adapter.notifyDataSetChanged();
                scrollView.requestLayout();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBottom() {
        AppLogger.debug(TAG5, new Object[]{"onBottom"});
        if (prefetchData != null) {
            AppLogger.debug(TAG5, new Object[]{"set prefetch data"});
            setResultDataInner(prefetchData, prefetchAppend);
        }
        onLastItemVisible();
    }

    @Override
    public void onTop() {

    }

    @Override
    public void onScroll() {
        if (invalidateListener != null) {
            invalidateListener.onLoadMore();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (gridView != null) {
            gridView.refresh();
        }
    }


    @Override
    public void onMiddle() {
        AppLogger.debug(TAG5, new Object[]{"onMiddle"});
        // Halfway down, a held page is applied only while the network is available. If nothing is
        // held afterwards, the next page is requested. Example: a held page while offline stays
        // held and no request is made; with no held page, a request is made.
        if (prefetchData != null && NetworkUtils.isNetworkAvailable(getContext())) {
            AppLogger.debug(TAG5, new Object[]{"set prefetch data"});
            setResultDataInner(prefetchData, prefetchAppend);
        }
        if(prefetchData == null){
            AppLogger.debug(TAG5, new Object[]{"onMiddle - prefetch next page"});
            onLastItemVisible();
        }
    }

    @Override
    public void onScrollStop() {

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
