/*
 * Pull-to-refresh list control: the list id resolves to a PullToRefreshListView, and its inner
 * ListView is handed to the base class. Pulling down loads page "0"; pulling up, or an idle scroll
 * when auto load is enabled, loads page "1". The refreshing flag blocks a second pull until
 * resetRequestState, onUpdateResult or hideLoading7 clears it and calls onRefreshComplete. The
 * pull mode starts from getMode and is narrowed by updateRefreshMode after an empty later page or
 * an all-loaded QueryCollection; savedMode puts it back once a later result is not all-loaded.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.util.ToastHelper;

public abstract class AbstractControlPullToRefresh extends AbstractControl implements OnClickListener,OnRefreshListener2<ListView> {

    /**
     * True from a pull until its load ends; both pull handlers ignore new pulls while it is set.
     */
    protected boolean refreshing = false;
    public PullToRefreshListView pullToRefreshList;
    /**
     * Set by every loadFirstPage and cleared by the first update whose result is 0 or more.
     */
    protected boolean firstRequest2 = true;
    /**
     * The mode held before an all-loaded result narrowed it; it is restored and cleared on the
     * next result that is not all-loaded.
     */
    private Mode savedMode;

    public AbstractControlPullToRefresh(Context context) {
        super(context);
    }

    public AbstractControlPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto load runs only when enabled and the adapter has rows. The footer check means the
        // current mode still allows pulling from the end.
        if (isAutoLoadEnabled() && pullToRefreshList != null && pullToRefreshList.getRefreshableView().getAdapter() != null && !pullToRefreshList.getRefreshableView().getAdapter().isEmpty()) {
            if (getPullViewMode().showFooterLoadingLayout() && !pullToRefreshList.isRefreshing()) {
                AppLogger.debug("AsyncControl", "auto load more");
                onPullUpToRefresh(pullToRefreshList);
            }
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_content_control_pull_to_refresh;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_base_list;
    }

    @Override
    protected ListView getListView() {
        // Kept so mode and refresh calls can reach the wrapper; it stays null until inflateContent
        // calls this, hence the null checks elsewhere.
        pullToRefreshList = (PullToRefreshListView) findViewById(getListViewId());
        pullToRefreshList.setMode(getMode());
        pullToRefreshList.setOnRefreshListener(this);
        return pullToRefreshList.getRefreshableView();
    }

    @Override
    public void clearSelectionArgs() {
        super.clearSelectionArgs();
        // Every cleared argument list starts again with the current pageIndex.
        selectionArgs.add(pageIndex);
    }

    @Override
    public void loadFirstPage() {
        firstRequest2 = true;
        // With no data the refresh header is shown; a request already running is marked automatic
        // instead of starting another.
        if (!dataLoaded) {
            showLoading();
            if (isRequesting()) {
                setFromAutomaticRequest(true);
            } else {
                super.loadFirstPage();
            }
        } else {
            super.loadFirstPage();
        }

    }

    @Override
    protected void resetRequestState(int result, boolean fromUpdate) {
        // Every result ends the loading state first, including the local resetRequestState(0,
        // false) call from onQueryResult.
        hideLoading7();
        if (result >= 0 && fromUpdate) {
            if (firstRequest2) {
                firstRequest2 = false;
            }
        }
        AppLogger.debug("AbstractAsyncControl", "result is: ", result, " and from Update is: ", fromUpdate);
        // A finished update with no rows or an error: an empty page other than "0" narrows the
        // mode, for example BOTH to PULL_FROM_START, and -1 shows the network toast when
        // shouldAutoLoad allows. Other cases, such as a positive count, reset the mode from
        // getMode.
        if (result <= 0 && requestingData && fromUpdate) {
            if (refreshing) {
                refreshing = false;
                pullToRefreshList.onRefreshComplete();
            }
            if (result == 0 && !"0".equals(pageIndex)) {
                updateRefreshMode();
            }
            if (result == -1 && shouldAutoLoad()) {
                ToastHelper.showToast(getContext(), getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
            }
        } else {
            pullToRefreshList.setMode(getMode());
        }
        // Local resets (fromUpdate false) stop here and never reach the base class.
        if (fromUpdate) {
            super.resetRequestState(result, fromUpdate);
        }
    }

    @Override
    protected void onUpdateResult(Object result) {
        super.onUpdateResult(result);
        if (refreshing) {
            refreshing = false;
            pullToRefreshList.onRefreshComplete();
        }
        if (isModeUpdatable() && result instanceof QueryCollection) {
            // getAll is compared with the string "true".
            if (String.valueOf(true).equals(((QueryCollection)result).getAll())) {
                savedMode = pullToRefreshList.getMode();
                updateRefreshMode();
            } else {
                if (savedMode != null) {
                    pullToRefreshList.setMode(savedMode);
                    savedMode = null;
                }
            }
        }
    }

    protected Mode getMode() {
        return Mode.BOTH;
    }

    private Mode getPullViewMode() {
        return pullToRefreshList.getMode();
    }

    /**
     * Only narrows the mode: PULL_FROM_END becomes DISABLED and BOTH becomes PULL_FROM_START,
     * dropping pull-from-end; other modes stay as they are.
     */
    protected void updateRefreshMode() {
        if (isModeUpdatable()) {
            if (pullToRefreshList.getMode() == Mode.PULL_FROM_END) {
                pullToRefreshList.setMode(Mode.DISABLED);
            } else if (pullToRefreshList.getMode() == Mode.BOTH) {
                pullToRefreshList.setMode(Mode.PULL_FROM_START);
            }
        }
    }

    protected void resetMode() {
        pullToRefreshList.setMode(getMode());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!refreshing) {
            // Stamps the header with the current date and time in abbreviated form before page "0"
            // loads.
            String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.setLastUpdatedLabel(label);
            refreshing = true;
            loadPage("0");
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!refreshing) {
            refreshing = true;
            loadPage("1");
        }
    }

    /**
     * 是否启动自动加载机制
     */
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    /**
     * 是否允许设置PullToRefreshListView的Mode
     */
    protected boolean isModeUpdatable() {
        return true;
    }

    protected void showLoading() {
        showRefreshHeader(true);
    }

    /**
     * true shows the plain refreshing header; false first swaps in the new-messages refreshing
     * label.
     */
    protected void showRefreshHeader(boolean refresh) {
        super.showLoading();
        if (refresh) {
            if (pullToRefreshList != null) {
                pullToRefreshList.setRefreshing();
            }
        } else {
            if (pullToRefreshList != null) {
                pullToRefreshList.setRefreshingLabel(getContext().getString(com.teltano.loochadroid.R.string.pull_to_refresh_new_messages));
                pullToRefreshList.setRefreshing(false);
            }
        }
    }

    /**
     * Clearing refreshing here lets a pull start again once loading ends.
     */
    protected void hideLoading7() {
        super.hideLoading7();
        if (pullToRefreshList != null) {
            refreshing = false;
            pullToRefreshList.onRefreshComplete();
        }
    }

    /**
     * A subclass that hides BaseLayout's loading view ends the loading that showLoading began too.
     */
    @Override
    public void hideLoading() {
        super.hideLoading();
        hideLoading7();
    }

    @Override
    public void onClick(View v) {
        if (pullToRefreshList != null) {
            pullToRefreshList.setRefreshing();
        }
    }

    public boolean isFirstRequest2() {
        return firstRequest2;
    }
}
