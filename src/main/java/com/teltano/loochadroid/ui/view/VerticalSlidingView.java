/*
 * Slides the content of a RelativeLayout vertically using the view's own scroll offset, with
 * scrollY ranging from 0 down to minus the layout height less the touch view's height. A drag that
 * starts inside the touch view is claimed in onInterceptTouchEvent once it passes the touch slop.
 * onTouchEvent then moves the content with the finger, clamped to that range. On release, a fast
 * downward fling calls collapse, a fast upward fling calls expandToPause, and a slower release
 * only reports settled. Animated moves share one Scroller that computeScroll steps on each redraw,
 * and the listener hears about progress and settling around each move.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.AppLogger;

public class VerticalSlidingView extends RelativeLayout {
    private VerticalSlidingListener slidingListener;
    private Scroller scroller = null;
    private int touchSlop = 0;

    /**
     * 0 while idle; 1 once a gesture in the touch view passes the slop, or when it began while an
     * animation was still running. A nonzero value makes onInterceptTouchEvent take the event
     * stream away from the children.
     */
    private int dragState = 0;
    /**
     * Fling threshold in pixels per second, compared with the velocity measured on release;
     * because it is static, a change applies to every instance.
     */
    public static int minFlingVelocity = 600;
    private boolean enabled = true;

    /**
     * Region where drags start; touches that begin outside it fall through to normal
     * RelativeLayout handling.
     */
    private View touchView;
    private View frontView;
    private VelocityTracker velocityTracker;

    /**
     * Y of the down point or of the last move that actually scrolled; move deltas are measured
     * from it.
     */
    private float lastTouchY;
    /**
     * Set on a down inside the touch view by whichever touch method sees it first and cleared on
     * up or cancel; it gates the sliding logic in both methods.
     */
    private boolean touchStarted = false;
    // 1 after collapsing, 0 after expanding to the pause position
    private int expanded = 1;

    /**
     * Downward offset in pixels where expandToPause stops; the default -1 makes expandToPause move
     * nothing.
     */
    private int pausePosition = -1;


    public void setPausePosition(int pausePosition) {
        this.pausePosition = pausePosition;
    }

    public VerticalSlidingView(Context context) {
        super(context);
        init(context);

    }

    public VerticalSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttributes(context, attrs);

    }

    public VerticalSlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initAttributes(context, attrs);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        // The platform's scaled touch slop decides when finger travel counts as a drag rather than
        // a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void initAttributes(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Both views are looked up by id; if either is missing, onLayout and onTouchEvent fall
        // back to the superclass, and collapse and expandToPause return without doing anything.
        frontView = findViewById(R.id.id_vertical_sliding_front);
        touchView = findViewById(R.id.id_vertical_sliding_touch_view);

        // The view starts in the collapsed position, without animation.
        collapse(false);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (touchView == null || frontView == null) {
            super.onLayout(changed, l, t, r, b);
        } else {
            touchView.layout(touchView.getLeft(), touchView.getTop() + getScrollY(), touchView.getRight(), touchView.getBottom() + getScrollY());
            super.onLayout(changed, l, t, r, b);
        }
    }




    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        boolean intercept = false;
        //判断下是否在touchview范围内
        if (event.getAction() == MotionEvent.ACTION_DOWN && isInTouchView((int) event.getX(), (int) event.getY())) {
            touchStarted = true;
        }
        if (enabled && touchStarted) {
            int action = event.getAction();
            // Once a drag is recognized, later moves are intercepted without running the checks
            // below again.
            if (action == MotionEvent.ACTION_MOVE && dragState != 0)
                return true;
            float y = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = y;
                    // A down during a running animation is intercepted at once, so the user can
                    // catch the moving content.
                    dragState = scroller.isFinished() ? 0 : 1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Lets ancestors intercept again for the next gesture.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    dragState = 0;
                    touchStarted = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int clickSlop = (int) Math.abs(lastTouchY- y);
                    if (clickSlop > touchSlop) {
                        // Past the slop, ancestors are told not to steal the gesture, and the drag
                        // begins.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        dragState = 1;
                    }
                    break;
            }

            return dragState != 0;

        }
        intercept = super.onInterceptTouchEvent(event);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        if (frontView == null || touchView == null) {
           consumed = super.onTouchEvent(event);
            return consumed;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && isInTouchView((int) event.getX(), (int) event.getY())) {
            touchStarted = true;
        }
        if (enabled && touchStarted) {
            // The superclass still receives the event, but it is reported as consumed here so the
            // rest of the gesture keeps arriving.
            super.onTouchEvent(event);
            consumed = true;
            // The largest downward offset: a layout height of 1000 and a touch view height of 100
            // give 900, so scrollY is kept between -900 and 0.
            int maxScrollHeight = this.getMeasuredHeight() - touchView.getMeasuredHeight();

            if (velocityTracker == null) {
                // Obtained lazily on the first event of a gesture and recycled on up or cancel.
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);

            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //always abort the animation when user start touch
                    if (scroller != null && !scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    if (slidingListener != null) {
                        // onSlideDown fires on each down inside the touch view, before any
                        // movement.
                        slidingListener.onSlideDown();
                    }
                    lastTouchY = y;
                    consumed = true;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    consumed = true;

                    // Units of 1000 give pixels per second; a positive value means the finger
                    // moved down.
                    velocityTracker.computeCurrentVelocity(1000);
                    int yVelocity = (int) velocityTracker.getYVelocity();

                    // For example, 800 collapses, -800 expands to the pause position, and 300
                    // leaves the content where the finger left it.
                    if (yVelocity > minFlingVelocity) {
                        collapse(true);
                    } else if (yVelocity < -minFlingVelocity) {
                        expandToPause(true);
                    } else {
                        if (slidingListener != null) {
                            slidingListener.onSlideSettled();
                        }
                    }

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    invalidate();
                    touchStarted = false;
                    dragState = 0;
                    break;


                case MotionEvent.ACTION_MOVE:
                    //deltaY<0 ,pull
                    //deltaY>0 ,push
                    int deltaY = (int) (lastTouchY - y);
                    int clickSlop = (int) Math.abs(lastTouchY- y);
                    if (clickSlop > touchSlop) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    //can pull down
                    if (deltaY < 0 && -getScrollY() < maxScrollHeight) {
                        // A step that would pass the lower limit is cut to the remaining distance:
                        // with max 900, scrollY -850 and deltaY -100, it scrolls by -50 and ends
                        // at -900.
                        if (-deltaY > (maxScrollHeight - -getScrollY())) {
                            scrollBy(0, -getScrollY() - maxScrollHeight);
                        } else {
                            scrollBy(0, deltaY);
                        }
                        // lastTouchY moves only when the content actually scrolls, so at a limit
                        // the delta keeps growing from the last point that scrolled.
                        lastTouchY = y;
                        if (slidingListener != null) {
                            slidingListener.onSlideProgress();
                        }
                    }
                    //can push up
                    else if (deltaY > 0 && getScrollY() < 0) {
                        // Clamped so scrollY never rises above 0: at -30 with deltaY 50, it
                        // scrolls by 30.
                        if (deltaY > -getScrollY()) {
                            scrollBy(0, -getScrollY());
                        } else {
                            scrollBy(0, deltaY);
                        }
                        lastTouchY = y;
                        if (slidingListener != null) {
                            slidingListener.onSlideProgress();
                        }
                    }

                    break;
            }


        } else {
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    @Override
    public void computeScroll() {
        // Each frame of an animated move lands here; postInvalidate schedules the next step until
        // the Scroller reports that it has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }

    }

    public void setTouchView(View touchView) {
        this.touchView = touchView;
    }

    /**
     * Sets the front view.
     *
     * @param frontView
     */
    public void setFrontView(View frontView) {
        this.frontView = frontView;
    }

    public void setSlidingListener(VerticalSlidingListener slidingListener) {
        this.slidingListener = slidingListener;
    }

    /**
     * onSlideDown fires on a down in the touch view. onSlideProgress fires on each drag step and
     * when an animated move starts. onSlideSettled fires when a move's delay runs out or when a
     * release is too slow to fling.
     */
    public static interface VerticalSlidingListener {
        void onSlideSettled();

        void onSlideProgress();

        void onSlideDown();

    }

    public void collapse(boolean animation) {
        if(touchView == null || frontView == null) {
            return;
        }
        int maxScrollHeight = this.getMeasuredHeight() - touchView.getMeasuredHeight();
        if (animation) {
            if (slidingListener != null) {
                slidingListener.onSlideProgress();
            }
            // Moves the distance to -maxScrollHeight at one millisecond per pixel: from scrollY
            // -300 with max 900, dy is -600 over 600 ms.
            scroller.startScroll(getScrollX(), getScrollY(), getScrollX(), -getScrollY() - maxScrollHeight, Math.abs(-getScrollY() - maxScrollHeight));
            // onSlideSettled is posted with the same delay as the animation, so it fires around
            // when the scroll ends.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (slidingListener != null) {
                        slidingListener.onSlideSettled();
                    }
                }
            }, Math.abs(-getScrollY() - maxScrollHeight));

        } else {
            // Without animation this moves straight to -maxScrollHeight, the same target as the
            // animated branch.
            scrollTo(0, -maxScrollHeight);
        }
        // expanded is set right away, even while the animated move is still running.
        expanded = 1;
        invalidate();
    }

    public void expandToPause(boolean animation) {
        if(touchView == null || frontView == null) {
            return;
        }
        // Moves only when a pause position is set and the content sits at or below it; with
        // pausePosition 400 and scrollY -200, the method only reports settled.
        if (pausePosition >= 0  && Math.abs(getScrollY()) >= pausePosition) {
            AppLogger.debug("SlideViewItem", "height is " , getMeasuredHeight() - pausePosition);
            if (animation) {
                if (slidingListener != null) {
                    slidingListener.onSlideProgress();
                }
                // From scrollY -900 with pausePosition 400, dy is 500 over 500 ms, ending at -400.
                scroller.startScroll(getScrollX(), getScrollY(), getScrollX(), -getScrollY() - pausePosition, Math.abs(-getScrollY() - pausePosition));
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (slidingListener != null) {
                            slidingListener.onSlideSettled();
                        }
                    }
                }, Math.abs(-getScrollY() - pausePosition));

            } else {
                // Without animation this jumps straight to the pause position used by the
                // animated branch.
                scrollTo(getScrollX(), -pausePosition);
            }
            expanded = 0;
            invalidate();
        } else {
            // Listeners still get a settled callback, so a release that moves nothing ends with
            // one too.
            if (slidingListener != null) {
                slidingListener.onSlideSettled();
            }
        }
    }


    public boolean isCollapsed() {
        if(frontView != null) {
            int maxScrollHeight = this.getMeasuredHeight() - touchView.getMeasuredHeight();
            int scrollHeight = Math.abs(getScrollY());
            // A 10 pixel tolerance counts nearly collapsed as collapsed: max 900 with scrollY -895
            // returns true.
            if (scrollHeight >= maxScrollHeight - 10) {
                return true;
            }
        }
        return false;
    }

    public void scrollToPosition(int position, boolean animation) {
        if (!animation) {
            // position is a downward offset, so 300 means scrollY -300.
            scrollTo(getScrollX(), -position);
        } else {
            // Animates to the same absolute target of -position as the non-animated branch.
            scroller.startScroll(0, getScrollY(), 0, -position - getScrollY());
            // postInvalidate starts the computeScroll loop that applies the animation, which runs
            // for the Scroller's default duration.
            postInvalidate();
        }
    }

    public void scrollToBottomOffset(int offset, boolean animation) {
        // now is the visible height below the content's offset. Example: height 1000, scrollY -400
        // gives 600; offset 200 scrolls by -400 to -800, leaving 200 visible.
        int now = getMeasuredHeight() - Math.abs(getScrollY());
        if (!animation) {
            scrollTo(getScrollX(), getScrollY() + offset - now);
        } else {
            // The duration is two milliseconds per pixel, so a 400 pixel move takes 800 ms.
            scroller.startScroll(0, getScrollY(), 0, offset - now, Math.abs(offset - now) * 2);
            postInvalidate();
        }
    }

    private boolean isInTouchView(int x, int y) {
        if (touchView == null) {
            return false;
        }
        // The touch view's on-screen position is its layout position minus scrollY: top 0, bottom
        // 100 and scrollY -900 place it between 900 and 1000.
        return x >= touchView.getLeft() && x <= touchView.getRight() && y >= (touchView.getTop() - getScrollY()) && y <= (touchView.getBottom() - getScrollY());
    }

}
