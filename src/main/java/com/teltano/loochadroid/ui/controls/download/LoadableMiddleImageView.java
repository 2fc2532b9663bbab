/*
 * Mid-sized image view whose decode limits are set once, as a square from the max_image_height
 * dimension, and are kept across loads.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.R;

public class LoadableMiddleImageView extends LoadableBigImageView {

    public LoadableMiddleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadableMiddleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadableMiddleImageView(Context context) {
        super(context);
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        int length = getResources().getDimensionPixelSize(R.dimen.max_image_height);
        setMaxRequiredWidth(length);
        setMaxRequiredHeight(length);
    }

    @Override
    protected void applyMaxSize() {
        return;
    }

    @Override
    public boolean isFixedSize() {
        return true;
    }
}
