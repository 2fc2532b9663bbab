/*
 * Classifies a single-finger gesture from the point where the finger went down: each MOVE or UP
 * event updates the direction, and getDirection reports the latest result.
 */
package com.teltano.loochadroid.utils;

import android.view.MotionEvent;

/**
 * Follows one finger's touch and tells which way it moved: a tap, a swipe up, down, left or
 * right, or nothing yet.
 */
public class SwipeDetector {

    private static final float TOUCH_SLOP = 10f;

    private float downX;
    private float downY;
    private GestureDirection direction = GestureDirection.NONE;

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Every new DOWN clears the previous gesture's result.
                direction = GestureDirection.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Both offsets must stay under 10 px for a tap; an offset of exactly 10 already
                // counts as movement.
                if (Math.abs(dx) < TOUCH_SLOP && Math.abs(dy) < TOUCH_SLOP) {
                    // Once a swipe has been seen, coming back near the start point keeps that
                    // swipe rather than turning it into a tap.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && direction == GestureDirection.NONE) {
                        direction = GestureDirection.CLICK;
                    }
                } else if (Math.abs(dx) > Math.abs(dy)) {
                    direction = dx > 0 ? GestureDirection.RIGHT : GestureDirection.LEFT;
                } else {
                    direction = dy > 0 ? GestureDirection.DOWN : GestureDirection.UP;
                }
                break;
            default:
                break;
        }
    }

    public GestureDirection getDirection() {
        return direction;
    }
}
