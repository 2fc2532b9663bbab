// Stand-in for the blurred-background layout library (LinearLayoutWithBluredBackground): blurring what lies behind is
// rendering, so this is a plain layout that keeps the settings and draws its own background.
package eu.masconsult.blurview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutWithBluredBackground extends LinearLayout {
    private int captureMode;
    private int transparentHeight;

    public LinearLayoutWithBluredBackground(Context context) {
        super(context);
    }

    public LinearLayoutWithBluredBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutWithBluredBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCaptureMode(int mode) {
        captureMode = mode;
        invalidate();
    }

    public void setTransparentHeight(int height) {
        transparentHeight = height;
        invalidate();
    }
}
