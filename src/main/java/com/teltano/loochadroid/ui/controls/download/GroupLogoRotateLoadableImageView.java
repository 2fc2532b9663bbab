/*
 * Group logo view that, while needRotate is true (the default), tilts the placeholder and every
 * loaded bitmap by 6 degrees before showing it. Placeholders are decoded from resources into
 * bitmaps, so they go through the same rotation as downloaded images.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;

public class GroupLogoRotateLoadableImageView extends GroupLogoLoadableImageView {
	
	boolean needRotate = true;
		
	public GroupLogoRotateLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupLogoRotateLoadableImageView(Context context) {
		super(context);
	}
	
	public void setNeedRotate(boolean needRotate) {
	    this.needRotate = needRotate;
	}
	
	/**
	 * Decodes the resource in both branches. When rotating, createBitmap with filtering returns a
	 * new bitmap enlarged to hold the rotated corners, so the result is slightly larger than the
	 * resource.
	 */
	private Bitmap decodeRotated(int idRes){
		Bitmap resSource = null;
		if(needRotate){
			resSource = BitmapFactory.decodeResource(getResources(), idRes);
			int width = resSource.getWidth();
			int height = resSource.getHeight();
			Matrix matrix = new Matrix();  
			matrix.postRotate(6);
			resSource = Bitmap.createBitmap(resSource,0, 0, width, height, matrix, true);
		}else{
			resSource = BitmapFactory.decodeResource(getResources(), idRes);
		}		
		return resSource;
	}
	
	/**
	 * Returns the bitmap unchanged when needRotate is false.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap) {
        Bitmap resSource = bitmap;
        if (needRotate) {
            int width = resSource.getWidth();
            int height = resSource.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(6);
            resSource = Bitmap.createBitmap(resSource, 0, 0, width, height, matrix, true);
        }
	    
	    return resSource;
	}
	

    @Override
    public void onLoadFailed(String url) {
        // Same full-url check as the parent, but the placeholder keeps the current scale type
        // instead of switching to CENTER_CROP.
        if ((this.url == null && url == null) || (this.url != null && this.url.equals(url))) {
            setImageBitmap(decodeRotated(getBrokenImage()));
        }
    }

    @Override
    public void onLoadStart(String thumbUrl) {
        if ((this.url == null && thumbUrl == null) || (this.url != null && this.url.equals(thumbUrl))) {
            setImageBitmap(decodeRotated(getDefaultImage()));
        }
    }

    @Override
    protected void setBitmapIfMatches(Bitmap bitmap, boolean isDirectLoad, String url) {
        // Takes the place of the base class path, so GIF handling and the recycled-bitmap reload
        // do not run here. matchesUrl accepts either the full or the thumbnail url.
        if (matchesUrl(url)){
            setImageBitmap(rotateBitmap(bitmap));
        }
    }
}
