// Stand-in for an outside horizontal list view library (HorizontalListView): lays out its adapter's views in a
// row that scrolls sideways.
package com.liu.hz.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Shows every view of its adapter side by side, left to right, with dividerWidth pixels between
 * them, and scrolls sideways when they are wider than the list. A tap on an item is an item click.
 */
public class HorizontalListView extends AbsHorizontalListView {
    private ListAdapter adapter;
    private int dividerWidth;
    private Drawable selector;
    private int contentWidth;
    private int pendingSelection = -1;
    private final int touchSlop;
    private float downX, lastX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillFromAdapter();
        }

        @Override
        public void onInvalidated() {
            fillFromAdapter();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        scrollTo(0, 0);
        fillFromAdapter();
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    public void setSelector(int resId) {
        selector = getResources().getDrawable(resId, getContext().getTheme());
    }

    /** Scrolls so that the item at the position is in view. */
    @Override
    public void setSelection(int position) {
        pendingSelection = position;
        requestLayout();
    }

    /** Binds a view for each item, handing the view now at that place back to the adapter to reuse. */
    private void fillFromAdapter() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = adapter.getView(i, old, this);
            if (view != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp == null) {
                    lp = generateDefaultLayoutParams();
                } else if (!checkLayoutParams(lp)) {
                    lp = generateLayoutParams(lp);
                }
                addViewInLayout(view, i, lp, true);
            }
        }
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int vertical = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED && lp.height < 0
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : getChildMeasureSpec(heightMeasureSpec, vertical, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            contentWidth += child.getMeasuredWidth() + (i > 0 ? dividerWidth : 0);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + vertical, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + dividerWidth;
        }
        if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
            View child = getChildAt(pendingSelection);
            int x = getScrollX();
            if (child.getLeft() - getPaddingLeft() < x) {
                x = child.getLeft() - getPaddingLeft();
            } else if (child.getRight() + getPaddingRight() > x + getWidth()) {
                x = child.getRight() + getPaddingRight() - getWidth();
            }
            scrollTo(x, 0);
        }
        pendingSelection = -1;
        scrollTo(getScrollX(), 0);
    }

    private int maxScroll() {
        return Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return Math.max(getWidth(), contentWidth + getPaddingLeft() + getPaddingRight());
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    scrollTo(getScrollX() + (int) (lastX - event.getX()), 0);
                    lastX = event.getX();
                    awakenScrollBars();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    clickItemAt((int) event.getX() + getScrollX(), (int) event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void clickItemAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
