/*
 * Applies a height-driven width rule to a loadable big-image view: onMeasure forces an exact width
 * of 1.044444 times the offered height and leaves the height spec as the parent gave it.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;

public class AutoWidthByHeightLoadableImageView extends LoadableBigImageView {
    public AutoWidthByHeightLoadableImageView(Context context) {
        super(context);
    }

    public AutoWidthByHeightLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoWidthByHeightLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Truncated by the cast: a height of 180 px gives 187.99992, so the width is 187 px.
        int width = (int)(height * 1.044444f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),heightMeasureSpec);
    }
}
