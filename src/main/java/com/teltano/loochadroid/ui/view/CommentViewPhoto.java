/*
 * Shows one attached photo as a tile with a delete badge, and lets the user remove it by tapping
 * the badge or by swiping the tile vertically. The horizontal scroll view asks each tile through
 * onTouchIntercept whether a mostly vertical drag has started, so that it does not take over that
 * gesture. The tile then scrolls its own content up or down and, on release, snaps back or away.
 * When it snaps away it reports its view id as the position to delete. The scroll animation runs
 * through a Scroller driven by computeScroll.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.StringUtils;

public class CommentViewPhoto extends RelativeLayout implements android.view.View.OnClickListener,
        CommentViewPhotoHorizontalScrollView.OnInterceptTouchListener {
    LoadableImageView photoView;

    /**
     * Starts as 120 dp and is converted to pixels in init. It bounds how far the tile can be
     * dragged in either direction.
     */
    private int maxScrollDistance = 120;
    private int touchStartX;
    private int touchStartY;
    /**
     * Y of the down event, fixed for the whole gesture, while touchStartY moves with each step.
     */
    private int initialY;
    /**
     * dragging means this view takes the touch stream from its children; swiping means a vertical
     * swipe is active in the current gesture.
     */
    private boolean dragging;
    private Scroller scroller;
    private int touchSlop = 0;
    /**
     * Fraction of maxScrollDistance the tile must pass on release to snap away and report a
     * delete.
     */
    private static float snapRatio = 0.6f;
    private boolean swiping = false;

    private OnPhotoDeleteListener onPhotoDeleteListener;

    public CommentViewPhoto(Context context) {
        super(context);
        init();
    }

    public CommentViewPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentViewPhoto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        photoView = new LoadableImageView(getContext());
        LayoutParams photoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int pixels = StringUtils.dipToPixels(getContext(), 10);
        photoParams.setMargins(pixels, pixels, pixels, pixels);
        addView(photoView, photoParams);

        // Tapping this badge deletes the photo through onClick.
        ImageView deleteView = new ImageView(getContext());
        deleteView.setScaleType(ImageView.ScaleType.FIT_XY);
        deleteView.setImageResource(R.drawable.ic_comment_view_new_photo_delete);
        deleteView.setOnClickListener(this);
        int size = StringUtils.dipToPixels(getContext(), 25);
        LayoutParams deleteParams = new LayoutParams(size, size);
        deleteParams.addRule(ALIGN_PARENT_RIGHT);
        deleteParams.addRule(ALIGN_PARENT_TOP);
        addView(deleteView, deleteParams);

        //convert the dp value to pixels
        maxScrollDistance = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, maxScrollDistance, getResources()
                        .getDisplayMetrics()));

        scroller = new Scroller(getContext());

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    /**
     * Jumps back to the rest position with no animation (duration 0) and clears the gesture state.
     * CommentView calls it when a reused tile gets a new photo.
     */
    public void reset() {
        startScrollTo(0, 0, 0);
        dragging = false;
        swiping = false;
    }

    /**
     * Animates back to the rest position and leaves swiping unchanged.
     */
    public void recenter() {
        smoothScrollTo(0, 0);
        dragging = false;
    }

    @Override
    public boolean onTouchIntercept(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();

        if (!swiping || action != MotionEvent.ACTION_MOVE) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = x;
                    touchStartY = y;
                    initialY = y;
                    swiping = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    swiping = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    int dX = Math.abs(x - touchStartX);
                    int dY = Math.abs(y - touchStartY);

                    if (dY != 0 && dX != 0 && touchSlop < dY && dY > dX * 2) {
                        dragging = true;
                        swiping = true;
                        touchStartX = x;
                        touchStartY = y;
                    }
                    break;
                default:
                    break;
            }
        } else {
            return true;
        }
        // Returns dragging, which onInterceptTouchEvent also reports, so this view takes the
        // events away from its children.
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollY = getScrollY();
        int dY = y - touchStartY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                touchStartX = x;
                touchStartY = y;
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int newScrollY = scrollY - dY;
                int dY2 = Math.abs(y - initialY);

                if (touchSlop < dY2) {
                    if (newScrollY > maxScrollDistance) {
                        newScrollY = maxScrollDistance;
                    } else if (newScrollY < -maxScrollDistance) {
                        newScrollY = -maxScrollDistance;
                    }
                    scrollTo(0, newScrollY);
                    // Resetting the start point each step makes dY incremental, so scrollY builds
                    // up over the drag.
                    touchStartX = x;
                    touchStartY = y;
                    swiping = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                int newY;
                if (scrollY > maxScrollDistance * snapRatio) {
                    newY = maxScrollDistance;
                } else if (scrollY < -maxScrollDistance * snapRatio) {
                    newY = -maxScrollDistance;
                } else {
                    newY = 0;
                }
                smoothScrollTo(0, newY);
                // The delete is reported when the snap animation starts, not when it ends.
                if(newY!=0) notifyDelete();
                swiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                recenter();
                swiping = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void smoothScrollTo(int x, int y) {
        int sy = getScrollY();
        int dy = y - sy;
        // The duration is 3 ms per pixel, so returning from 150 px takes 450 ms.
        startScrollTo(x, y, Math.abs(dy) * 3);
    }

    private void startScrollTo(int x, int y, int duration) {
        int sy = getScrollY();
        int dy = y - sy;
        scroller.startScroll(0, sy, 0, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Advances the Scroller on each frame and keeps invalidating until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void loadImage(String url) {
        photoView.loadImage(url);
    }

    public void setScaleType(ImageView.ScaleType type) {
        photoView.setScaleType(type);
    }

    public interface OnPhotoDeleteListener {
        public void onDelete(int position);
    }

    @Override
    public void onClick(View v) {
        notifyDelete();
    }

    private void notifyDelete() {
        if (onPhotoDeleteListener != null) {
            // The view id serves as the position; CommentView sets it to the tile's index in the
            // file list.
            onPhotoDeleteListener.onDelete(getId());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredHeight();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(childWidthSize * 0.7f), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public OnPhotoDeleteListener getOnPhotoDeleteCallBacks() {
        return onPhotoDeleteListener;
    }

    public void setOnPhotoDeleteCallBacks(OnPhotoDeleteListener onPhotoDeleteListener) {
        this.onPhotoDeleteListener = onPhotoDeleteListener;
    }
}
