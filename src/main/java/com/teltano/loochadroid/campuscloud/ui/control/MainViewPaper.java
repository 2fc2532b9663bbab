/*
 * A ViewPager that ignores swipe gestures unless touch is turned on with setTouchEnabled(true), so
 * pages change only from code.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * desc 禁止滑动的ViewPaper
 */
public class MainViewPaper extends ViewPager {
    /**
     * False by default, so a new pager does not swipe.
     */
    private boolean touchEnabled = false;

    public MainViewPaper(Context context) {
        super(context);
    }

    public MainViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With the flag false, touches are ignored; otherwise ViewPager handles them so swiping changes pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here never intercepts a gesture, so child views inside pages still get
        // their touches.
        return touchEnabled && super.onInterceptTouchEvent(event);
    }

    public void setTouchEnabled(boolean enabled){
        this.touchEnabled = enabled;
    }

    public boolean getTouchEnabled(){
        return touchEnabled;
    }
}
