/*
 * Row of page indicators, one per page, drawn as plain images or as numbered text cells, with the
 * selected page using a different background. Attributes set both backgrounds, the spacing, number
 * mode and text size. setPageCount rebuilds the row and selects page 0, and setCurrentPager then
 * moves the selection. Indicators are kept in pageViews under their page index for that lookup.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.ValueParser;

public class PagerNumberView extends LinearLayout {

	/**
	 * Null until the first setPageCount, so setCurrentPager must not run before it.
	 */
	private SparseArray<View> pageViews;

	private int selectedRes = R.drawable.ic_pager_indicator_selected;
	private int unselectedRes = R.drawable.ic_pager_indicator_unselected;
	/**
	 * Held in dp and converted to pixels when the row is built.
	 */
	private int spacing = 2;
	private boolean showNumbers = false;
	private float textSize;

	public PagerNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public PagerNumberView(Context context) {
		super(context);
		readAttributes(context, null);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PagerNumberView, 0, 0);
			try {
				selectedRes = typeArray.getResourceId(0, selectedRes);
				unselectedRes = typeArray.getResourceId(1, unselectedRes);
				// The spacing is later run through dpToPx, so the pixel value from getDimension
				// is converted back to dp here.
				float density = context.getResources().getDisplayMetrics().density;
				spacing = Math.round(typeArray.getDimension(2, spacing * density) / density);
				showNumbers = typeArray.getBoolean(3, false);
				// The default of 12 is taken as pixels. Without attributes, textSize stays 0.
				textSize = typeArray.getDimension(4, 12);
			} finally {
				typeArray.recycle();
			}
		}
	}

	public void setPageCount(int pageCount) {
		if (pageViews == null) {
			pageViews = new SparseArray<View>();
		} else {
			pageViews.clear();
		}
		removeAllViews();
		setGravity(Gravity.CENTER);

		View pager;
		int space = ValueParser.dpToPx(spacing);
		// One page or none leaves the row empty and pageViews cleared.
		if (pageCount > 1) {
			for (int i = 0; i < pageCount; i++) {
				if (showNumbers) {
					pager = new TextView(getContext());
					TextView textView = (TextView) pager;
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(Color.WHITE);
					textView.setPadding(0, 0, 0, 0);
					textView.setBackgroundResource(unselectedRes);
				} else {
					pager = new ImageView(getContext());
					pager.setBackgroundResource(unselectedRes);
				}
				pageViews.put(i, pager);
				// Every indicator has weight 1, so they share the row's width equally.
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				params.weight = 1;
				// The margin goes on both sides, so neighbouring indicators are separated by twice
				// space.
				params.setMargins(space, 0, space, 0);
				addView(pager, params);
			}
			setCurrentPager(0);
		}
	}

	/**
	 * Shows only the selected page's number, 1-based, so pageNo 2 displays "3". A pageNo outside
	 * the range leaves every indicator unselected.
	 */
	public void setCurrentPager(int pageNo) {
		View view;
		for (int i = 0; i < pageViews.size(); i++) {
			view = pageViews.get(i);
			// Numbers are cleared first so only the selected cell keeps one.
			if (showNumbers && view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setText("");
			}

			if (i == pageNo) {
				if (showNumbers) {
					TextView textView = (TextView) view;
					textView.setBackgroundResource(selectedRes);
					textView.setText(String.valueOf(pageNo + 1));
				} else {
					((ImageView) view).setBackgroundResource(selectedRes);
				}
			} else {
				if (showNumbers) {
					view.setBackgroundResource(unselectedRes);
				} else {
					((ImageView) view).setBackgroundResource(unselectedRes);
				}
			}
		}

	}
}
