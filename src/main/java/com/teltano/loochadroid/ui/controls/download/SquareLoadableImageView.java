/*
 * An image view from LoadableBigImageView that is always as tall as it is wide.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SquareLoadableImageView extends LoadableBigImageView {

    public SquareLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLoadableImageView(Context context) {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures first, then both dimensions are replaced by the width spec size, so
        // a 300 pixel width spec yields 300x300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size,size);
    }

}
