/*
 * A vertical pull-to-refresh wrapper around a LazyScrollView. It is ready to pull from the top
 * when scrollY is 0, and from the bottom once the first child is scrolled fully into view. The
 * scroll view it creates is also kept in a field.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.ui.view.LazyScrollView;

public class PullToRefreshScrollview extends PullToRefreshBase {
    /**
     * This field has no initializer, so a value assigned while the superclass constructor builds
     * the view is not reset afterwards.
     */
    private LazyScrollView scrollView;

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createLazyScrollView(context, attrs);
    }

    public PullToRefreshScrollview(Context context) {
        super(context);
        disableScrollingWhileRefreshing();
    }
    /**
     * The Mode argument is passed to the base class to choose which pull directions are active.
     */
    public PullToRefreshScrollview(Context context, Mode pull) {
        super(context, pull);
        disableScrollingWhileRefreshing();
    }
    public PullToRefreshScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableScrollingWhileRefreshing();
    }

    private void disableScrollingWhileRefreshing(){
        // Despite the method's name, it passes false, so scrolling stays allowed during a refresh.
        setDisableScrollingWhileRefreshing(false);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected LazyScrollView createLazyScrollView(Context context, AttributeSet attrs) {
        this.scrollView = new LazyScrollView(context, attrs);
        return scrollView;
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
        return ((LazyScrollView) getRefreshableView()).getScrollY() == 0;
    }

    protected boolean isScrollAtBottom() {
        View scrollViewChild = ((LazyScrollView) getRefreshableView()).getChildAt(0);
        if (null != scrollViewChild) {
            // For example, a 2000 px child in an 800 px view reaches the bottom at scrollY 1200.
            // With no child, pulling from the end is never ready.
            return ((LazyScrollView) getRefreshableView()).getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }

        return false;
    }
}
