/*
 * RelativeLayout that paints a Stationery through a StationeryRenderer in onDraw, under its
 * children, since a ViewGroup draws them after onDraw. Each constructor creates the renderer;
 * clearStationery releases it the same way as recycle, and refresh only forces a redraw.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.model.server.Stationery;

public class StationeryRelativeLayout extends RelativeLayout {

	public StationeryRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initRenderer();
	}

	public StationeryRelativeLayout(Context context, AttributeSet attrs){
		super(context,attrs);
		initRenderer();
	}

	private void initRenderer(){
		// Runs in every constructor, so the renderer exists before any setter or draw call.
		renderer = new StationeryRenderer(this);
	}

	public StationeryRelativeLayout(Context context) {
		super(context);
		initRenderer();
	}

	public void setStationery(Stationery stationery) {
		renderer.setStationery(stationery);
	}

	public void recycle() {
		renderer.recycle();
	}

	public void clearStationery() {
		renderer.recycle();
	}

	public void refresh() {
		// Invalidating schedules a new onDraw, so the renderer repaints with its current state.
		invalidate();
	}

    private StationeryRenderer renderer;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after super so the stationery covers the layout's own background.
		renderer.draw(canvas);
	}

    public Stationery getStationery(){
        return renderer.getStationery();
    }
	
}
