/*
 * LinearLayout that paints a Stationery through a StationeryRenderer in onDraw; because a
 * ViewGroup draws its children after onDraw, the stationery sits under the children. Each
 * constructor creates the renderer, and setStationery, recycle and getStationery forward to it.
 */
package com.teltano.loochadroid.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.teltano.loochadroid.model.server.Stationery;

public class StationeryLinearLayout extends LinearLayout {

	@SuppressLint("NewApi")
	public StationeryLinearLayout(Context context, AttributeSet attrs,
                                  int defStyle) {
		super(context, attrs, defStyle);
		initRenderer();
	}
	
	public StationeryLinearLayout(Context context, AttributeSet attrs){
		super(context,attrs);
		initRenderer();
	}

	private void initRenderer(){
		// Runs in every constructor, so the renderer exists before any setter or draw call.
		renderer = new StationeryRenderer(this);
	}

	public StationeryLinearLayout(Context context) {
		super(context);
		initRenderer();
	}

	public void setStationery(Stationery stationery) {
		renderer.setStationery(stationery);
	}

	public void recycle() {
		renderer.recycle();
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
