/*
 * Base for pull-to-refresh screens whose refreshable view is an AbsListView. After the parent has
 * built the pull view, this class registers itself as that view's scroll listener, so every scroll
 * report leads to onLoadMore.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

public abstract class AbsListActivity<P extends ItemPresenter<? extends ContentView>, VIEW extends AbsListView> extends PullToRefreshActivity<P,VIEW> implements AbsListView.OnScrollListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because PullToRefreshActivity.onCreate assigns
        // pullToRefreshView. Only adapter-view bases accept a scroll listener.
        if(pullToRefreshView != null && pullToRefreshView instanceof PullToRefreshAdapterViewBase)
        ((PullToRefreshAdapterViewBase)pullToRefreshView).setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Called on every scroll report. The visible positions are never checked, so this runs
        // many times during one fling.
        onLoadMore();
    }
}
