/*
 * A LazyScrollView that keeps one child pinned. The child scrolls normally until its laid-out top
 * reaches the top of the viewport, and from then on each scroll relays it at the scroll offset and
 * brings it to the front. stickyOffset captures the child's top on the first scroll after pinning
 * and is never reset. computeScroll reapplies the last bounds on every scroll computation.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.ui.view.LazyScrollView;

public class ScrollViewWithPinnedView extends LazyScrollView{
	private View pinnedView ;
	private int left;
	private int top;
	private int right;
	private int bottom;
	/**
	 * -1 means no scroll has happened yet, and computeScroll skips relaying the view until the
	 * first scroll.
	 */
	private int stickyOffset = -1;
	private int pinnedTop;
	private int pinnedHeight;
	private int pinnedWidth;
	

	public ScrollViewWithPinnedView(Context context) {
		super(context);
	}
	
	
	public ScrollViewWithPinnedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedView(View pinnedView){
		this.pinnedView = pinnedView;
		//创建新的layout
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(pinnedView!=null){
			measureChild(pinnedView, widthMeasureSpec, heightMeasureSpec);
			pinnedWidth = pinnedView.getMeasuredWidth();
			pinnedHeight = pinnedView.getMeasuredHeight();
			// The view's top, read from its last layout. onLayout refreshes it after the layout
			// pass.
			pinnedTop = pinnedView.getTop();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(pinnedView!=null){
			pinnedTop = pinnedView.getTop();
		}
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if(stickyOffset != -1){
			pinnedView.layout(left, top, right, bottom);
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(pinnedView==null){
			return;
		}
		if (stickyOffset == -1)
			stickyOffset = pinnedTop;

		// For example, with stickyOffset 200, t=150 keeps the view at 200-plus, and t=300 moves it
		// to 300 so it stays at the viewport top.
		if (stickyOffset > t) {
			left = 0;
			top = stickyOffset;
			right = pinnedWidth;
			bottom = stickyOffset + pinnedHeight;
		} else {
			left = 0;
			top = t;
			right = pinnedWidth;
			bottom = t + pinnedHeight;
		}

		pinnedView.layout(left, top, right, bottom);
		pinnedView.bringToFront();
	}
	
}
