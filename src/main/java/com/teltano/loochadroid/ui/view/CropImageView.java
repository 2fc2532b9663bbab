/*
 * Shows a picture being edited and produces the edited result. source holds the decoded picture,
 * rotated with each rotate call, and is what filters work on. current is what is on screen: source
 * itself or a filtered version. The mode is 0 while nothing has changed and 1 once a rotate,
 * filter or crop happens, and each change is reported to the listener. The crop frame lives in
 * view coordinates. It is placed from the image matrix, dragged by touch, and mapped back to
 * bitmap pixels by getChangedImage.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.teltano.loochadroid.photoedit.filter.Image;
import com.teltano.loochadroid.utils.BitmapUtils;

import java.io.File;

/**
 * Shows the picture being edited: it can be rotated, given a filtered bitmap and cropped with a
 * frame that is dragged over it. Mode 0 means the picture is unchanged.
 */
public class CropImageView extends ImageView {

    public interface OnImageEditListener {
        void onModeChanged(int status);

        void onEditStateChanged(int status);
    }

    /**
     * Longest side used when decoding the file, also reported as the required width.
     */
    private static final int MAX_SIZE = 1280;

    private Bitmap source;
    private Bitmap current;
    /**
     * 0 unchanged, 1 edited; getChangedImage returns null while this is 0.
     */
    private int mode = 0;
    /**
     * Kept so that removing a filter after a rotation still counts as an edit.
     */
    private boolean rotated;
    private boolean cropEnabled;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    /**
     * In view coordinates, padding included; empty until the view has a size and a bitmap.
     */
    private final RectF cropRect = new RectF();
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private float lastX, lastY;
    private OnImageEditListener listener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
        // Semi-transparent black for the area outside the frame.
        shadePaint.setColor(0x88000000);
    }

    public void setOnImageEditListener(OnImageEditListener listener) {
        this.listener = listener;
    }

    public int getMaxRequiredWidth() {
        return MAX_SIZE;
    }

    public int getMode() {
        return mode;
    }

    private void setMode(int mode) {
        this.mode = mode;
        if (listener != null) {
            listener.onEditStateChanged(mode);
        }
    }

    public void setImagePath(String path) {
        // The file is decoded sampled down to MAX_SIZE; a null path clears the picture.
        source = path == null ? null : BitmapUtils.decodeSampledFile(new File(path), MAX_SIZE);
        rotated = false;
        showBitmap(source);
        // Loading a new picture resets the state to unchanged and tells the listener through both
        // callbacks.
        setMode(0);
        if (listener != null) {
            listener.onModeChanged(0);
        }
    }

    private void showBitmap(Bitmap bitmap) {
        current = bitmap;
        setImageBitmap(bitmap);
        // Any new bitmap moves the frame back to its starting place over the new bounds.
        resetCropRect();
    }

    public void rotate(int degrees) {
        if (current == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // source is rotated too, so filters applied later start from the rotated picture and keep
        // the rotation.
        source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // current is rotated by the same matrix, so a filtered picture keeps its filter through
        // the rotation.
        showBitmap(Bitmap.createBitmap(current, 0, 0, current.getWidth(), current.getHeight(), matrix, true));
        rotated = true;
        setMode(1);
    }

    /** Shows the filtered bitmap; null goes back to the unfiltered picture. */
    public void setFilterBitmap(Bitmap bitmap) {
        showBitmap(bitmap == null ? source : bitmap);
        // The mode returns to 0 only when the filter is removed and there is no crop and no
        // rotation.
        setMode(bitmap == null && !cropEnabled && !rotated ? 0 : 1);
    }

    /** The picture for a filter to work on: the rotated source, without the filter. */
    public Image getBitmapImage() {
        // Wraps source, not current, so filters do not pile on one another.
        return source == null ? null : new Image(source);
    }

    /** The edited picture, cropped to the frame when cropping is on, or null when unchanged. */
    public Bitmap getChangedImage() {
        if (current == null || mode == 0) {
            return null;
        }
        if (!cropEnabled) {
            return current;
        }
        RectF bitmapRect = new RectF();
        Matrix inverse = new Matrix();
        // The image matrix maps bitmap to view content, so its inverse maps the frame back into
        // bitmap pixels.
        getImageMatrix().invert(inverse);
        inverse.mapRect(bitmapRect, toImageSpace(cropRect));
        // Clamped to the bitmap, since the frame can be dragged past the picture's edges inside
        // the view.
        int left = Math.max(0, (int) bitmapRect.left);
        int top = Math.max(0, (int) bitmapRect.top);
        int width = Math.min(current.getWidth() - left, (int) bitmapRect.width());
        int height = Math.min(current.getHeight() - top, (int) bitmapRect.height());
        // A frame wholly off the picture falls back to the whole edited picture.
        if (width <= 0 || height <= 0) {
            return current;
        }
        return Bitmap.createBitmap(current, left, top, width, height);
    }

    private RectF toImageSpace(RectF viewRect) {
        RectF r = new RectF(viewRect);
        // The image matrix does not include padding, so it is taken off before the inverse is
        // applied.
        r.offset(-getPaddingLeft(), -getPaddingTop());
        return r;
    }

    public void setCropEnabled(boolean enabled) {
        this.cropEnabled = enabled;
        // The frame is placed again every time cropping is turned on or off.
        resetCropRect();
        if (enabled && current != null) {
            // Turning cropping off leaves the mode as it was.
            setMode(1);
        }
        invalidate();
    }

    public boolean isCropEnabled() {
        return cropEnabled;
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixedAspectRatio = fixed;
        resetCropRect();
    }

    public void setAspectRatio(int x, int y) {
        this.aspectX = x;
        this.aspectY = y;
        resetCropRect();
    }

    /** The frame starts at the middle of the shown picture, three quarters of its size. */
    private void resetCropRect() {
        // Before layout the width is 0 and the image matrix is not yet set, so the frame is left
        // empty.
        if (current == null || getWidth() == 0) {
            cropRect.setEmpty();
            return;
        }
        RectF shown = new RectF(0, 0, current.getWidth(), current.getHeight());
        getImageMatrix().mapRect(shown);
        // Padding is added so the frame matches where the picture is drawn.
        shown.offset(getPaddingLeft(), getPaddingTop());
        float w = shown.width() * 0.75f;
        float h = shown.height() * 0.75f;
        if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
            // Shrinks the longer side to fit the ratio: for a shown 800x600 picture, 600x450
            // becomes 450x450 at 1:1.
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        cropRect.set(shown.centerX() - w / 2, shown.centerY() - h / 2, shown.centerX() + w / 2, shown.centerY() + h / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so it runs after the image matrix has been set for the new size.
        post(new Runnable() {
            @Override
            public void run() {
                resetCropRect();
                invalidate();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cropEnabled) {
            return super.onTouchEvent(event);
        }
        // While cropping, every event is used, so the frame can be dragged but not resized.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // Keeps the frame inside the view: with left at 10, a drag of -30 is cut to -10.
                dx = Math.max(-cropRect.left, Math.min(getWidth() - cropRect.right, dx));
                dy = Math.max(-cropRect.top, Math.min(getHeight() - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropEnabled && !cropRect.isEmpty()) {
            // Four bands shade around the frame: the full-width top and bottom bands, then left
            // and right between them, so no area is shaded twice.
            canvas.drawRect(0, 0, getWidth(), cropRect.top, shadePaint);
            canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
            canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, shadePaint);
            canvas.drawRect(cropRect, framePaint);
        }
    }
}
