/*
 * A ListView that registers itself as its own scroll listener and passes each scroll callback on
 * to a set of listeners, so a call to setOnScrollListener adds to that set instead of replacing
 * it. It also lets one listener see every touch event before normal dispatch and one listener draw
 * after the rows are drawn. It works out a scroll offset from a per-position offset table.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.teltano.loochadroid.listener.DispatchDrawListener;

import java.util.HashSet;
import java.util.Set;

public class CustomListView extends ListView implements AbsListView.OnScrollListener{

	private static final String TAG = CustomListView.class.getSimpleName();
	/**
	 * Held in a HashSet, so adding the same listener twice keeps one entry, and the order in which
	 * listeners are called is not defined.
	 */
	private Set<OnScrollListener> scrollListeners = new HashSet<AbsListView.OnScrollListener>();
	private DispatchDrawListener dispatchDrawListener;
	private View.OnTouchListener dispatchOnTouchListener;
	private int[] itemOffsets;
	private int listHeight;
	public CustomListView(Context context) {
		super(context);
		initScrollListener();
	}
	
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrollListener();
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrollListener();
	}
	
	/**
	 * Calls the superclass setter directly because the overridden setOnScrollListener only adds to
	 * the set; this list must be the one listener the framework calls.
	 */
	protected void initScrollListener(){
		super.setOnScrollListener(this);
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dispatchOnTouchListener != null) {
			// The listener gets a null view and its return value is ignored, so it can watch
			// touches but cannot consume them.
			dispatchOnTouchListener.onTouch(null, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		// Adds rather than replaces, so a second call keeps the first listener; a null listener is
		// dropped.
		addOnScrollListener(listener);
	}
	
	/**
	 * Registers an additional scroll listener; all registered listeners
	 * receive the scroll callbacks of this list.
	 */
	public void addOnScrollListener(AbsListView.OnScrollListener listener) {
		if (listener != null) {
			scrollListeners.add(listener);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(null != scrollListeners){
			for(OnScrollListener listener : scrollListeners){
				listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(null != scrollListeners){
			for(OnScrollListener listener : scrollListeners){
				listener.onScrollStateChanged(view, scrollState);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Runs after the children draw, so whatever the listener paints lies on top of the rows.
		super.dispatchDraw(canvas);
		if(null != dispatchDrawListener){
			dispatchDrawListener.dispatchDraw(canvas);
		}
	}

	public DispatchDrawListener getDispatchDrawListener() {
		return dispatchDrawListener;
	}

	public void setDispatchDrawListener(DispatchDrawListener dispatchDrawListener) {
		this.dispatchDrawListener = dispatchDrawListener;
	}

	public void setDispatchOnTouchListener(View.OnTouchListener dispatchOnTouchListener) {
		this.dispatchOnTouchListener = dispatchOnTouchListener;
	}

	public int getListHeight() {
		return listHeight;
	}

	/**
	 * Scroll distance is the offset stored for the first visible position minus that row's top:
	 * offset 300 and top -40 give 340. Any exception, such as no child at index 0 or a position
	 * outside itemOffsets, is printed and 0 is returned.
	 */
	public int getComputedScrollY() {
		int movedOffset = 0;
		try {
			int firstVisiblePosition = this.getFirstVisiblePosition();
			View c = this.getChildAt(0);
			int top = c.getTop();
			return itemOffsets[firstVisiblePosition] - top;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return movedOffset;
	}
}
