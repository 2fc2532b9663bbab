/*
 * Loads list data through a lazily created ApiDataLoader under a per-instance loader id.
 * refreshMode records whether the last request was a refresh ("0") or a load more ("1"), so
 * completion can act by mode. A start triggers a refresh while initialized is false and
 * shouldRefreshOnStart allows it. onRefreshComplete hides loading, shows content after a refresh
 * or loading again after a load more, and then destroys the loader.
 */
package com.teltano.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.loader2.ApiDataLoader;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.mvp.presenter.ActivityPresenter;
import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.view.ContentView;

/**
 * 用资源列表展示中继承
 *
 * @param <V>
 */
public abstract class PagedListPresenter<V extends ContentView> extends LoaderPresenter<V> implements ItemPresenter<V>, ActivityPresenter<FragmentActivity,V> {
    protected ApiDataLoader dataLoader;
    // "0" 为刷新，"1" 为加载更多
    protected String refreshMode = "0";

    /**
     * Set on start only when shouldLoadOnStart returns true; if that returns false, every start
     * refreshes again.
     */
    protected boolean initialized = false;
    // 每个实例独立的 loader id
    protected int loaderId3 = hashCode() / 10 + 1;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        ((ContentView) getView()).setTitle3(null);
    }

    @Override
    public void onAfterStart() {
        super.onAfterStart();
        if (!this.initialized && shouldRefreshOnStart()) {
            refreshData();
        }
        if (shouldLoadOnStart()) {
            this.initialized = true;
        }
    }


    /**
     * 刷新数据
     */
    @Override
    public void refreshData() {
        AppLogger.debug(getClass().getSimpleName(), "refreshData");
        ((ContentView) getView()).showEmpty();
        ((ContentView) getView()).showNetworkError();
        if (dataLoader == null) {
            dataLoader = new ApiDataLoader(getContext(), this);
        }
        // Set before restartLoader so that code reading getRefreshMode during the load sees the
        // mode of this request.
        refreshMode = "0";
        restartLoader(loaderId3, null, dataLoader);
    }

    /**
     * 加载更多的数据
     */
    @Override
    public void loadMore() {
        if (dataLoader == null) {
            dataLoader = new ApiDataLoader(getContext(), this);
        }
        refreshMode = "1";
        restartLoader(loaderId3, null, dataLoader);
    }

    public String getRefreshMode() {
        return this.refreshMode;
    }

    /**
     * A load more ("1") keeps the loading footer, as in onRefreshComplete.
     */
    public boolean isLoading() {
        return "1".equals(getRefreshMode());
    }

    @Override
    public void onRefreshComplete() {
        ((ContentView) getView()).hideLoading();
        if ("0".equals(getRefreshMode())) {
            ((ContentView) getView()).showContent();
        } else {
            ((ContentView) getView()).showLoading();
        }
        // The loader is destroyed after each completion, and the next refresh or loadMore restarts
        // it under the same loaderId3.
        destroyLoader(loaderId3);
    }

    @Override
    public void onReset() {

    }

    protected boolean shouldLoadOnStart() {
        return true;
    }

    protected boolean shouldRefreshOnStart() {
        return true;
    }
}
