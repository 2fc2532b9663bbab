/*
 * Adjusts ViewPager for the ad banner in two ways. While a touch is down or moving, it asks its
 * parents not to intercept the gesture. It also replaces ViewPager's internal scroller, found by
 * reflection, with one whose animated scrolls take 2000 ms. If the reflection fails, the stack
 * trace is printed and the default scroller stays in place.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 用于广告页面的Viewpager，用于切换速度优化
 */
public class AdViewPager extends ViewPager {
    private AdPagerScroller scroller;

    public AdViewPager(Context context) {
        super(context);
        initScroller();
    }

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        /**
         * 修复滑动冲突的问题
         */
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps an enclosing scrolling parent from taking the gesture until the finger
                // lifts or the gesture is cancelled.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

        }
        return super.onInterceptTouchEvent(event);
    }

    private void initScroller() {
        try {
            // mScroller and sInterpolator are private ViewPager fields. The static interpolator is
            // read with a null target and reused, so the easing curve stays the same as the
            // default.
            Field scrollField = ViewPager.class.getDeclaredField("mScroller");
            scrollField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new AdPagerScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));
            scrollField.set(this, scroller);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class AdPagerScroller extends Scroller {
        /**
         * The fixed scroll time in milliseconds.
         */
        private int duration = 2000;

        public AdPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public AdPagerScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            // Ignores the requested duration, so animated page changes, including auto-scroll
            // steps, take 2000 ms.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
