/*
 * A horizontal list that sizes its width to its content: adapter item count times a fixed item
 * width, capped at the screen width minus a right margin. Both values come from dp defaults, XML
 * attributes or the two setters, and are only read in onMeasure.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.StringUtils;

public class AutoWidthHorizontalListView extends HorizontalListView {

	private int maxListWidth;
	private int itemWidth;

	public AutoWidthHorizontalListView(Context context) {
		super(context);
		// Here the margin (100dp) and item width (40dp) are converted to pixels.
		maxListWidth = BaseApplication.getInstance().getScreenWidth() - StringUtils.dipToPixels(context, 100);
		itemWidth = StringUtils.dipToPixels(context, 40);
	}

	public AutoWidthHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(attrs != null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoWidthHorizontalListView);
			// Attribute 1 is the right margin and 0 the item width; their defaults here, 100 and
			// 40, are used as raw pixels.
			maxListWidth = BaseApplication.getInstance().getScreenWidth() - a.getDimensionPixelOffset(1, 100);
			itemWidth = a.getDimensionPixelOffset(0, 40);
			a.recycle();
		}
	}

	public void setMinMaginRight(int offset){
		// offset is in pixels, while setItemSize takes dp.
		maxListWidth = BaseApplication.getInstance().getScreenWidth() - offset;
	}

	public void setItemSize(int size){
		itemWidth = StringUtils.dipToPixels(getContext(), size);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if(getAdapter() != null){
			int count = getAdapter().getCount();
			// For example 5 items × 120px = 600px fits on a 1080px screen with a 300px margin (max
			// 780px), while 10 items give 1200px and are capped to 780px. With no adapter the
			// width is 0.
			width = count * itemWidth;
		}
		if(width > maxListWidth){
			width = maxListWidth;
		}

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
