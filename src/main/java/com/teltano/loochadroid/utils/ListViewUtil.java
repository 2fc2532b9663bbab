/*
 * Computes a height for a ListView from its adapter, writes it into the view's layout params and
 * returns that height.
 */
package com.teltano.loochadroid.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
	public static int getListViewHeight(ListView listViewParam) {
		return measureListViewHeight(listViewParam, 0);
	}
	// Estimates the height from the first item's height, capped at 400dp.
	public static int measureListViewHeight(ListView listViewParam, int maxHeightPx) {
		ListAdapter mAdapter = listViewParam.getAdapter();
		if (mAdapter == null)
            return 0;
        int itemHeight = 0;
        int adapterCount = mAdapter.getCount();
        if (adapterCount > 0) {
            View listItem = mAdapter.getView(0, null, listViewParam);
            listItem.measure(0, 0);
            itemHeight = listItem.getMeasuredHeight();
        }
        int totalHeight = itemHeight * mAdapter.getCount();
        // Every row is taken to be as tall as row 0 measured unconstrained, and maxHeightPx is
        // added to the sum. For example, 5 rows of 100px with 2px dividers and maxHeightPx 0 give
        // 500 + 8 = 508px. With no rows, the result is maxHeightPx minus one divider height.
        totalHeight = totalHeight + (listViewParam.getDividerHeight() * (mAdapter.getCount() - 1)) + maxHeightPx;
        int maxListViewHeightPx = StringUtils.dipToPixels(listViewParam.getContext(),400);
        if(maxListViewHeightPx < totalHeight)
        	totalHeight = maxListViewHeightPx;

        ViewGroup.LayoutParams params = listViewParam.getLayoutParams();
        params.height = totalHeight;
        listViewParam.setLayoutParams(params);
        
        return params.height;
	}
	
}
