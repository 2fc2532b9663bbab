/*
 * Draws a text view that is always as tall as it is wide, with an optional drawable painted above
 * its vertical centre.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView{

    /**
     * -1 means no drawable; any other value is used as a drawable resource id.
     */
    private int drawableTopRes = -1 ;

    public SquareTextView(Context context) {
        super(context);
        initView();
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Clears the will-not-draw flag so onDraw is called.
        setWillNotDraw(false);
    }


    public void setDrawableTop(int resId){
        // Takes effect at the next draw, because no redraw is requested here.
        drawableTopRes = resId ;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the measured height with the measured width; for example, 120 wide becomes 120
        // by 120.
        measure();
    }
    private void measure(){
        int width = getMeasuredWidth();
        int height = width ;
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(-1!=drawableTopRes){
            // The drawable is loaded again on every draw and shown at its intrinsic size.
            Drawable background = getResources().getDrawable(drawableTopRes) ;
            int intrinsicWidth = background.getIntrinsicWidth();
            int intrinsicHeight = background.getIntrinsicHeight() ;
            canvas.save();
            // Centred horizontally, ending at the vertical middle
            canvas.translate((getMeasuredWidth()-intrinsicWidth)/2,
                    getMeasuredHeight()/2- intrinsicHeight) ;
            background.setBounds(0,0,intrinsicWidth,intrinsicHeight);
            background.draw(canvas) ;
            canvas.restore();
        }
    }
}
