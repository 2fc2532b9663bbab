/*
 * Slides the last child aside to show the first child behind it, with parallax and a fade on the
 * back view. slideOffset, from 0 closed to 1 open, is the one state: applyOffset turns it into
 * both translations, back-view visibility, a redraw and the listener callbacks. Drags are taken
 * from children only when horizontal beyond the touch slop and no child under the finger can
 * scroll that way. canChildScroll walks the child tree to decide this. Release snaps to open or
 * closed by a ValueAnimator, and a tap on the open pane closes it.
 */
package com.teltano.loochadroid.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A pane layout of two children: the first lies behind, the second slides right to show it. A drag
 * that a child can scroll sideways stays with that child, so horizontal lists and pagers inside the
 * sliding pane keep working.
 */
public class HorizontalScrollSupportSlidingPaneLayout extends FrameLayout {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    /** The share of the width that the open pane moves aside. */
    private static final float SLIDE_RATIO = 0.8f;

    /**
     * Told of every change of offset, and of opening and closing at exactly 1 and 0.
     */
    private PanelSlideListener panelSlideListener;
    /**
     * How far the back view starts shifted left when closed; it moves back to 0 as the pane opens.
     */
    private int parallaxDistance;
    /**
     * The alpha of this colour scales the shade over the back view.
     */
    private int sliderFadeColor;
    /**
     * Always clamped to 0..1 by applyOffset.
     */
    private float slideOffset;
    private final int touchSlop;
    private float downX, downY, lastX;
    private boolean dragging;
    private ValueAnimator animator;

    public HorizontalScrollSupportSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public HorizontalScrollSupportSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScrollSupportSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    public void setParallaxDistance(int distance) {
        this.parallaxDistance = distance;
    }

    public void setSliderFadeColor(int color) {
        this.sliderFadeColor = color;
    }

    private View getSlider() {
        // With only one child there is nothing behind it, so no slider either.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBackground2() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    /** The pane slides only with a view behind it, and while enabled. */
    public boolean isSlideable() {
        return isEnabled() && getSlider() != null;
    }

    public boolean isOpen() {
        return slideOffset >= 1f;
    }

    private int getSlideRange() {
        // On a 1000-pixel-wide layout the open pane moves 800 pixels right.
        return (int) (getWidth() * SLIDE_RATIO);
    }

    public boolean openPane() {
        if (!isSlideable()) {
            return false;
        }
        animateTo(1f);
        return true;
    }

    public boolean closePane() {
        animateTo(0f);
        return true;
    }

    private void animateTo(float target) {
        if (animator != null) {
            // A running animation is cancelled so two animators never write the offset at once.
            animator.cancel();
        }
        if (getWidth() == 0) {
            // Without a width there is nothing to animate, so the offset is set at once.
            applyOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void applyOffset(float offset) {
        float old = slideOffset;
        slideOffset = Math.max(0f, Math.min(1f, offset));
        View slider = getSlider();
        if (slider == null) {
            return;
        }
        // Offset 0.5 on a 1000-pixel layout moves the slider 400 pixels.
        slider.setTranslationX(slideOffset * getSlideRange());
        View background = getBackground2();
        if (background != null) {
            background.setTranslationX(-(1f - slideOffset) * parallaxDistance);
            // The view behind shows only while the pane is moved aside: closed, the pane covers it.
            background.setVisibility(slideOffset > 0f ? VISIBLE : INVISIBLE);
        }
        invalidate();
        // Callbacks fire only when the clamped offset changed, so repeated drags at an end do not
        // repeat them.
        if (panelSlideListener != null && old != slideOffset) {
            panelSlideListener.onPanelSlide(slider, slideOffset);
            if (slideOffset == 1f) {
                panelSlideListener.onPanelOpened(slider);
            } else if (slideOffset == 0f) {
                panelSlideListener.onPanelClosed(slider);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View slider = getSlider();
        if (slider != null) {
            // The range depends on width, so after a layout pass the translation is worked out
            // again from the new width.
            slider.setTranslationX(slideOffset * getSlideRange());
        }
    }

    /** Whether a child under the point can scroll sideways in the drag's direction. */
    private boolean canChildScroll(View view, int dx, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks from the top-most child down, as touch dispatch does.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                Rect hit = new Rect();
                child.getHitRect(hit);
                // Moves the point into this view's content coordinates, allowing for its scroll
                // and translation.
                int cx = x + view.getScrollX() - (int) view.getTranslationX();
                int cy = y + view.getScrollY();
                if (child.getVisibility() == VISIBLE && hit.contains(cx, cy)
                        && canChildScroll(child, dx, cx - child.getLeft(), cy - child.getTop())) {
                    return true;
                }
            }
        }
        // A positive dx (finger moving right) asks whether the view can scroll towards its start.
        // The layout itself is never counted.
        return view != this && view.canScrollHorizontally(-dx);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isSlideable()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A tap on the open pane closes it.
                return isOpen() && ev.getX() >= getSlideRange();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Takes the gesture only when it is mainly sideways, past the slop, and no child
                // can scroll that way. The check uses the down point, where the gesture began.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                        && !canChildScroll(this, (int) dx, (int) downX, (int) downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSlideable()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (getSlideRange() > 0) {
                    dragging = true;
                    // Finger movement is divided by the range: moving 80 pixels on an 800 range
                    // adds 0.1.
                    applyOffset(slideOffset + (ev.getX() - lastX) / getSlideRange());
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // On release the pane snaps to the nearer end; exactly 0.5 closes it.
                    animateTo(slideOffset > 0.5f ? 1f : 0f);
                } else if (isOpen()) {
                    // A tap with no drag on an open pane closes it.
                    closePane();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The view behind is shaded with the fade colour while the pane covers it.
        if (child == getBackground2() && (sliderFadeColor >>> 24) > 0 && slideOffset < 1f) {
            // The shade thins as the pane opens: alpha 204 at offset 0.5 gives 102.
            int alpha = (int) ((sliderFadeColor >>> 24) * (1f - slideOffset));
            // The fade colour's RGB with the scaled alpha, drawn over the back view after it.
            canvas.drawColor((alpha << 24) | (sliderFadeColor & 0xffffff));
        }
        return result;
    }
}
