/*
 * ViewPager that can be told to stop intercepting touches from its children. It reports down and
 * up events to an optional listener from both the intercept and the touch path. When interception
 * is disallowed, the intercept path returns false at once and does not notify the listener.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainControlViewPager extends ViewPager {

    public MainControlViewPager(Context context) {
        super(context);
    }

    public MainControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean disallowIntercept = false;
    private TouchListener touchListener;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        // While disallowed, returns false without calling the superclass or the listener, so the
        // children keep the gesture.
        if(isDisallowIntercept())
            return result;
        else
            result = super.onInterceptTouchEvent(event);
        dispatchTouchToListener(event , result);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        dispatchTouchToListener(event , result);
        return result;
    }

    private void dispatchTouchToListener(MotionEvent event , boolean result){
        // Only plain ACTION_DOWN and ACTION_UP are matched; since both intercept and touch forward
        // here, the listener can hear the same event twice.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(touchListener != null)
                touchListener.onTouchDown();
        }
        if(MotionEvent.ACTION_UP == event.getAction()){
            if(touchListener != null)
                touchListener.onTouchUp();
        }
    }

    public static interface TouchListener{
        public void onTouchDown();
        public void onTouchUp();
    }

    public TouchListener getmDownOrUpTouchEventListener() {
        return touchListener;
    }

    public void setmDownOrUpTouchEventListener(TouchListener mDownOrUpTouchEventListener) {
        this.touchListener = mDownOrUpTouchEventListener;
    }

    public boolean isDisallowIntercept() {
        return disallowIntercept;
    }

    public void setDisallowInterceptChildrenTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
    }
}
