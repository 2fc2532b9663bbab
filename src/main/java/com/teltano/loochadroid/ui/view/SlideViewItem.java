/*
 * Makes a row that the user drags left to reveal a background view placed to the right of the
 * front view. Both children are found by id after inflation and laid out side by side. The row
 * itself then scrolls horizontally between 0, closed, and the background width, open. Touch
 * handling decides when a horizontal drag owns the gesture, follows the finger with scrollBy, and
 * on release settles to open or closed through a Scroller driven from computeScroll. Sliding can
 * be switched off, which hands touches to plain RelativeLayout handling.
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

public class SlideViewItem extends RelativeLayout {

	/**
	 * Pixels per second, since the tracker uses a 1000 ms unit. A release faster than this decides
	 * the end state whatever the position.
	 */
	public static int VELOCITY_THRESHOLD = 600;
	private View backgroundView;
	private View frontView;
	private Context context;
	private VelocityTracker velocityTracker;
	private float lastX;
	private Scroller scroller = null;
	private int touchSlop = 0;
    /**
     * 0 while idle, 1 while a drag or a running animation owns the gesture; a non-zero value makes
     * onInterceptTouchEvent claim the touch.
     */
    private int touchState = 0;
    private TouchDownListener touchDownListener;
    private boolean slideEnabled =true;

    public void setSlideEnable(boolean slideEnable){
        this.slideEnabled=slideEnable;
    }

    public void setOnTouchDownListener(TouchDownListener listener){
        touchDownListener=listener;
    }

	public SlideViewItem(Context context) {
		super(context);
		this.context = context;
		initScroller();
	}

	public SlideViewItem(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		initScroller();
	}

	private void initScroller() {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @return the front view
	 */
	public View getFrontView() {
		return frontView;
	}

	/**
	 * @return the backgroundView
	 */
	public View getBackgroundView() {
		return backgroundView;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Places the front at the origin and the background just past its right edge, both at the
		// front's height, so a scroll equal to the background width reveals it completely.
		View front = this.frontView;
		View back = this.backgroundView;
		if (front.getVisibility() != GONE) {
			front.layout(0, 0, front.getMeasuredWidth(), 0 + front.getMeasuredHeight());
		}
		int backClear = front.getMeasuredWidth();
		if (back.getVisibility() != GONE) {
			back.layout(backClear, 0, backClear + back.getMeasuredWidth(), 0 + front.getMeasuredHeight());
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both children must exist under these ids; measure and layout use them without checks.
		frontView = findViewById(R.id._front);
		backgroundView = findViewById(R.id._background);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Re-measures the background at exactly its own width and the front's height, so both
		// views match in height.
		int height_ = MeasureSpec.makeMeasureSpec(frontView.getMeasuredHeight(), MeasureSpec.EXACTLY);
		int width_ = MeasureSpec.makeMeasureSpec(backgroundView.getMeasuredWidth(), MeasureSpec.EXACTLY);
		backgroundView.measure(width_, height_);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;

        if(!slideEnabled){
            intercepted = super.onInterceptTouchEvent(ev);
            return intercepted;
        }

		int action = ev.getAction();
		// Once a drag has started, every later move is claimed without further checks.
		if (action == MotionEvent.ACTION_MOVE && touchState != 0) {
			return true;
		}
		float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			// A press while an animation is still running is claimed at once, so the finger can
			// catch the moving row.
			touchState = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			int diff = (int) Math.abs(lastX - x);
			// Horizontal movement past the touch slop becomes a drag, and the parent is told to
			// stop intercepting, so for example a list does not scroll away with the gesture.
			if (diff > touchSlop) {
				getParent().requestDisallowInterceptTouchEvent(true);
				touchState = 1;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.computeCurrentVelocity(1000);
			touchState = 0;
			break;
		}
		if (touchState == 0) {

			intercepted = false;
		} else {

			intercepted = true;
		}
		return intercepted;
	}

    @Override
	public boolean onTouchEvent(MotionEvent event) {
        boolean ret=false;
        if(!slideEnabled){
            ret = super.onTouchEvent(event);
            return ret;
        }
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		// The base handler still runs, but its result is not returned.
		super.onTouchEvent(event);
		float x = event.getX();
		int diff = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (scroller != null && !scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive diff means the finger moved left, which opens the row.
			diff = (int) (lastX - x);
			int absdiff = (int) Math.abs(lastX - x);
			if (absdiff > touchSlop) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Scroll within [0, width of the background view]
			if (diff > 0 && getScrollX() <= backgroundView.getMeasuredWidth()) {

				// Clamps at the open end; for example, width 200, scroll 180 and diff 40 scroll
				// only 20, stopping at 200.
				if (getScrollX() + diff > backgroundView.getMeasuredWidth()) {

					scrollBy(backgroundView.getMeasuredWidth() - getScrollX(), 0);
				} else {
					scrollBy(diff, 0);
				}

				// lastX moves only when the row scrolled, so small opposite moves at an end keep
				// building up from the same point.
				lastX = x;
			} else if (diff < 0 && getScrollX() >= 0) {

				if (getScrollX() + diff < 0) {

					scrollBy(-getScrollX(), 0);
				} else {
					scrollBy(diff, 0);
				}

				lastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			VelocityTracker tracker = velocityTracker;
			tracker.computeCurrentVelocity(1000);
			int velocityX = (int) tracker.getXVelocity();
			// A fast move to the right closes and a fast move to the left opens; otherwise the
			// nearer end wins. For example, with width 200, the row opens from scroll 100 and
			// closes from 99.
			if (velocityX > VELOCITY_THRESHOLD) {
				close();
			} else if (velocityX < -VELOCITY_THRESHOLD) {
				open();
			} else {
				if (getScrollX() >= backgroundView.getMeasuredWidth() / 2) {
					open();
				} else if (getScrollX() < backgroundView.getMeasuredWidth() / 2) {
					close();
				}
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			touchState = 0;
			break;
		}
		return ret;
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(null!=touchDownListener){
                    // Told of every press before normal dispatch, even when sliding is off.
                    touchDownListener.onTouchDown(this);
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public void close() {
		// The duration is twice the distance in milliseconds; for example, closing from scroll 75
		// takes 150 ms.
		scroller.startScroll(getScrollX(), 0, 0 - getScrollX(), 0, Math.abs(getScrollX()) * 2);
		invalidate();
	}

	public void open() {
		int deltaX = backgroundView.getMeasuredWidth() - getScrollX();
		// The duration follows the current scroll, not the distance left; for example, opening
		// from 50 with width 200 moves 150 pixels over 100 ms.
		scroller.startScroll(getScrollX(), 0, deltaX, 0, Math.abs(getScrollX()) * 2);
		invalidate();
	}

	public boolean isOpened() {
		// Any non-zero scroll counts as open, including mid-drag or mid-animation.
		return getScrollX() != 0;
	}

    public interface TouchDownListener {
        public void onTouchDown(View view);
    }
}
