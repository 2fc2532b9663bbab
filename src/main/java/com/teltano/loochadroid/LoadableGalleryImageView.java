/*
 * A zoomable image view that loads a picture through DownloadManager4, can show a secondary image
 * first, and draws a spinner with a percentage until the main image arrives. loadImage resets the
 * size limits, stores the url with a "gallery_" prefix and starts the downloads; the manager then
 * calls onLoadStart, onProgress and onLoaded. getRequestUrl and tryLoadGif strip the prefix again.
 * When pictureType is 1, the file is opened as a GIF drawable and drawContent skips normal
 * drawing. If drawing throws, the bitmap is cleared and a new download is posted.
 */
package com.teltano.loochadroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.teltano.loochadroid.LoochaNewGallery.R;
import com.teltano.loochadroid.gesture.GestureImageView;
import com.teltano.loochadroid.http.download.BitmapLoader;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.http.download.DownloadRequest;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.newversion.GifDrawableNew;

/**
 * 定义一个ImageView ,用户显示网络路径或者本地路径的图片
 *
 */
public class LoadableGalleryImageView extends GestureImageView implements DownloadConstants {


	private static final String TAG = LoadableGalleryImageView.class.getSimpleName();
	private LoadingSpinner progressBar;

	public LoadingSpinner getmWaterFallProgressBar() {
		return progressBar;
	}

	/**
	 * Time of the last spinner frame that asked for a redraw; used to limit the animation rate.
	 */
	private long lastDrawTime;
	/** 是否已经加载 */
	protected boolean loaded = false;
	/** 缩略图是否已经加载 */
	protected boolean thumbLoaded = false;
	/** 图片地址 */
	protected String url = null;
	/** 加载进度 */
	protected int progress = 0;
	/** 展示状态 */
	protected final static int DISPLAY_STATE_NORMAL = 0;
	protected final static int DISPLAY_STATE_BITMAP = 1;
	/**
	 * NORMAL while a download is in progress, BITMAP once a bitmap or a GIF has been applied.
	 */
	protected int displayState = DISPLAY_STATE_NORMAL;
	protected Drawable gifDrawable = null;
	protected Handler handler = new Handler();
	protected String secondaryUrl;
	private int maxRequiredWidth;
	private int maxRequiredHeight;
	protected int pictureType;

	
	/**
	 * Download target for the secondary url, so those callbacks also reach this view; null when
	 * there is no secondary url.
	 */
	private DownloadRequest requestTask;
	
	public LoadableGalleryImageView(Context context) {
		super(context);
		initPaint();
	}

	public LoadableGalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public LoadableGalleryImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	private void reloadImage(){
		if(requestTask != null){
			// The secondary image is requested before the main one, and each call passes its own
			// numeric argument.
			DownloadManager4.getInstance().download(requestTask, secondaryUrl, 11);
		}
		DownloadManager4.getInstance().download(this, url, 10);
	}
	
	@Override
	public void onLoadFailed(String url) {
		// A toast is shown only when the device is offline, posted through the handler created
		// with this view.
		if(!ConnectionService.getInstance().isConnected()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AppHelper.showToast(getContext().getString(R.string.network_error_try_later));
				}
			});
		}
	}
	
	@Override
	public void onLoadStart(String url) {
		if(!TextUtils.isEmpty(secondaryUrl)){
			if(TextUtils.equals(this.secondaryUrl, url)){
				displayState = DISPLAY_STATE_NORMAL;
				invalidate();
			}
		}else{
			// Without a secondary url, only the main url is checked; a match resets the display so
			// the spinner is drawn again.
			if ((this.url == null && url == null)
					|| this.url.equals(url)) {
				displayState = DISPLAY_STATE_NORMAL;
				invalidate();
			}
		}
		// Every load start resets pictureType to 0, so a GIF needs setPictureType(1) again after
		// this callback.
		pictureType = 0;
		
	}
	@Override
	public void onProgress(String url, int progress) {
		// Progress for the secondary image is ignored, so the number drawn reflects only the main
		// download.
		if (TextUtils.equals(this.url, url)) {
			this.progress = progress;
			postInvalidate();
		}
	}
	
	@Override
	protected boolean drawContent(Canvas canvas) {
		// GIF 图片不在这里绘制
		if(pictureType == 1){
			return false;
		}
			boolean drawn = false;
			try {
				super.drawContent(canvas);
				drawOverlays(canvas);
			} catch (Throwable tr) {
				AppLogger.error(TAG, "On draw exception holding ", url == null ? "null" : url);
				// The reload is posted, so it runs after the current draw pass has finished.
				setImageBitmap(null);

				handler.post(new Runnable() {
					@Override
					public void run() {
						reloadImage();
					}
				});
			}
			// Returns true even after an exception, because the bitmap has been cleared.
			drawn = true;
			return drawn;
	}
	
	public boolean isSameUrl(String url){
		// An empty or null secondary url never matches.
		return TextUtils.isEmpty(secondaryUrl) ? false : TextUtils.equals(secondaryUrl, url);
	}

	protected boolean matchesUrl(String url) {
		return (this.url == null && url == null)
				|| (this.url != null && this.url.equals(url)) || isSameUrl(url);
	}
	

	private void drawOverlays(Canvas canvas) {
		 // The overlays stay until the main image has loaded; a loaded thumbnail does not hide
		 // them.
		 if (!loaded && (progress < 100)) {
			 drawProgress(canvas);
			 drawProgressText(canvas);
		 }
	}

	private void drawProgress(Canvas canvas) {
		if(progressBar == null) {
			progressBar = new LoadingSpinner();
		}
		long time = System.currentTimeMillis();
		// deltaTime is the time since the last redraw minus 150 ms. Example: at 100 ms it is -50
		// and no redraw is asked for; at 147 ms it is -3 and a redraw is asked for. So redraws
		// come at most about every 145 ms.
		long deltaTime = time - lastDrawTime - 150L;
		boolean invalidate;
		if (deltaTime < -5 && deltaTime < 0) {
			invalidate = false;
		} else {
			lastDrawTime = time;
			invalidate = true;
		}
		progressBar.drawSpinner(this, canvas, getMeasuredWidth(),
				getMeasuredHeight(), 0, 0, invalidate);
	}

    @Override
    public String getUrl() {
        return url;    
    }

    protected int getDefaultImage() {
		return R.drawable.ic_thumb_loading_default;
	}

	protected int getBrokenImage() {
		return R.drawable.ic_thumb_loading_default;
	}

    public Context getViewContext() {
        return null;
    }



	protected void applyBitmap(Bitmap bitmap, boolean loadFromCache, String url) {
		// A GIF is tried first, and touch is turned off once it loads. Otherwise a bitmap for a
		// matching url is shown, and a recycled bitmap starts the load again.
		if(tryLoadGif(url)){
			displayState = DISPLAY_STATE_BITMAP;
			setTouchEnabled(false);
		}else if(matchesUrl(url)){
			if(bitmap != null && bitmap.isRecycled()){
				load(url);
				Log.i(TAG,"loaded a recyced LoadableImageView");
			}else{
				displayState = DISPLAY_STATE_BITMAP;
				setImageBitmap(bitmap);
				setTouchEnabled(true);
			}
		}
	}

    @Override
    public void onLoaded(Bitmap bitmap, boolean isDefaultBitmap, String url) {

		// Once the main image has loaded, a late secondary image is dropped so it cannot replace
		// it.
		if(TextUtils.equals(secondaryUrl, url)){
			if(loaded){
				return;
			}else
				thumbLoaded = true;
		}
		// Setting loaded before applyBitmap hides the progress overlays on the next draw.
		if(TextUtils.equals(this.url, url)){
			loaded = true;
		}
		applyBitmap(bitmap, isDefaultBitmap, url);
    }

	public boolean tryLoadGif(String url) {
		if (matchesUrl(url) && pictureType == 1) {
			String filepath = url.replace("gallery_", "");
			try {
				if (filepath.startsWith("file://")) { // 本地图片
					filepath = filepath.substring("file://".length());
					// Below API 21 GifDrawable is used; from API 21 on, GifDrawableNew.
					if (Build.VERSION.SDK_INT < 21) {
						gifDrawable = new GifDrawable(new File(filepath));
					} else {
						gifDrawable = new GifDrawableNew(new File(filepath));
					}
				} else {											 // 网络图片
					if (Build.VERSION.SDK_INT < 21) {
						gifDrawable = new GifDrawable(getCachePath(filepath));
					} else {
						gifDrawable = new GifDrawableNew(getCachePath(filepath));
					}
				}
				setScaleType(ImageView.ScaleType.CENTER);
				setImageDrawableInner(gifDrawable);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public String getRequestUrl(String url) {
		return url.replace("gallery_", "");
	}

	@Override
	public int getMaxRequiredWidth() {
		return maxRequiredWidth;
	}

	@Override
	public int getMaxRequiredHeight() {
		return maxRequiredHeight;
	}
	public void setMaxRequiredWidth(int width) {
		this.maxRequiredWidth = width;
	}

	public void setMaxRequiredHeight(int height) {
		this.maxRequiredHeight = height;
	}

	@Override
	public Bitmap decodeBitmap(String filePath , int width , int height) {
		Bitmap bitmap = null;
		// When FileUtils reports type 5, BitmapLoader is tried first; if it throws, or for any
		// other type, the file is decoded within the width and height limits.
		int type = FileUtils.getFileType(new File(filePath).getAbsolutePath());
		if (type == 5) {
			try {
				bitmap = BitmapLoader.decodeFile(new File(filePath));
				return bitmap;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return BitmapUtils.decodeBitmapLimited(filePath, width, height);
	}

	public void load(String url){
		loadImage(url, null);
	}

	public void loadImage(String url, String secondaryUrl){
		resetSize();
		if(url != null && url.equals(this.url))
			return;
		if (!TextUtils.isEmpty(secondaryUrl)) {
			requestTask = new DownloadRequest(this);
			requestTask.setUrl(secondaryUrl);
		}else{
			requestTask = null;
		}
		// State is reset before setUrl and reloadImage, so callbacks from the new download start
		// at zero progress.
		loaded = false;
		this.secondaryUrl = secondaryUrl;
		progress = 0;
		setUrl(url);
		reloadImage();
	}

	private Paint textPaint;
	private void initPaint() {
		textPaint = new Paint();
		textPaint.setColor(Color.parseColor("#0068b7"));
		textPaint.setTextSize(this.getContext().getResources().getDimension(R.dimen.theme_dimen_text_medium));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	protected void resetSize(){
		// Each new load restores the 800-pixel limits reported to the downloader, which replaces
		// earlier setMaxRequired values.
		this.maxRequiredWidth = 800;
		this.maxRequiredHeight = 800;
	}

	protected void drawProgressText(Canvas canvas) {
		if(progress > 0) {
			int width = this.getMeasuredWidth();
			int height = this.getMeasuredHeight();
			String progressText = String.valueOf(progress);
			Rect rect = new Rect();
			textPaint.getTextBounds(progressText, 0, progressText.length(), rect);
			// The bare number is drawn centred; adding the text height and then halving puts the
			// baseline so the digits sit about in the vertical middle.
			canvas.drawText(progressText, width / 2, (height + rect.height()) / 2, textPaint);
		}
	}

	@Override
	public String getCachePath(String url) {
		return FileUtils.getCacheFilePath(url);
	}

	public void setUrl(String url) {
		this.url = "gallery_" + url;
	}

	@Override
	public void setPictureType(int pictureType) {
		this.pictureType = pictureType;
	}

	/**
	 * Starts GifBrowser with the path and the dimensions it uses to choose the image width.
	 */
	public static void openGif(Context context, String imgPath, int width, int height){
		Intent intent = new Intent(context, GifBrowser.class);
		intent.putExtra("gif_path",imgPath);
		intent.putExtra("width",width);
		intent.putExtra("height",height);
		context.startActivity(intent);
	}
	@Override
	public boolean isGalleryView() {
		return true;
	}

	@Override
	protected void finalize() throws Throwable {
		// Only a GifDrawableNew is recycled here; a GifDrawable is just dropped.
		if(gifDrawable != null) {
			if (gifDrawable instanceof GifDrawableNew) {
				((GifDrawableNew) gifDrawable).recycle();
			}
			gifDrawable = null;
		}
		super.finalize();
	}
}
