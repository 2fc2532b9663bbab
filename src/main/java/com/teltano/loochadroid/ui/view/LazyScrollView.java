/*
 * Extends ScrollView to report scroll events, edge arrivals and scroll stops to an
 * ItemClickListener. Scroll changes and touch moves start a polling task that rereads the scroll
 * offset every 100 ms and reports a stop once the offset is unchanged. Scroll changes and finger
 * lifts also queue an edge check 200 ms later. That check uses the vertical finger travel summed
 * by trackTouch to choose onBottom, onTop or onScroll, and it derives the threshold the stop task
 * uses for onMiddle. init must run after the child is added, because touchSlop and bottomThreshold
 * stay 0 until then.
 */
package com.teltano.loochadroid.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.teltano.loochadroid.utils.AppLogger;

public class LazyScrollView extends ScrollView {

	private static final String logTag = LazyScrollView.class.getSimpleName();
	/**
	 * 按下时的坐标
	 */
	private float downY;
	private float downX;

	private float lastTouchY;
	/**
	 * Signed sum of vertical finger movement since the last ACTION_DOWN. It is zeroed after
	 * onBottom or onTop, so a further edge report needs new travel beyond touchSlop.
	 */
	private float totalDeltaY;
	private float touchSlop;
	/**
	 * Distance from the content's end that still counts as the bottom; init sets it to twice the
	 * paging touch slop.
	 */
	private float bottomThreshold;
	private int activePointerId = -1;
	private View contentView;
	private int lastScrollY;
	/**
	 * True while a scrollStopTask chain is pending, so startScrollCheck never starts a second
	 * chain.
	 */
	private boolean scrolling = false;
	/**
	 * Makes loadThreshold be computed only once, from the content height seen at the first edge
	 * check.
	 */
	private boolean thresholdReady = false;
	/**
	 * 是否进行过滚动
	 */
	private boolean hasScrolled = false;
	private ItemClickListener scrollListener;

	private int lastStopScrollY = 0; // 上一次停止滚动Y位置
	private int loadThreshold;
	private int middleThreshold = 0; // 中间过程阀值

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LazyScrollView(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void init() {
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
		// With a slop of 16 px this gives 32 px, so the bottom is reported slightly before the
		// last pixel is visible.
		bottomThreshold = touchSlop * 2;
		contentView = getChildAt(0);
		if (contentView != null) {
			// Over-scroll modes exist only from API 9.
			if (Build.VERSION.SDK_INT >= 9) {
				setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// startScrollCheck does nothing while polling is already running, but scheduleEdgeCheck
		// queues a new check on every offset change, so one fling can run several edge checks.
		hasScrolled = true;
		startScrollCheck();
		scheduleEdgeCheck();

		if (scrollListener != null) {
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}

		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * 设置滚动接口
	 */
	public void setOnScrollListener(ItemClickListener onScrollListener) {
		this.scrollListener = onScrollListener;
	}

	/**
	 * 获取子内容容器
	 */
	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	/**
	 * Caches the first child lazily, for content that is added after inflation.
	 */
	private void getInner() {
		if (contentView == null && getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move starts stop polling even when the offset does not change, so a drag held at an
		// edge still ends with onScrollStop.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			startScrollCheck();
		}
		getInner();
		if (contentView == null) {
			return super.onTouchEvent(ev);
		}
		trackTouch(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * 触发回调监听
	 * 
	 * @param ev
	 */
	public void trackTouch(MotionEvent ev) {
		// DOWN resets the origin and each MOVE adds the step since the previous event. For
		// example, moving 30 px down and then 10 px up leaves totalDeltaY at 20.
		final float y;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getY();
			totalDeltaY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			y = ev.getY();
			totalDeltaY += (y - lastTouchY);
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			scheduleEdgeCheck();
			break;
		}
	}

	private void scheduleEdgeCheck() {
		try {
			// getHandler returns null while the view is detached, so no check is queued then.
			if (contentView != null && scrollListener != null && getHandler() != null) {
				Handler handler = getHandler();
				handler.postDelayed(edgeCheckTask, 200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Runnable edgeCheckTask = new Runnable() {
		public void run() {
			if (scrollListener != null) {
				if (contentView != null) {
					// Without enough finger travel neither onBottom nor onTop fires; only onScroll
					// does.
					boolean hasDelta = Math.abs(totalDeltaY) > touchSlop;
					int bottom = contentView.getMeasuredHeight();
					int currY = getScrollY();
					int height = getHeight();
					if (!thresholdReady) {
						thresholdReady = true;
						loadThreshold = (int) (bottom * 0.8);
					}
					// For content 1000 px high, loadThreshold is 800, so this is at least 200, the
					// last fifth of the first measured height.
					middleThreshold = Math.max(Math.abs(bottom - loadThreshold), middleThreshold);
					// With content 1000 px high, a viewport 600 px high and bottomThreshold 32 px,
					// the bottom is reported once scrollY reaches 368.
					if (bottom - bottomThreshold <= currY + height && hasDelta) {
						AppLogger.warn(logTag, "onBottom");
						scrollListener.onBottom();
						totalDeltaY = 0;
					} else if (currY == 0 && hasDelta) {
						AppLogger.warn(logTag, "onTop");
						scrollListener.onTop();
						totalDeltaY = 0;
					} else {
						scrollListener.onScroll();
					}
				}
			}
		}
	};

	private Runnable scrollStopTask = new Runnable() {
		@Override
		public void run() {
			int newPosition = getScrollY();
			// Equal readings 100 ms apart count as a stop; otherwise the current offset is stored
			// and polling repeats.
			if (lastScrollY - newPosition == 0) {
				AppLogger.info(logTag, "scroll stop");
				scrolling = false;
				hasScrolled = false;
				if (scrollListener != null) {
					if (contentView != null) {
						// onMiddle needs a resting offset lower than the previous stop and past
						// middleThreshold. The threshold then rises to the full content height,
						// which the resting offset stays below while the content keeps its height.
						if (newPosition > lastStopScrollY && newPosition > middleThreshold) {
							AppLogger.error(logTag, "onMiddle");
							middleThreshold = contentView.getMeasuredHeight();
							scrollListener.onMiddle();
						}
					}
					// lastStopScrollY is updated only when a listener is set.
					lastStopScrollY = newPosition;
					scrollListener.onScrollStop();
				}
			} else {
				lastScrollY = getScrollY();
				LazyScrollView.this.postDelayed(scrollStopTask, 100);
			}
		}
	};

	/**
	 * 按下滑动到底部
	 */
	public boolean isAtBottom() {
		// Applies the same bottom test as the edge check but without the finger-travel condition.
		// Without a child it returns false.
		boolean result = false;
		if (contentView != null) {
			int bottom = contentView.getMeasuredHeight();
			int scrollY = getScrollY();
			int height = getHeight();
			if (bottom - bottomThreshold <= scrollY + height) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			activePointerId = MotionEventCompat.getPointerId(ev, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
			final float x = pointerX(ev, pointerIndex);
			final float y = pointerY(ev, pointerIndex);
			float xDiff = Math.abs(x - downX);
			float yDiff = Math.abs(y - downY);
			// A mostly horizontal move from the down point is not intercepted, so horizontally
			// scrolling children keep the gesture. Vertical moves fall through to ScrollView's own
			// decision.
			if (xDiff > yDiff) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * If reading at the tracked index throws, this falls back to the first pointer's coordinate.
	 * pointerY does the same.
	 */
	private float pointerX(MotionEvent ev, int index) {
		float x = 0f;
		try {
			x = MotionEventCompat.getX(ev, index);
		} catch (Exception ie) {
			x = ev.getX();
		}
		return x;
	}

	private float pointerY(MotionEvent ev, int index) {
		float y = 0f;
		try {
			y = MotionEventCompat.getY(ev, index);
		} catch (Exception ie) {
			y = ev.getY();
		}
		return y;
	}

	private void startScrollCheck() {
		if (!scrolling) {
			this.scrolling = true;
			lastScrollY = getScrollY();
			postDelayed(scrollStopTask, 100);
		}
	}

	/**
	 * Lets the next qualifying stop fire onMiddle again. The next edge check raises the threshold
	 * back to at least the last fifth of the content.
	 */
	public void resetMiddleThreshold() {
		middleThreshold = 0;
	}

}
