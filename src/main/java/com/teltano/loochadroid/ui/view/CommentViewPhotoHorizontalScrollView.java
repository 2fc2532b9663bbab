/*
 * Horizontal scroll view for the photo row that lets its photo tiles block interception, so a
 * vertical swipe on one tile is not taken over as horizontal scrolling.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.HashSet;
import java.util.Set;

public class CommentViewPhotoHorizontalScrollView extends HorizontalScrollView {
    public interface OnInterceptTouchListener {
        public boolean onTouchIntercept(MotionEvent event);
    }

    /**
     * Filled by CommentView.setFiles. clearListeners swaps in a new set rather than emptying the
     * old one.
     */
    Set<OnInterceptTouchListener> listeners = new HashSet<OnInterceptTouchListener>();

    public CommentViewPhotoHorizontalScrollView(Context context) {
        super(context);
    }

    public CommentViewPhotoHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentViewPhotoHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addListener(OnInterceptTouchListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners = new HashSet<OnInterceptTouchListener>();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        for (OnInterceptTouchListener listener : listeners) {
            if (listener.onTouchIntercept(event)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
