/*
 * A vertical pull-to-refresh wrapper around a ScrollViewWithPinnedView. Both ends count as ready
 * to pull based on the inner scroll position. Each constructor installs a static listener that
 * does nothing and leaves scrolling allowed during a refresh, so pulling triggers no work unless a
 * caller sets its own listener.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.ui.controls.waterfall.ScrollViewWithPinnedView;

public class PullToRefreshPinedScrollview extends PullToRefreshBase {
    // refresh listener that does nothing
    private static final PullToRefreshBase.OnRefreshListener<ScrollViewWithPinnedView> emptyRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollViewWithPinnedView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollViewWithPinnedView> refreshView) {
        }

    };
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createPinnedScrollView(context,attrs);
    }
    public PullToRefreshPinedScrollview(Context context) {
        super(context);
        setOnRefreshListener(emptyRefreshListener);
        // Passing false keeps the inner view scrollable while a refresh is in progress.
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshPinedScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(emptyRefreshListener);
        setDisableScrollingWhileRefreshing(false);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * Subclasses can override this to supply a different pinned scroll view; the casts below
     * assume the result is still a ScrollViewWithPinnedView.
     */
    protected ScrollViewWithPinnedView createPinnedScrollView(Context context, AttributeSet attrs) {
        return new ScrollViewWithPinnedView(context,attrs);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isScrollAtBottom();
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isScrollAtTop();
    }

    protected boolean isScrollAtTop() {
        return ((ScrollViewWithPinnedView) getRefreshableView()).getScrollY() == 0;
    }

    protected boolean isScrollAtBottom() {
        View scrollViewChild = ((ScrollViewWithPinnedView) getRefreshableView()).getChildAt(0);
        if (null != scrollViewChild) {
            // Ready when the remaining scroll is used up. For example, with a child 1500 px tall
            // and this view 600 px tall, the end is reached at scrollY 900 or more.
            return ((ScrollViewWithPinnedView) getRefreshableView()).getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }

        // With no child there is nothing to scroll, so pulling from the end is never started.
        return false;
    }

}
