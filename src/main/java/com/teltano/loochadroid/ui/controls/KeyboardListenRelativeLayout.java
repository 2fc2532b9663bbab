/*
 * Tells when the soft keyboard opens or closes by watching this layout's own bottom edge, and
 * reports each change to a KeyboardStateListener along with an optional ScrollView child. The
 * first layout pass takes its bottom edge as the full height and reports -1. Later passes keep the
 * largest bottom seen. They report -3 while the bottom is above that height and -2 when an open
 * state returns to it. The ScrollView is found by an id read from the KeyboardLayout attributes or
 * set with setScrollViewId.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.teltano.loochadroid.R;

/**
 * 判断键盘是否激活
 *
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
    private static final String TAG=KeyboardListenRelativeLayout.class.getSimpleName();

    private boolean initialized=false;
    private boolean keyboardOpen= false;

    private KeyboardStateListener keyboardStateListener;
    private int maxHeight;

    private int scrollViewId=-1;
    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs){
        // Only the first attribute of the KeyboardLayout styleable is read. Without it,
        // scrollViewId stays -1 and getScrollView returns null.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KeyboardLayout);
        if(ta.hasValue(0)){
            setScrollViewId(ta.getResourceId(0,-1));
        }
        ta.recycle();
    }

    public void setOnKeyboardStateChangedListener(KeyboardStateListener keyboardStateListener){
        this.keyboardStateListener=keyboardStateListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The listener receives -1 only if it was registered before this first layout pass.
        if(!initialized){
            initialized=true;
            maxHeight=b;
            if(this.keyboardStateListener!=null){
                this.keyboardStateListener.onKeyboardStateChanged(getScrollView(), -1);
            }
        }else{
            // For example, bottoms of 1200 then 700 keep maxHeight at 1200 and report -3; a later
            // bottom of 1200 reports -2.
            this.maxHeight = Math.max(maxHeight, b);
        }
        // This fires on every layout pass while the view is shorter, not only when the state
        // changes, so the listener can get -3 many times in a row.
        if(initialized && maxHeight>b){
            keyboardOpen=true;
            if(this.keyboardStateListener!=null) {
                this.keyboardStateListener.onKeyboardStateChanged(getScrollView(), -3);
           }
        }
        if(initialized && keyboardOpen && maxHeight==b){
            keyboardOpen=false;
            if(this.keyboardStateListener!=null){
                this.keyboardStateListener.onKeyboardStateChanged(getScrollView(),-2);
            }

        }
    }

    public void setScrollViewId(int scrollViewId) {
        this.scrollViewId = scrollViewId;
    }

    public ScrollView getScrollView(){
        // Ids of zero or below, including the default -1, return null without a lookup.
        return scrollViewId>0?(ScrollView)this.findViewById(scrollViewId):null;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    public interface KeyboardStateListener {

        public void onKeyboardStateChanged(ScrollView scrollParent, int state);

    }

}
