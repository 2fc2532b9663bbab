/*
 * Sets up a pull-to-refresh list whose header stays pinned while the list scrolls. After the base
 * inflation, inflateContent finds the container view and builds one PinnedHeaderScrollListener
 * from the head view and head bar ids that subclasses supply. That same object is registered as
 * both the list's scroll listener and the pull-to-refresh list's dispatch-draw listener. Loading
 * starts by requesting page "0" instead of showing a loading state.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.teltano.loochadroid.campuscloud.R;

public abstract class PinedHeadControl extends AbstractControlPullToRefresh {

    protected ViewGroup parentContainer;

    public PinedHeadControl(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PinedHeadControl(Context context) {
        super(context);

    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_content_control_pull_to_refresh_ranks;
    }

    @Override
    protected boolean showEmpty2() {
        return false;
    }

    @Override
    protected void showLoading() {
        loadPage("0");
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        parentContainer = (ViewGroup) findViewById(getParentContainerId());
        com.teltano.loochadroid.ui.widget.PinnedHeaderScrollListener onScrollListener = new com.teltano.loochadroid.ui.widget.PinnedHeaderScrollListener(context, parentContainer, getHeadViewId(), getHeadBarId(), 0);
        getListContents().setOnScrollListener(onScrollListener);
        pullToRefreshList.setDispatchDrawListener(onScrollListener);
    }

    /**
     * Subclasses can override this to pin inside another container. The id must exist in the
     * inflated layout, or findViewById returns null for parentContainer.
     */
    protected int getParentContainerId() {
        return com.teltano.loochadroid.R.id.container;
    }

    protected abstract int getHeadViewId();

    protected abstract int getHeadBarId();
}
