/*
 * A RelativeLayout whose height is a fixed ratio of the width offered by its parent, read from two
 * integer XML attributes. readProportion sets the ratio once at construction, and onMeasure
 * applies it on each pass.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;

//设置高比宽的比例，自适应高度，高度度量由宽的数值控制，宽由上层视图控制
public class CertainProportionRelativeLayout extends RelativeLayout {

    public CertainProportionRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readProportion(context, attrs);
    }

    public CertainProportionRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readProportion(context, attrs);
    }

    public CertainProportionRelativeLayout(Context context) {
        this(context, null);
        readProportion(context, null);
    }

    /**
     * Height-to-width ratio; the default of 1 makes the layout square.
     */
    float proportion = 1;

    public void readProportion(Context context, AttributeSet attrs) {
        int xs = 0;
        int ys = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CertainProportionRelativeLayout, 0, 0);
            // Attribute 0 fills ys and attribute 1 fills xs, and the ratio is xs / ys. For example
            // ys = 2 and xs = 1 give 0.5, so a 400px-wide layout is 200px tall. If either is 0,
            // the ratio keeps its previous value.
            ys = a.getInt(0, 0);
            xs = a.getInt(1, 0);
            if (ys != 0 && xs != 0) {
                proportion = xs / (float)ys;
            }
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height spec is replaced by an exact height, so layout_height has no effect
        // on this view.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * proportion), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
