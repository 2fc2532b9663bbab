/*
 * A ViewPager that decides when to take horizontal drags from its children and when to stop its
 * parent from intercepting them. A move counts as a drag only when its horizontal distance is more
 * than twice the vertical and larger than the paging touch slop. The header band's height is
 * either set directly or measured once from a weakly held view. Inside that band the pager takes
 * the drag unless it is a rightward swipe on the first page. Outside the band it takes every such
 * drag and blocks the parent only for leftward ones.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

public class CustomViewPager extends ViewPager {

	public interface OnHeadTouchListener {
		public void onHeadTouch();
	}
	
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * -1 means no pointer is tracked yet; ACTION_DOWN sets it, and moves use it to find the
     * pointer index.
     */
    private int activePointerId = -1;
    /**
     * -1 means unknown; isTouchInHead then reads the header view's measured height once and keeps
     * it.
     */
    private int headHeight = -1;
    /**
     * Weak, so the pager does not keep the header view alive.
     */
    private WeakReference<View> headViewRef;
    private OnHeadTouchListener headTouchListener;
    
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public CustomViewPager(Context context) {
        super(context);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }
    
    public void setOnHeadTouchListener(OnHeadTouchListener listener) {
    	headTouchListener = listener;
    }
    
    public void setHeadHeight(int headHeight) {
    	this.headHeight = headHeight;
    }
    
    public void setHeadView(View headView) {
    	headViewRef = new WeakReference<View>(headView);
    }
    
    private boolean isTouchInHead(MotionEvent ev) {
    	int location = (int) ev.getY();
    	if(headHeight == -1 && headViewRef != null && headViewRef.get() != null) {
			headHeight = headViewRef.get().getMeasuredHeight();
		}
    	// Compares against y inside the pager: with a 120 px header, a touch at y=80 is in the
    	// header and one at y=150 is not. While the height stays -1, no touch at y of 0 or more
    	// counts.
    	return headHeight > location;
    }
    
    private boolean isHeadTouchConsumed(MotionEvent ev) {
    	return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
        // ACTION_DOWN records the start point and pointer, then falls through to clear the
        // parent's disallow flag and pass the event to ViewPager.
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            activePointerId = MotionEventCompat.getPointerId(event, 0);
            if(headTouchListener != null && isHeadTouchConsumed(event)) {
            	headTouchListener.onHeadTouch();
            }
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            getParent().requestDisallowInterceptTouchEvent(false);
            // Release the drag.
        default:
            // Down, cancel, up and every other action except move reach ViewPager's own
            // interception; ACTION_MOVE sits after default and is handled only here.
            return super.onInterceptTouchEvent(event);
        case MotionEvent.ACTION_MOVE:
            final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
            float xDiff = getPointerX(event, pointerIndex) - downX;
            float pxDiff = Math.abs(xDiff);
            float pyDiff = Math.abs(getPointerY(event, pointerIndex) - downY);

            // With a slop of 16, dx 40 and dy 15 pass because 40 > 30 and 40 > 16; dx 40 and dy 25
            // fail.
            if (pxDiff > pyDiff * 2.0f && pxDiff > touchSlop) {
            	if(isTouchInHead(event)) {
            		boolean consumed = isHeadTouchConsumed(event);
            		// A rightward drag on page 0 inside the header is neither intercepted nor
            		// shielded from the parent.
            		if(consumed || xDiff <= 0 || getCurrentItem() != 0) {
            			getParent().requestDisallowInterceptTouchEvent(true);
            			return !consumed;
            		}
            		return false;
            	}
            	
            	// Leftward drags stop the parent from taking later events; rightward drags are
            	// intercepted, but the parent may still take them.
            	if(xDiff < 0) {
                	getParent().requestDisallowInterceptTouchEvent(true);
                }
            	
                // Start scrolling!
                return true;
            }
        }
        // Moves below the threshold are not intercepted, so the child keeps them.
        return false;
    }
    
    private float getPointerX(MotionEvent event, int pointerIndex) {
    	float pointerX = 0f;
    	// If the lookup throws, for example for an index from a pointer no longer in the event,
    	// this falls back to the first pointer's x.
    	try {
    		pointerX = MotionEventCompat.getX(event, pointerIndex);
		} catch (Exception e) {
			pointerX = event.getX();
		}
    	return pointerX;
    }
    
    private float getPointerY(MotionEvent event, int pointerIndex) {
    	float pointerY = 0f;
    	try {
    		pointerY = MotionEventCompat.getY(event, pointerIndex);
		} catch (Exception e) {
			pointerY = event.getY();
		}
    	return pointerY;
    }
}
