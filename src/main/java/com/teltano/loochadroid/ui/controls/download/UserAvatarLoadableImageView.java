/*
 * Shows a user avatar with a default image while loading or on failure, drawing its own
 * BitmapDrawable center-cropped and, when a corner radius is set, clipped to a rounded shape.
 * Resource images and downloaded bitmaps both pass through setBitmapDrawable, which swaps the
 * drawable and forces the matrix to be recomputed; onDraw then paints that drawable instead of the
 * superclass whenever the view has a size. A corner radius of -1 means no clipping.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.utils.BitmapUtils;

import java.io.File;

public class UserAvatarLoadableImageView extends LoadableImageView {
	
	static int defaultImageResId = R.drawable.ic_face_avatar;
	Path clipPath;
	Paint clipPaint;
    float cornerRadius = -1;
    int lastWidth = -1;
    int lastHeight = -1;
	public UserAvatarLoadableImageView(Context context) {
		super(context);
		initView(null);
		
	}
	public UserAvatarLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }
	
	private void initView(AttributeSet attrs) {
		applyDefaultImages();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    // The software layer gives the view its own offscreen buffer, so the SRC_IN
		    // compositing in onDraw blends against the corner path, not against what lies behind
		    // the view.
		    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		if(attrs != null){
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UserAvatar);
		    // Only the first attribute of the UserAvatar styleable is read, as a dimension; -1
		    // marks it absent and leaves the radius unset.
		    float radius = typedArray.getDimension(0, -1f);
		    if (radius != -1) {
		    	setCornerRadius(radius);
			}
		}
		
		baseMatrix = new Matrix();
	}
	
	public float getCornerRadius() {
		return cornerRadius;
	}
    
    public void setCornerRadius(float cornerRadius) {
    	this.cornerRadius = cornerRadius;
    	
    	// A zero radius gets a white background, any other radius a transparent one so the clipped
    	// corners show through.
    	if(cornerRadius == 0)
    		setBackgroundColor(Color.WHITE);
    	else
    		setBackgroundColor(Color.TRANSPARENT);
    }
    
    public void applyDefaultImages() {
        setDefaultImage(defaultImageResId);
        setBrokenImage(defaultImageResId);
    }
    
    @Override
    public void onLoadFailed(String url) {
        // Only a callback for the URL this view currently shows changes the image, so a late
        // result from an earlier request does not overwrite it.
        if ((this.url == null && url == null) || (this.url != null && this.url.equals(url))) {
            setImageResource(getBrokenImage());
        }
    }
    
    @Override
    public void onLoadStart(String url) {
        if ((this.url == null && url == null) || (this.url != null && this.url.equals(url))) {
            setImageResource(getDefaultImage());
        }
    }

	@Override
	public String getRequestUrl(String url) {
		return url;
	}
	
	@Override
    public Bitmap decodeBitmap(String path, int targetWidth, int targetHeight) {
        // The requested target size is ignored in favour of a fixed 160.
        return BitmapUtils.decodeSampledFile(new File(path),160);
    }

	@Override
	public void setImageResource(int resId) {
		try{
			Drawable d = getResources().getDrawable(resId);
			// A BitmapDrawable is mutated so the xfermode set on its paint in onDraw does not
			// affect other users of the same resource.
			if(d instanceof BitmapDrawable){
				setBitmapDrawable((BitmapDrawable)d.mutate());
			} else {
				super.setImageResource(resId);
			}
		}catch(OutOfMemoryError error){
			// On running out of memory the shared image cache is cleared and the current URL is
			// loaded again.
			DownloadManager4.getInstance().clearMemoryCache();
			error.printStackTrace();
			loadImage(this.url);
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
		setBitmapDrawable(bd);        
    }
	
	private BitmapDrawable bitmapDrawable = null;
	private Matrix drawMatrix = null;
	private Matrix baseMatrix = null;
	private boolean boundsSet = false;

	private void setBitmapDrawable(BitmapDrawable d) {
		// Setting the same drawable again does nothing; the old one is detached and unscheduled so
		// it no longer calls back into this view.
		if (bitmapDrawable != d) {
			if (bitmapDrawable != null) {
				bitmapDrawable.setCallback(null);
				unscheduleDrawable(bitmapDrawable);
			}
			bitmapDrawable = d;
			if (bitmapDrawable != null) {
				bitmapDrawable.setCallback(this);
				if (bitmapDrawable.isStateful()) {
					bitmapDrawable.setState(getDrawableState());
				}
				bitmapDrawable.setLevel(0);

				updateDrawMatrix(true);
			}
			invalidate();
		}
	}

    /**
     * Forces the draw matrix to be recomputed on the next draw.
     */    
    public void invalidateBounds() {

        boundsSet = false;
    }    
    
    /**
     * Computes a center-crop: the drawable is scaled to fill the padded area and the overflow is
     * split evenly. For a 200x100 drawable in a 100x100 area, 20000 exceeds 10000, so the scale is
     * 1 and dx is -50, hiding 50 pixels per side.
     */
    private void updateDrawMatrix(boolean forceRefresh) {
	    // only update matrix if bounds updated (if necessary) and
	    // set in draw(...)
    	if (forceRefresh || !boundsSet) {
            int w = getWidth();
            int h = getHeight();

            // No bitmapDrawable/no size/zero size => no matrix change
            if (w == 0 || h == 0 || bitmapDrawable == null) {
                // Leaving boundsSet false makes the next draw try again once the view has a size.
                boundsSet = false;
                return;
            }

            boundsSet = true;

            int dwidth = bitmapDrawable.getIntrinsicWidth();
            int dheight = bitmapDrawable.getIntrinsicHeight();

            int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int vheight = getHeight() - getPaddingTop() - getPaddingBottom();

            // Assumes intrinsic bounds
            boolean fits = (dwidth < 0 || vwidth == dwidth) && (dheight < 0 || vheight == dheight);

            bitmapDrawable.setBounds(0, 0, dwidth, dheight);
            
            if (fits) {
                // Bitmap fits within view => no transformation
                drawMatrix = null;
            } else {
            	drawMatrix = baseMatrix;
            	
            	float scale;
                float dx = 0, dy = 0;

                if (dwidth * vheight > vwidth * dheight) {
                    scale = (float) vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                } else {
                    scale = (float) vwidth / (float) dwidth;
                    dy = (vheight - dheight * scale) * 0.5f;
                }

                drawMatrix.setScale(scale, scale);
                drawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	if(getWidth() == 0 || getHeight() == 0 || bitmapDrawable == null){
        	super.onDraw(canvas);
        	return;
        }
    	
    	// Corners are not clipped on model "5860" running API 10
		if(!(TextUtils.equals(Build.MODEL, "5860")
				&& Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) && cornerRadius != -1){
			int w = getWidth();
	        int h = getHeight();
	        // For a radius of 40 this gives 4, so each corner curve starts 40 pixels from the
	        // corner with its control point 4 pixels in from it.
	        int diameter = Math.round(cornerRadius * 0.1f);
	        // The path is rebuilt only on first use or after the view size changes.
	        if(clipPath == null || w != lastWidth || h != lastHeight){
	        	lastWidth = w;
	        	lastHeight = h;
	            clipPath = new Path();
	            clipPath.moveTo(cornerRadius,0);
	            
	            clipPath.lineTo(w - cornerRadius,0);
	            clipPath.quadTo(w - diameter, diameter, w, cornerRadius);
	            
	            clipPath.lineTo(w,h - cornerRadius);
	            clipPath.quadTo(w - diameter, h - diameter, w - cornerRadius, h);
	            
	            clipPath.lineTo(cornerRadius,h);
	            clipPath.quadTo(diameter, h - diameter, 0, h - cornerRadius);
	            
	            clipPath.lineTo(0,cornerRadius);
	            clipPath.quadTo(diameter, diameter, cornerRadius, 0);
	            clipPath.close();  
	        }
	        
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));   
	        canvas.save();  
	        if(clipPaint == null){
            	clipPaint = new Paint();
                clipPaint.setColor(Color.WHITE);
            }
            // The white path marks the visible area; with SRC_IN the bitmap drawn next keeps only
            // the pixels that fall on it.
            canvas.drawPath(clipPath, clipPaint);
            Paint paint = bitmapDrawable.getPaint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
		}
		
		updateDrawMatrix(false);
		
		// With no matrix and no top or left padding the drawable is drawn directly; otherwise the
		// canvas is shifted by the padding, transformed, then restored.
		if (drawMatrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
			bitmapDrawable.draw(canvas);
		} else {
			int saveCount = canvas.getSaveCount();
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());

			if (drawMatrix != null) {
				canvas.concat(drawMatrix);
			}
			
			bitmapDrawable.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
		
		// Restores the save made before the path was drawn, under the same condition that made it.
		if(!(TextUtils.equals(Build.MODEL, "5860")
				&& Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) && cornerRadius != -1){
			canvas.restore();
		}
    }

}
