/*
 * A GridView that measures tall enough for every row, so it can sit inside a scrolling parent and
 * show all items without scrolling itself.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ChatRoomGridView extends GridView {
	public ChatRoomGridView(Context context) {
		super(context);
	}

	public ChatRoomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatRoomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 设置不滚动
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size must fit in the lower 30;
		// Integer.MAX_VALUE >> 2 is the largest such value, and AT_MOST lets the grid take the
		// full height of its content.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
