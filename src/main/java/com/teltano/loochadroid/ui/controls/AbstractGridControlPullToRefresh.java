/*
 * Adds pull-to-refresh to a grid control. getGridContents wraps the grid in a
 * PullToRefreshGridView, sets its mode from getMode (pull from end by default) and registers this
 * control as the refresh listener. A pull from the start stamps the last-updated label with the
 * current date and time and requests index "0". A pull from the end requests "1". onDataLoaded
 * ends the refresh animation, calls onFirstRequestFinished once per reload, and narrows the pull
 * modes when a later page returns no groups.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.campuscloud.R;

public class AbstractGridControlPullToRefresh extends AbstractGridControl implements PullToRefreshBase.OnRefreshListener2<GridView> {

    public PullToRefreshGridView pullToRefreshGrid;
    /**
     * True until the first completed load after construction or reload. It gates
     * onFirstRequestFinished.
     */
    private boolean firstRequest = true;

    public AbstractGridControlPullToRefresh(Context context) {
        super(context);
    }
    public AbstractGridControlPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> gridViewPullToRefreshBase) {
        String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
        );
        gridViewPullToRefreshBase.setLastUpdatedLabel(label);
        requestData("0");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> gridViewPullToRefreshBase) {
        requestData("1");
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_content_control_pull_to_refresh_grid;
    }

    @Override
    public GridView getGridContents() {
        // getGridViewId must name a PullToRefreshGridView in the inflated layout. Callers receive
        // the inner GridView that it wraps.
        pullToRefreshGrid = (PullToRefreshGridView) findViewById(getGridViewId());
        pullToRefreshGrid.setMode(getMode());
        pullToRefreshGrid.setOnRefreshListener(this);
        return pullToRefreshGrid.getRefreshableView();
    }

    @Override
    public void initQueryArgs() {
        super.initQueryArgs();
        // Appends the current requestIndex after the base query arguments.
        queryArgs.add(requestIndex);
    }

    private void updateRefreshMode(){
        // Narrows the pull modes: PULL_FROM_END becomes DISABLED and BOTH becomes PULL_FROM_START. Any other mode
        // is left unchanged.
        if(this.pullToRefreshGrid.getMode()== PullToRefreshBase.Mode.PULL_FROM_END){
            this.pullToRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
        }else if(this.pullToRefreshGrid.getMode()== PullToRefreshBase.Mode.BOTH){
            this.pullToRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void reload() {
        // Reset before super.reload so that the next completed load counts as the first again.
        firstRequest = true;
        clearContent();
        super.reload();
    }

    @Override
    protected void onDataLoaded(int nGroup, boolean bByOthers) {
        // By operator precedence this reads (nGroup <= 0 && refreshing) || !bByOthers. For
        // example, nGroup 3 with bByOthers true and refreshing true does not end the animation
        // here.
        if (nGroup <= 0 && refreshing || !bByOthers) {
            pullToRefreshGrid.onRefreshComplete();
            if (firstRequest) {
                firstRequest = false;
                onFirstRequestFinished();
            }
        }
        // nothing more to load after a later page: restrict the pull directions
        if (nGroup <= 0 && refreshing && bByOthers && !"0".equals(requestIndex)) {
            updateRefreshMode();
        }
        // Cleared last, so both checks above still see the refreshing flag for this result.
        if (bByOthers && refreshing) {
            refreshing = false;
        }
    }
}
