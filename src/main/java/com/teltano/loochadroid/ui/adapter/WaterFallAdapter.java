/*
 * Base adapter for a WaterFallGridView. It keeps an inflater and the application context, and
 * hands getView to the subclass's createItemView. It also holds per-item rectangles, per-column
 * top offsets and a column count for the layout. clearItems drops the grid reference and both
 * stores.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class WaterFallAdapter extends BaseAdapter {

	private Context appContext;
	private LayoutInflater inflater;
	protected WaterFallGridView gridView;
	protected List<Rect> itemRects = new ArrayList<Rect>();

	public WaterFallAdapter(Context context,WaterFallGridView gridView) {
		this.gridView = gridView;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.appContext = context.getApplicationContext();
	}

	public abstract int getColumnSpan(int col);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(inflater, position, convertView, parent);
	}

	public List<Rect> getItemRects() {
		return this.itemRects;
	}

	public void addItemRect(int position, Rect rect) {
		// Inserts and shifts later rects back; position must lie between 0 and the current size.
		itemRects.add(position, rect);
	}

	protected WaterFallGridView getGridView() {
		return this.gridView;
	}

	protected abstract View createItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent);

	public interface ScrollListener {
		void onScrollStart();

		void onScrollEnd();

		void onItemRect(Rect rect);
	}

	public void clearItems() {
		// getGridView returns null afterwards, and the column count is kept.
		this.gridView = null;
		this.itemRects.clear();
		this.columnTops.clear();
	}

	protected SparseArray<Integer> columnTops = new SparseArray<Integer>();
	/**
	 * One column until setColumnCount is called.
	 */
	protected int columnCount = 1;

	public void setColumnCount(int count) {
		this.columnCount = count;
	}
}
