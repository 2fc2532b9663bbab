// Stand-in for the Baidu map SDK (MapView): a renderer, so a plain stand-in with no tiles drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** The map's view: an empty view holding its BaiduMap; a tap is passed to the map's listeners. */
public class MapView extends FrameLayout {
    private final BaiduMap map;
    private float downX, downY;

    public MapView(Context context) {
        this(context, (BaiduMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this, null);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = new BaiduMap(this, options != null ? options.mapStatus : null);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty, as is onPause; the SDK's MapView resumes and pauses its map rendering in these calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    /**
     * Only taps are handled, where the SDK's view also pans and zooms on gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    map.onTap((int) event.getX(), (int) event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
