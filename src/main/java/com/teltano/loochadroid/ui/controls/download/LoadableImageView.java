/*
 * Base ImageView that downloads its picture through DownloadManager4, acting as the callback for
 * the full image, with a separate DownloadRequest for an optional thumbnail. startLoad records
 * both urls, resets the loaded flags and queues the downloads. Callbacks compare the url they
 * carry with the stored ones, so results for an older url are dropped. Placeholder and broken
 * images come from overridable getters, where -1 means none, and a pictureType of 1 sends display
 * through a GIF drawable instead of the bitmap.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.http.download.BitmapLoader;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.http.download.DownloadRequest;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.newversion.GifDrawableNew;

public class LoadableImageView extends ImageView implements DownloadConstants {
	/**
	 * Current full image url. null is a valid value and matches callbacks that carry null.
	 */
	protected String url = null;
	protected String thumbUrl;
	/**
	 * Both flags are cleared by each new startLoad. Once fullImageLoaded is true, a thumbnail
	 * result that arrives later is dropped in onLoaded.
	 */
	protected boolean thumbLoaded = false;
	protected boolean fullImageLoaded = false;
	protected int pictureType;
	/**
	 * Kept so finalize can recycle a GifDrawableNew.
	 */
	protected Drawable gifDrawable = null;
	private String TAG = "LoadableImageView";

	/**
	 * Backing values for getDefaultImage and getBrokenImage. Both hold the same resource until
	 * setDefaultImage or setBrokenImage changes them.
	 */
	private int defaultImage = R.drawable.ic_thumb_loading_default;
	private int brokenImage = R.drawable.ic_thumb_loading_default;

	public static interface ImageTypeListener {
		void onImageTypeChanged(int type);
	}

	// 2: full image loaded, 1: thumbnail loaded, 0: nothing loaded yet
	public int getImgShowType(){
		int ret = 0;
		if(fullImageLoaded){
			ret = 2;
		} else if(thumbLoaded){
			ret = 1;
		}
		return ret;
	}

	public LoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public LoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public LoadableImageView(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * Thumbnail download request. It is null when startLoad got no small image, and then
	 * requestImage queues only the full image.
	 */
	private DownloadRequest loader;
	protected ImageTypeListener imageTypeListener;

	/**
	 * Called from every constructor, so subclasses override it to run setup during construction.
	 * The paint is what drawProgress uses.
	 */
	protected void initPaint() {
		paint = new Paint();
		paint.setColor(Color.parseColor("#0068b7"));
		paint.setTextSize(getContext().getResources().getDimension(R.dimen.theme_dimen_text_medium));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void loadImage(String url) {
		startLoad(url, null);
	}

	public void startLoad(String fullImage, String smallImage) {


        // A blank full url shows the placeholder at once. This happens before the unchanged-url
        // check, so it runs even on a repeated call.
        if (StringUtils.isBlank(fullImage) && getDefaultImage() != -1) {
            setImageResource(getDefaultImage());
        }

        // Calling again with the current full url does nothing further. For example,
        // startLoad("a", "t") twice queues downloads only once, and a new small image passed with
        // an unchanged full url is ignored.
        if (fullImage != null && fullImage.equals(url)) {
            return;
        }

        if (!TextUtils.isEmpty(smallImage)) {
            loader = new DownloadRequest(this);
            loader.setUrl(smallImage);
        } else {
            loader = null;
        }
        fullImageLoaded = false;
        thumbLoaded = false;
        thumbUrl = smallImage;
        url = fullImage;
        // Cleared so drawProgress draws nothing until onProgress reports the new download.
        progress = 0;
        setUrl(url);

        requestImage();
	}

	public boolean isThumbnailUrl(String url) {
	    return TextUtils.isEmpty(thumbUrl) ? false : TextUtils.equals(thumbUrl, url);
	}
	
	/**
	 * The thumbnail is queued before the full image.
	 */
	protected void requestImage() {
		if (loader != null) {
			DownloadManager4.getInstance().download(loader, thumbUrl, 11);
		}
		DownloadManager4.getInstance().download(this, url, 10);
	}

	@Override
	public void onLoadFailed(String url) {
		// Only a failure for the current full url shows the broken image, and only when
		// getBrokenImage is not -1. Failures for any other url leave the view unchanged.
		if ((this.url == null && url == null) || (this.url != null && this.url.equals(url))) {
			if (getBrokenImage() != -1) {
				setImageResource(getBrokenImage());
			}
		}
	}

	@Override
	public void onLoadStart(String url) {
		// With a thumbnail set, only the thumbnail's start shows the placeholder, so a later start
		// of the full download does not wipe a thumbnail already on screen.
		if (!TextUtils.isEmpty(thumbUrl)) {
		    if (TextUtils.equals(thumbUrl, url) && getDefaultImage() != -1) {
		        setImageResource(getDefaultImage());
		    }
		} else if ((this.url == null && url == null) || (this.url != null && this.url.equals(url))) {
			if (getDefaultImage() != -1) {
				setImageResource(getDefaultImage());
			}
		}
	}

	@Override
	public void finalize() throws Throwable{
		try {
			// Only GifDrawableNew is recycled. Exceptions are caught so that super.finalize still
			// runs.
			if (gifDrawable != null && gifDrawable instanceof GifDrawableNew) {
				((GifDrawableNew) gifDrawable).recycle();
			}
			gifDrawable = null;
			AppLogger.debug(TAG, "LoadableImageView finalize");

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finalize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// If drawing throws, the image is cleared and drawing is retried once with nothing to
		// draw.
		try {
			super.onDraw(canvas);
		} catch (Throwable e) {
			AppLogger.error(TAG,"On draw exception holding ", this.url == null ? "null": this.url);
			setImageBitmap(null);
			super.onDraw(canvas);
		}
	}

	private Paint paint;
	protected int progress = 0;

	@Override
	public void onProgress(String url, int progress) {
		// Ignores progress for other urls, including the thumbnail. postInvalidate allows this to
		// be called off the UI thread.
		if (TextUtils.equals(this.url, url)) {
			this.progress = progress;
			postInvalidate();
		}
	}

	protected void drawProgress(Canvas canvas) {
		if (progress <= 0)
			return;
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		String str = String.valueOf(progress);
		Rect rect = new Rect();
		paint.getTextBounds(str, 0, str.length(), rect);

		// The baseline at (height + text height) / 2 centres the digits vertically. For example, a
		// 100px view with 20px-high text puts the baseline at 60.
		canvas.drawText(str, width / 2, (height + rect.height()) / 2, paint);
	}

	@Override
	public String getUrl() {
		return url;
	}

	private int maxRequiredWidth;
	private int maxRequiredHeight;

	protected int getDefaultImage() {
		return defaultImage;
	}

	protected int getBrokenImage() {
		return brokenImage;
	}
	public Context getViewContext() {
		return null;
	}

	@Override
	public void onLoaded(Bitmap bitmap, boolean isDirectLoad, String url) {
		// A thumbnail that arrives after the full image is dropped, so it cannot replace the full
		// image.
		if(TextUtils.equals(thumbUrl, url)) {
			if(fullImageLoaded){
				return;
			}

		    thumbLoaded = true;
		}

		// The flag is set and the onFullImageLoaded hook runs before the bitmap is shown.
		if (TextUtils.equals(this.url, url)) {
            fullImageLoaded = true;
            onFullImageLoaded();
        }

		setBitmapIfMatches(bitmap, isDirectLoad, url);
    }

	protected void onFullImageLoaded() {
	    // do nothing
	}

    protected void setBitmapIfMatches(Bitmap bitmap, boolean isDirectLoad, String url) {
        if(matchesUrl(url)) {
            if (loadGif(url)) {
                return;
            }

            // A recycled bitmap is never shown. Instead url is cleared and startLoad runs again
            // with the same urls, which passes the unchanged-url early return because url is now
            // null.
            if (bitmap == null || !bitmap.isRecycled()){
                setImageBitmap(bitmap);
            } else {
                String fullUrl = this.url;
                setUrl(null);
                startLoad(fullUrl, thumbUrl);
                Log.i(TAG,"loaded a recyced LoadableImageView");
            }
        }
    }
    
    protected boolean matchesUrl(String url) {
        // True for the full url, for null when both are null, or for the thumbnail url.
        return (this.url == null && url == null) || (this.url != null && this.url.equals(url)) || isThumbnailUrl(url);
    }

	public boolean loadGif(String url) {
		// Only pictureType 1 is treated as a GIF. Any exception while opening it returns false, so
		// the caller falls back to showing the bitmap.
		if(pictureType == 1) {
			// Removes every "gallery_" occurrence before the url is used for the file, asset or
			// cache lookup.
			url = url.replace("gallery_", "");

			try {
				if (url.startsWith("file://")) {
					url = url.substring("file://".length());

					// GifDrawable below Lollipop, GifDrawableNew from Lollipop on.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						gifDrawable = new GifDrawable(new File(url));
					} else {
						gifDrawable = new GifDrawableNew(new File(url));
					}
				} else if (url.startsWith("asset://")) {
					url = url.substring("asset://".length());
					InputStream stream = getContext().getAssets().open(url);

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						gifDrawable = new GifDrawable(stream);
					} else {
						gifDrawable = new GifDrawableNew(stream);
					}
				}  else {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						gifDrawable = new GifDrawable(getCachePath(url));
					} else {
						gifDrawable = new GifDrawableNew(getCachePath(url));
					}
				}
				setScaleType(ImageView.ScaleType.CENTER_CROP);
				setImageDrawable(gifDrawable);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getRequestUrl(String url) {
		return url;
	}

	@Override
	public String getCachePath(String url) {
		return FileUtils.getCacheFilePath(url);
	}

	@Override
	public int getMaxRequiredWidth() {
		return maxRequiredWidth;
	}

	@Override
	public int getMaxRequiredHeight() {
		return maxRequiredHeight;
	}

	/**
	 * Ignores maxWidth and maxHeight. Subclasses that need limits override this with
	 * BitmapUtils.decodeBitmapLimited. Any decode error, including OutOfMemoryError, returns null.
	 */
	@Override
	public Bitmap decodeBitmap(String filePath, int maxWidth, int maxHeight) {
		Bitmap result = null;
		try {
			result = BitmapLoader.decodeFile(new File(filePath));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean isFixedSize() {
		return false;
	}

	public void setMaxRequiredWidth(int maxRequiredWidth) {
		this.maxRequiredWidth = maxRequiredWidth;
	}

	public void setMaxRequiredHeight(int maxRequiredHeight) {
		this.maxRequiredHeight = maxRequiredHeight;
	}

	@Override
	public void setImageResource(int resId) {
		// Catches only OutOfMemoryError; it clears the DownloadManager4 memory cache before
		// calling loadImage with the current url.
		try {
			super.setImageResource(resId);
		} catch (OutOfMemoryError e) {
			DownloadManager4.getInstance().clearMemoryCache();
			e.printStackTrace();
			loadImage(url);
		}
	}

	@Override
    public void setPictureType(int picType) {
		this.pictureType = picType;
	}

	public void setDefaultImage(int imgResId) {
		defaultImage = imgResId;
	}

	public void setBrokenImage(int imgResId) {
		brokenImage = imgResId;
	}

	/**
	 * The listener hears the current pictureType as soon as it is registered, not only on later
	 * changes.
	 */
	public void setOnImageTypeListener(ImageTypeListener listener) {
		imageTypeListener = listener;
		if(listener != null){
			listener.onImageTypeChanged(pictureType);
		}
	}
}
