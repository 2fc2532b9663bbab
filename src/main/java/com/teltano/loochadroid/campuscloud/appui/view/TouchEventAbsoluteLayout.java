/*
 * Lets a finger drag one view up and down inside an absolute layout, and reports a short tap on it
 * as a click. A "touch view" sends its raw touches here, because this class is its
 * OnTouchListener. Each drag step moves a separate "move view" by the finger's vertical travel,
 * clamped to the screen. For each gesture, onInterceptTouchEvent runs first and stops ancestor
 * views from taking touches that start on the touch view; onTouch then tracks down, move and up.
 * Both setTouchView and setOnMoveView must be called before a drag, since setMenuPos uses moveView
 * directly.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.utils.StringUtils;

public class TouchEventAbsoluteLayout extends AbsoluteLayout implements View.OnTouchListener {

    private static final String TAG = TouchEventAbsoluteLayout.class.getSimpleName();
    private View touchView;
    private View moveView;
    private AdVisibilityListener callback;
    /**
     * Becomes true once the finger has moved past touchSlop since the last down, and is cleared on
     * up or cancel; it decides between a drag and a tap.
     */
    private boolean dragging = false;
    /**
     * Y of the last down that landed inside touchView, in touchView's own coordinates, as onTouch
     * receives them.
     */
    private float downY;
    private int touchSlop;
    /**
     * Time of that down in milliseconds, used to decide whether the release came quickly enough to
     * count as a tap.
     */
    private long downTime = 0;
    private boolean touchInside = false;

    public TouchEventAbsoluteLayout(Context context) {
        super(context);
        initTouchSlop();
    }

    public TouchEventAbsoluteLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initTouchSlop();
    }

    public void initTouchSlop() {
        // The paging touch slop, scaled for the display, is the distance a finger must travel
        // before a move counts as a drag.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    /**
     * Every touch on this view is routed to onTouch from now on; passing null throws at
     * setOnTouchListener.
     */
    public void setTouchView(View touchView) {
        this.touchView = touchView;
        this.touchView.setOnTouchListener(this);
    }

    public void setOnMoveView(View moveView) {
        this.moveView = moveView;
    }

    /**
     * Returns true when the event lies in touchView's rectangle, edges included, and false when no
     * touch view is set.
     */
    private boolean isInsideView(MotionEvent event, boolean fromInterceptTouchEvent) {
        if (touchView == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Intercepted events are in this layout's coordinates, so they are compared with
        // touchView's left, top, right and bottom, which are measured in its parent; the two agree
        // when touchView is a direct child.
        if (fromInterceptTouchEvent) {
            if (x < touchView.getLeft() || x > touchView.getRight()
                || y < touchView.getTop() || y > touchView.getBottom()) {
                return false;
            }
        } else {//from onTouch
            if (x < 0 || x > touchView.getWidth()
                || y < 0 || y > touchView.getHeight()) {
                return false;
            }
        }
        return true;
    }

    public void setCallback(AdVisibilityListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on every down so the previous gesture's result does not carry over.
                touchInside = false;
                if (isInsideView(ev, true)) {
                    // Asks ancestors, such as scroll containers, not to intercept, so the vertical
                    // drag stays with this layout.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    touchInside = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchInside) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The request is lifted at the end of every gesture, whether or not it started
                // inside.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Always defers to the superclass result, so this layout never takes events away from its
        // children itself.
        return super.onInterceptTouchEvent(ev);
    }

    private void setMenuPos(int ydelta) {
        // Lower bound for the view's top. Example: with a 1920 px screen and a dipToPixels result
        // of 480, the limit is 1440; a current y of 1400 plus a delta of 100 gives 1500, which
        // clamps to 1440, and 20 plus -50 clamps to 0.
        int MAX_MENU_MARGIN_TOP = BaseApplication.getInstance().getScreenHeight() - StringUtils.dipToPixels(getContext(), 160);
        // The cast runs on every API level, so moveView's params must be
        // AbsoluteLayout.LayoutParams.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) moveView.getLayoutParams();
        float currentPos = Build.VERSION.SDK_INT >= 11 ? moveView.getY() : layoutParams.y;
        float y = currentPos + ydelta;
        if (y < 0) {
            y = 0;
        } else if (y > MAX_MENU_MARGIN_TOP) {
            y = MAX_MENU_MARGIN_TOP;
        }

        // On API 11 and later the view is shifted with setY; older levels write the layout param
        // and request a new layout.
        if (Build.VERSION.SDK_INT >= 11)
            moveView.setY(y);
        else {
            layoutParams.y = (int) y;
            moveView.requestLayout();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only downs inside touchView start tracking; other downs leave the earlier downY
                // and downTime in place.
                if (isInsideView(event, false)) {
                    downY = event.getY();
                    dragging = false;
                    downTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with a slop of 16: a 10 px move keeps the gesture a tap, and a 20 px
                // move starts the drag; after that every move repositions the view, even one back
                // within the slop.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The event Y, relative to touchView, minus the down Y is passed as the delta,
                    // so the view shifts by the distance the finger moved within touchView.
                    setMenuPos((int) (event.getY() - downY));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Here the difference is signed, so only downward travel past the slop turns the
                // release into a drag.
                if (!dragging && event.getY() - downY > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setMenuPos((int) (event.getY() - downY));
                }
                // A tap is a release with no drag within 500 ms of the down; the callback is
                // optional.
                if (!dragging && System.currentTimeMillis() - downTime < 500) {
                    if (callback != null) {
                        callback.onItemClick(v);
                    }
                }
                // Cleared so the next gesture starts out as a possible tap.
                dragging = false;
                break;
        }
        return true;
    }
}
