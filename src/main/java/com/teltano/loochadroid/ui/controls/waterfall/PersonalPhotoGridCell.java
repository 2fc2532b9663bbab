/*
 * A custom View that draws one personal-photo tile in a waterfall grid. It shows the thumbnail
 * scaled to the cell width with a short fade-in, a loading animation while the download is
 * pending, and a centred error image on failure, with a bottom info bar of distance and popularity
 * counts. setPersonalPhoto hands the reused inner PhotoRequest to DownloadManager4. Its callbacks
 * store the bitmap on the request and post a redraw, and onDraw picks a branch from that stored
 * bitmap. onMeasure derives the height from the photo's aspect ratio, once per new photo. When
 * forMeasure is set, the photo is recorded for sizing only: no download starts and no result is
 * kept.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.http.download.BitmapDownloadTask;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.BitmapUtils;

public class PersonalPhotoGridCell extends View {
    private CachePersonalPhoto photo;

    /**
     * Tile height: the photo's width-scaled height, but never less than margin.
     */
    private int cellHeight;
    private int measuredWidth;
    private int measuredHeight;
    private int margin;
    private Paint bitmapPaint;
    private TextPaint textPaint;
    private String placeholderText;
    private boolean showPlaceholderOnly = false;
    /**
     * Set when a different photo is bound, so onMeasure recomputes the size only then and
     * otherwise reuses the last values.
     */
    private boolean needMeasure = true;
    private boolean forMeasure = false;
    /**
     * Fade-in opacity. onLoadStart lowers it to 60 and drawPhoto raises it by 60 per frame: 60,
     * 120, 180, 240, then clamped to 255, where the redraws stop.
     */
    private int alpha = 255;
    private int bgColor;
    private Rect picRect;
    /**
     * Timestamp that paces the loading animation in drawPhoto.
     */
    private long lastDrawTime;
    private int padding;
    private Bitmap showBitmap;
    private Bitmap popularityBitmap;
    private Bitmap distanceBitmap;
    private LoadingBitmapDrawer placeholderDrawer;
    /**
     * Cleared at the start of each drawPhoto and set only after a real bitmap is drawn. The
     * synchronized accessors let another thread read it.
     */
    private boolean loadSuccess = false;

    /**
     * Connects DownloadManager4 callbacks to this cell. One instance is reused for every photo the
     * cell shows, and its url field identifies the request that is current.
     */
    public class PhotoRequest extends BitmapDownloadTask {
        public Bitmap bitmap;
        public String url;
        /**
         * Only onLoadFailed reads this; a value of 0 suppresses the error image there. The
         * max-width getter and setter use maxWidth instead.
         */
        private int maxRequiredWidth=1;
        boolean failed;
        public boolean fromCache;
        public int maxWidth;
        public Object tag;

        public PhotoRequest(int maxRequiredWidth){
            this.maxRequiredWidth = maxRequiredWidth;
        }
        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public void onLoaded(Bitmap result, boolean isFromCache,
                                   String url) {
            // Drops results for a URL that is no longer current unless they came from cache, so a
            // late reply for a rebound cell's old photo is discarded. Nothing is kept in
            // measure-only mode.
            boolean illegal = !(url.equals(this.url) || isFromCache);
            if (!illegal && !forMeasure) {
                fromCache = isFromCache;
                bitmap = result;
                if (bitmap != null) {
                    bitmap.prepareToDraw();
                    postInvalidate();
                }
            }
        }

        @Override
        public void onLoadFailed(String url) {
            // Failures for a stale URL are ignored. Otherwise the shared errBitmap is stored, and
            // drawPhoto detects failure by reference equality with it.
            if (!url.equals(this.url) || this.maxRequiredWidth == 0) {
                return;
            }
            if (!forMeasure) {
                this.failed = true;
                bitmap = getLoadErrBitmap();
                bitmap.prepareToDraw();
                postInvalidate();
            }

        }

        @Override
        public void setUrl(String url) {
            this.url = url;

        }

        public void setTag(Object value) {
            this.tag = value;
        }


        @Override
        public void onLoadStart(String url) {
            // Above SDK 14 the photo starts at alpha 60 and fades in. On older versions it is
            // drawn fully opaque right away.
            if (Build.VERSION.SDK_INT > 14) {
                alpha = 60;
            } else {
                alpha = 255;
            }
        }

        @Override
        public String getCachePath(String url) {
            return FileUtils.getCacheFilePath(url);
        }

        @SuppressLint("FloatMath")
        @Override
        public Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
            // Ignores reqWidth and reqHeight and always decodes scaled against 400.
            return BitmapUtils.decodeFileScaled(path, 400, true);
        }

        @Override
        public boolean isCacheEnabled() {
            return true;
        }

        @Override
        public String getRequestUrl(String url) {
            String str = url;
            // Only URLs starting with "http:" (any case) get a size suffix. Other URLs, including
            // "https:" ones and local paths, are requested unchanged.
            if (str.toLowerCase().startsWith("http:")) {
                if (WaterfallProcessor.getInstance().isLowResolution()) {
                    str += DownloadConstants.ImageSize.TELTANO_160;
                } else {
                    str += DownloadConstants.ImageSize.SMALL;
                }
            }
            return str;

        }

        @Override
        public void setMaxRequiredWidth(int max) {
            this.maxWidth = max;
        }

        @Override
        public int getMaxRequiredWidth() {
            return this.maxWidth;
        }
    }

    /**
     * Created with maxRequiredWidth 1, so download failures do show the error image.
     */
    private PhotoRequest photoRequest = new PhotoRequest(1);

    public PersonalPhotoGridCell(Context context) {
        super(context);
        init();
    }

    public PersonalPhotoGridCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PersonalPhotoGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.WHITE);
        Resources res = getContext().getResources();
        placeholderText = res.getString(R.string.show_photo);
        int textSize = res.getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_text_small);
        margin = res.getDimensionPixelSize(R.dimen.water_fall_margin);
        padding = res.getDimensionPixelSize(R.dimen.dimen_5_dp);
        bgColor = res.getColor(R.color.bg_photo_first);
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
        }
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(res.getColor(android.R.color.white));
            textPaint.setTextSize(textSize - 4);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTypeface(Typeface.DEFAULT);
        }
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        placeholderDrawer = new LoadingBitmapDrawer();
    }

    public void setPersonalPhoto(CachePersonalPhoto personalPhoto) {
        showPlaceholderOnly = false;
        // Rebinding the same photoId does nothing, so no download is repeated. personalPhoto must
        // be non-null because its thumb is read right away.
        if (photo == null || photo.photoId != personalPhoto.photoId) {
            photo = personalPhoto;
            needMeasure = true;
            photoRequest.bitmap = null;
            if (!forMeasure) {
                photoRequest.fromCache = false;
                photoRequest.setUrl(photo.thumb);
                long tag = System.currentTimeMillis();
                photoRequest.setTag(tag);
                // The new photo starts opaque until onLoadStart lowers alpha, and picRect is
                // cleared so it is recomputed for the new aspect ratio.
                alpha = 255;
                picRect = null;
                DownloadManager4.getInstance().download(photoRequest, photo.thumb, 1);
            }
        }
    }

    public CachePersonalPhoto getCachePersonalPhoto() {
        return photo;
    }

    public void setForMeusure(boolean b) {
        this.forMeasure = b;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (needMeasure && (photo != null || showPlaceholderOnly)) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (measuredWidth < 0) {
                measuredWidth = 100;
            }
            // For example, width 300 with locate size 600x400 gives 300*400/600 = 200. If either
            // locate dimension is 0, the height is 0 and margin is used.
            cellHeight = showPlaceholderOnly ? measuredWidth : Math.max(margin, getPersonalPhotoHeight());
            measuredHeight = cellHeight;
            needMeasure = false;
        }

        // With no photo bound, or once measured, the previous size is reported again (0x0 before
        // any photo).
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showPlaceholderOnly) {
            drawPlaceholder(canvas);
        } else {
            drawPhoto(canvas);
            drawInfoBar(canvas);
        }
    }

    /**
     * Placeholder layout: the icon centred and raised by padding, with the caption centred below
     * it, padding*2 lower, on its ascent-based baseline.
     */
    private void drawPlaceholder(Canvas canvas) {
        canvas.drawColor(bgColor);
        Bitmap showBp = getShowBitmap();
        float imgX = (getMeasuredWidth() - showBp.getWidth()) / 2.0F;
        float imgY = (getMeasuredHeight() - showBp.getHeight()) / 2.0F - padding;
        canvas.drawBitmap(showBp, imgX, imgY, bitmapPaint);
        float textX = (getMeasuredWidth() - textPaint.measureText(placeholderText)) / 2;
        float textY = imgY + showBp.getHeight() + padding * 2 + Math.abs(textPaint.getFontMetrics().ascent);
        canvas.drawText(placeholderText, textX, textY, textPaint);
    }

    private void drawPhoto(Canvas canvas) {
        setLoadSucess(false);
        canvas.save();
        // The three states are told apart by the stored bitmap: a real image, the errBitmap
        // marker, or null while loading.
        if (photoRequest.bitmap != null && photoRequest.bitmap != errBitmap) {
            alpha = Math.min(255, alpha);
            bitmapPaint.setAlpha(alpha);
            if (picRect == null) {
                picRect = getPicRect();
            }
            // photo.getScaledRect() chooses the source region, and the cached picRect is the
            // destination.
            canvas.drawBitmap(photoRequest.bitmap, photo.getScaledRect(), picRect, bitmapPaint);
            bitmapPaint.setAlpha(255);
            if (alpha < 255) {
                alpha += 60;
                invalidateLater(40);
            }
            setLoadSucess(true);
        } else if (photoRequest.bitmap != null && photoRequest.bitmap == errBitmap) {
            Bitmap destBitmap = getLoadErrBitmap();
            int destBitmapHeight = destBitmap.getHeight();
            int destBitmapWidth = destBitmap.getWidth();
            // Scales the error image down to fit the cell. For example, a 200x100 bitmap in a
            // 100-wide, 300-tall cell gives scale 2, so it is centred as 100x50. The canvas is
            // then scaled by 1/2 so the bitmap is drawn at that size.
            float clipScale = Math.max((float) destBitmapWidth / (float) (getMeasuredWidth()),
                    (float) destBitmapHeight / (float) (cellHeight));
            Matrix mtx = new Matrix();
            canvas.save();
            // Images that already fit keep scale 1, so small error icons are never enlarged.
            if (clipScale > 1.0f) {
                destBitmapWidth = (int) (((float) (destBitmapWidth)) / (clipScale));
                destBitmapHeight = (int) (((float) (destBitmapHeight)) / (clipScale));
            } else {
                clipScale = 1.0f;
            }
            // Centres the scaled size in the cell. Integer division can shift it by one pixel.
            canvas.translate(getMeasuredWidth() / 2 - destBitmapWidth / 2, cellHeight / 2 - destBitmapHeight / 2);
            canvas.scale(1.0f / clipScale, 1.0f / clipScale);
            canvas.drawBitmap(getLoadErrBitmap(), mtx, bitmapPaint);
            canvas.restore();
        } else {//加载中
            if (picRect == null) {
                picRect = getPicRect();
            }
            long cur = System.currentTimeMillis();
            // When fewer than 145 ms have passed since the last update, looping is false.
            // Otherwise looping is true and the timestamp moves on. For example, 100 ms gives
            // delay -50 (not looping), and 160 ms gives 10 (looping).
            long delay = (cur - lastDrawTime) - 150;
            boolean looping = true;
            if (delay < -5) {
                if (delay < 0) {
                    looping = false;
                }
            } else {
                lastDrawTime = cur;
            }
            placeholderDrawer.drawLoading(this, canvas, getMeasuredWidth(), getMeasuredHeight(), 0, 0, looping);
        }
        canvas.restore();
    }

    private void drawInfoBar(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom + fontMetrics.top;
        // The bar height is the tallest of the text height and the two icons, plus padding above
        // and below, and the bar sits at the bottom of the cell.
        int barHeight = Math.max((int) textHeight, Math.max(getPopuBitmap().getHeight(), getDistanceBitmap().getHeight())) + padding * 2;
        int barTop = getMeasuredHeight() - barHeight;
        canvas.save();
        canvas.translate(0, barTop);
        float baseline = (barHeight - textHeight) / 2;
        String distanceText = photo.getDistanceText();
        // The distance icon and text are drawn only when the photo has a distance text.
        if (distanceText != null) {
            canvas.drawBitmap(getDistanceBitmap(), padding, (barHeight - getDistanceBitmap().getHeight()) / 2, bitmapPaint);
            canvas.drawText(distanceText, padding + getDistanceBitmap().getWidth() + padding / 2, baseline, textPaint);
        }
        String popuText = photo.getCountText();
        // Shifts the origin so the popularity icon and count end padding from the right edge. For
        // example, width 300, padding 10, icon 20 and text 30 give a shift of 225, so the icon
        // spans 235-255 and the text spans 260-290.
        canvas.translate((int) (getMeasuredWidth() - padding * 2 - getPopuBitmap().getWidth() - padding / 2 - textPaint.measureText(popuText)), 0);
        // A count of "0" is not drawn.
        if (!"0".equals(popuText)) {
            canvas.drawBitmap(getPopuBitmap(), padding, (barHeight - getPopuBitmap().getHeight()) / 2, bitmapPaint);
            canvas.drawText(popuText, padding + getPopuBitmap().getWidth() + padding / 2, baseline, textPaint);
        }
        canvas.restore();
    }

    public void invalidateLater(long milliseconds) {
        if (picRect == null) {
            picRect = getPicRect();
        }
        // Redraws only the picture area, from the origin to picRect's right and bottom, not the
        // whole view.
        postInvalidateDelayed(milliseconds, 0, 0, picRect.right, picRect.bottom);
    }

    /**
     * Drops bitmap references. The lazy getters reload them from resources when they are next
     * used. photo is kept, so rebinding the same id will not download again.
     */
    public void recycle() {
        photoRequest.bitmap = null;
        errBitmap = null;
        showBitmap = null;
        popularityBitmap = null;
        distanceBitmap = null;
        placeholderDrawer.clearLoadingBitmap();
    }

    /**
     * Clearing photo makes the next setPersonalPhoto start a download even for the same photoId.
     */
    public void clearPhoto() {
        photoRequest.bitmap = null;
        errBitmap = null;
        photo = null;
    }

    private Bitmap getShowBitmap() {
        if (showBitmap == null) {
            showBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_show_photo)).getBitmap();
        }
        return showBitmap;
    }

    private Bitmap getPopuBitmap() {
        if (popularityBitmap == null) {
            popularityBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.ic_popularity)).getBitmap();
        }
        return popularityBitmap;
    }

    private Bitmap getDistanceBitmap() {
        if (distanceBitmap == null) {
            distanceBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.ic_distance)).getBitmap();
        }
        return distanceBitmap;
    }

    private Rect getPicRect() {
        Rect rect = null;
        // Photos with a thumb and a non-zero thumb width get the aspect-ratio height. Otherwise
        // the rect is the cell height plus 15.
        if ((photo != null) && !TextUtils.isEmpty(photo.thumb) && photo.getThumbWidth() != 0) {
            int width = getMeasuredWidth();
            int height = getPersonalPhotoHeight();
            rect = new Rect(0, 0, width, height);
        } else {
            rect = new Rect(0, 0, getMeasuredWidth(), cellHeight + 15);
        }
        return rect;
    }

    private int getPersonalPhotoHeight() {
        int thumbWidth = photo.getLocateWidth();
        int thumbHeight = photo.getLocateHeight();
        // Integer arithmetic truncates the result, and a zero dimension gives 0 instead of
        // dividing by zero.
        return (thumbWidth != 0 && thumbHeight != 0) ? measuredWidth * thumbHeight / thumbWidth
                : 0;
    }

    // ///////////////////////////gesture region
    private final float touchPoint[] = new float[2];
    private boolean pressed;
    private GestureDetector gestureDetector;

    /**
     * onDown marks the cell pressed. Scroll, fling, long press and tap-up all clear the flag.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            handleTouchState(e, true, false);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            handleTouchState(null, false, true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            handleTouchState(null, false, true);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int timeout = ViewConfiguration.getTapTimeout();
            // In both branches forceUpdate clears pressed and schedules a redraw one tap-timeout
            // later. A hold longer than the tap timeout also records the up position first.
            if (e.getEventTime() - e.getDownTime() < timeout) {
                handleTouchState(e, false, true);
            } else {
                handleTouchState(e, true, true);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            handleTouchState(null, false, true);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // A cancel is treated like a scroll, clearing the pressed state, and is not passed to the
        // gesture detector.
        if (ev.getAction() != MotionEvent.ACTION_CANCEL) {
            handled |= gestureDetector.onTouchEvent(ev);
        } else {
            gestureListener.onScroll(null, null, 0, 0);
        }
        return handled;
    }

    private void handleTouchState(MotionEvent ev, boolean pressed,
                                  boolean forceUpdate) {
        if (ev != null && pressed) {
            this.pressed = true;
            postInvalidate();
            touchPoint[0] = ev.getX();
            touchPoint[1] = ev.getY();
        }

        // When a release arrives and the cell is not pressed, it only requests a redraw.
        if (!pressed && !this.pressed) {
            this.pressed = false;
            postInvalidate();
        }

        if (forceUpdate) {
            this.pressed = false;
            postInvalidateDelayed(ViewConfiguration.getTapTimeout());
        }
    }

    // 加载失败bitmap
    private Bitmap errBitmap;

    /**
     * Loaded once from resources and also used as the failure marker. recycle and clearPhoto null
     * it along with any stored bitmap.
     */
    public Bitmap getLoadErrBitmap() {
        if (errBitmap == null) {
            errBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(com.teltano.loochashareutil.R.drawable.ic_campus_waterfall_item_load_failure))
                    .getBitmap();
        }
        return errBitmap;
    }

    public synchronized boolean isLoadSucess() {
        return loadSuccess;
    }

    public synchronized void setLoadSucess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }


}
