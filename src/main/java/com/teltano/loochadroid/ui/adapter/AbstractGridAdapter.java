/*
 * Lays several cursor items side by side as one horizontal list row, using
 * notifySelectionChanged() as the number of columns. getCount turns the item count into a row
 * count. newView builds a LinearLayout of that many item views and stores their holders under
 * ROW_TAG_KEY. bindView walks the cursor to each column's item and lets the subclass bind it.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teltano.loochadroid.campuscloud.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGridAdapter<T extends AbstractGridAdapter.ItemHolder> extends CheckableCursorAdapter {
	/**
	 * Tag key under which newView stores a row's holder list and bindView reads it back.
	 */
	private static int ROW_TAG_KEY = -11;
	protected int itemSpacing;

	public AbstractGridAdapter(Context context, int itemLayoutId) {
		super(context, itemLayoutId);
		initSpacing(context);
	}

	private void initSpacing(Context context) {
		itemSpacing = getListPadding() / 2;
	}

	public int getListPadding() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.list_padding);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		if (count > 0) {
				// Rounds up: 7 items in 3 columns give (7-1)/3+1 = 3 rows, and an empty cursor
				// stays at 0.
				count = (count - 1) / notifySelectionChanged() + 1;
		}
		return count;
	}

	public int getExtraPadding() {
		return 0;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int padding = itemSpacing + getExtraPadding();
		LinearLayout rowView = new LinearLayout(context);
		rowView.setOrientation(LinearLayout.HORIZONTAL);
		rowView.setPadding(padding, itemSpacing, padding, itemSpacing);
		rowView.setClickable(true);
		// Zero width with weight 1 makes the columns share the row width equally.
		LinearLayout.LayoutParams columnParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		// With list_padding at 16px, itemSpacing is 8, so a row edge gets 8 padding plus an 8
		// margin and neighbours sit 8+8 apart; when getExtraPadding is 0, edges and gaps all equal
		// the list padding.
		columnParam.leftMargin = itemSpacing;
		columnParam.rightMargin = itemSpacing;

		List<ItemHolder> holders = new ArrayList<ItemHolder>();
		for (int i = 0; i < notifySelectionChanged(); i++) {
			View itemView = super.newView(context, cursor, parent);
			T holder = createItemHolder(context, cursor, itemView);
			if (holder != null) {
				holder.itemView = itemView;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(columnParam);
				param.weight = 1;
				rowView.addView(holder.itemView, param);
			}
			// Null holders are still added, so list index i stays column i.
			holders.add(holder);
		}
		rowView.setTag(ROW_TAG_KEY, holders);
		return rowView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The cursor arrives at the row index, so row 2 with 3 columns covers items 6, 7 and 8.
		int columnPos = cursor.getPosition() * notifySelectionChanged();
		@SuppressWarnings("unchecked") List<ItemHolder> holders = (List<ItemHolder>) view.getTag(ROW_TAG_KEY);
		for (int i = 0; i < holders.size(); i++) {
			@SuppressWarnings("unchecked") T holder = (T) holders.get(i);
			if (cursor.moveToPosition(columnPos + i)) {
				holder.itemView.setVisibility(View.VISIBLE);
				bindItemHolder(holder, context, cursor);
			} else {
				// A cell past the last item is hidden but keeps its width, so a short last row
				// stays aligned.
				holder.itemView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public abstract int notifySelectionChanged();

	public abstract T createItemHolder(Context context, Cursor cursor, View itemView);

	public abstract void bindItemHolder(T holder, Context context, Cursor cursor);

	public static class ItemHolder {
		public View itemView;
	}
}
