/*
 * Keeps both pages stacked in a FrameLayout with only the current one visible, and moves them by
 * translationX while a drag is under way. onInterceptTouchEvent takes over a gesture once it moves
 * more sideways than vertically past the touch slop. onTouchEvent then moves the current page with
 * the finger, pulls the other page in from the side the finger leaves, and reports progress
 * through onPageScroll. On release the page switches if the drag passed a third of the width;
 * otherwise both pages snap back, and showPage always resets the translations.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.teltano.loochadroid.utils.GestureDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the two pages that createPages gives, one above the other, and switches between them by a
 * horizontal drag or by setCurrentPage. The switch wraps around: dragging either way from one page
 * brings in the other, so the tabs switch in an endless loop.
 */
public abstract class InfiniteTabSwitchView extends FrameLayout {

    /**
     * Told while a page is dragged (percent of the width, from 0 to 1) and when a page is selected.
     */
    public interface PageScrollListener {
        void onPageScroll(int currentPage, int nextPage, float percent, int diff, GestureDirection direction);

        void onPageSelected(int position, GestureDirection direction);
    }

    /**
     * Asked before a drag starts; a false answer keeps the current page.
     */
    public interface MoveAllowListener {
        boolean isMoveAllowed();
    }

    protected List<View> pages = new ArrayList<View>();
    private int currentIndex = 0;
    private MoveAllowListener moveAllowListener;
    /**
     * The platform's scaled distance a finger must travel before a move counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Set once a move qualifies as a drag; while it is true the view intercepts and moves the
     * pages, and an up or cancel clears it.
     */
    private boolean dragging;

    public InfiniteTabSwitchView(Context context) {
        this(context, null);
    }

    public InfiniteTabSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteTabSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // createPages runs from this constructor, before a subclass's own field initializers have
        // run, so it must not depend on them.
        Pair<View, View> created = createPages();
        pages.add(created.first);
        pages.add(created.second);
        for (View page : pages) {
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Shows page 0 and hides the other, so only one page is visible from the start.
        showPage(currentIndex);
    }

    /**
     * The two pages, in tab order.
     */
    protected abstract Pair<View, View> createPages();

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setMoveAllowListener(MoveAllowListener moveAllowListener) {
        this.moveAllowListener = moveAllowListener;
    }

    public void setCurrentPage(int index) {
        // Out-of-range indices are ignored; the list always holds exactly two pages.
        if (index < 0 || index >= pages.size()) {
            return;
        }
        // Showing the current index again still resets any leftover translation but tells no
        // listener.
        boolean changed = index != currentIndex;
        showPage(index);
        if (changed) {
            // Told as a finished swipe is, so the title's tabs swap to the shown page too.
            onPageScroll(index, index, 1f, 0, GestureDirection.NONE);
            onPageSelected(index, GestureDirection.NONE);
        }
    }

    /**
     * Called after the shown page changed; subclasses pass it on.
     */
    public void onPageSelected(int position, GestureDirection direction) {
    }

    /**
     * Called while a page is dragged; subclasses pass it on.
     */
    public void onPageScroll(int currentPage, int nextPage, float percent, int diff, GestureDirection direction) {
    }

    /**
     * With two pages this always gives the page not shown: 0 gives 1 and 1 gives 0. Dragging
     * either way therefore brings in the same other page.
     */
    private int otherIndex() {
        return (currentIndex + 1) % pages.size();
    }

    private void showPage(int index) {
        currentIndex = index;
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.get(i);
            page.setTranslationX(0);
            // INVISIBLE keeps the hidden page laid out, so a drag can make it visible and
            // translate it at once.
            page.setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean isMoveAllowed() {
        // With no listener, moves are always allowed.
        return moveAllowListener == null || moveAllowListener.isMoveAllowed();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Each new gesture starts undecided, so the children still get the down event and
                // any taps.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A drag starts only when the finger has moved more than the slop sideways, more
                // sideways than vertically, and the listener allows it; from then on the gesture
                // is intercepted.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && isMoveAllowed()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int width = getWidth();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Taking the down event makes the later moves of a gesture that no child took come
                // to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here the slop check ignores vertical movement, because the gesture already
                // belongs to this view.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop && isMoveAllowed()) {
                    dragging = true;
                }
                if (dragging && width > 0) {
                    float dx = ev.getX() - downX;
                    GestureDirection direction = dx < 0 ? GestureDirection.LEFT : GestureDirection.RIGHT;
                    View current = pages.get(currentIndex);
                    View other = pages.get(otherIndex());
                    current.setTranslationX(dx);
                    other.setVisibility(View.VISIBLE);
                    // With width 300 and dx -120, the current page sits at -120 and the other at
                    // 180, and the percent is 0.4, so the other page follows in from the right.
                    // Dragging right instead puts it at dx - 300, on the left.
                    other.setTranslationX(dx < 0 ? dx + width : dx - width);
                    onPageScroll(currentIndex, otherIndex(), Math.min(1f, Math.abs(dx) / width), (int) dx, direction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float dx = ev.getX() - downX;
                    GestureDirection direction = dx < 0 ? GestureDirection.LEFT : GestureDirection.RIGHT;
                    // Only a lifted finger beyond a third of the width switches: with width 300, a
                    // dx of -120 switches, while -90 or a cancel snaps back.
                    if (ev.getAction() == MotionEvent.ACTION_UP && width > 0 && Math.abs(dx) > width / 3f) {
                        int target = otherIndex();
                        showPage(target);
                        // A finished switch reports percent 1, with both indices equal to the new
                        // page, before onPageSelected.
                        onPageScroll(target, target, 1f, (int) dx, direction);
                        onPageSelected(target, direction);
                    } else {
                        showPage(currentIndex);
                        // A snap-back reports percent 0, so listeners can undo their partial
                        // state.
                        onPageScroll(currentIndex, otherIndex(), 0f, 0, direction);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
