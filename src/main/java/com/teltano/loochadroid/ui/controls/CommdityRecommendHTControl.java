package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityHonoraryTitle;
import com.teltano.loochadroid.ui.adapter.HonoraryBuyAdapter;

/**
 * Recommends honorary titles to buy: the first rows of the honorary title list, one below the
 * other, at most limit titles. As in AbstractControl, onHide loads the titles, onShow releases
 * them and pause stops change notifications.
 */
public class CommdityRecommendHTControl extends AbstractAsyncLinearControl {

	/** Titles in one row of the adapter. */
	private static final int TITLES_PER_ROW = 3;

	private AdapterCommodityHonoraryTitle adapter;
	private int limit = Integer.MAX_VALUE;
	private boolean initialized;

	public CommdityRecommendHTControl(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CommdityRecommendHTControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void init(Context context) {
		inflateContent(context);
	}

	/** The rows are built from the adapter, so no layout is inflated. */
	@Override
	public void inflateContent(Context ctx) {
		getLoadContentAdapter();
		initialized = true;
	}

	@Override
	public int getInflateLayout() {
		return 0;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public AdapterCommodityHonoraryTitle getLoadContentAdapter() {
		if (adapter == null) {
			adapter = new AdapterCommodityHonoraryTitle(getContext());
		}
		return adapter;
	}

	public void setCacheCondition(CacheCondition condition) {
		getLoadContentAdapter().setCondition(condition);
	}

	public void setChangeHonoraryListener(HonoraryBuyAdapter.ResultCallback listener) {
		getLoadContentAdapter().setContentListener(listener);
	}

	@Override
	public int getAsyncQueryToken() {
		return 3462;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.HONORARY_TITLE_QUERY;
	}

	/** Normal titles (type 1), first page. */
	@Override
	public void clearSelectionArgs() {
		super.clearSelectionArgs();
		selectionArgs.add(String.valueOf(1));
		selectionArgs.add(String.valueOf(true));
	}

	@Override
	public void onQueryResult(Cursor cursor) {
		getLoadContentAdapter().changeCursor(cursor);
		showRows();
	}

	private void showRows() {
		removeAllViews();
		int rows = (int) Math.min(adapter.getCount(), (limit + (long) TITLES_PER_ROW - 1) / TITLES_PER_ROW);
		for (int i = 0; i < rows; i++) {
			View row = adapter.getView(i, null, this);
			addView(row);
		}
	}

	public void onHide() {
		if (!initialized) {
			inflateContent(getContext());
		}
		adapter.enableNotifications();
		loadFirstPage();
	}

	public void onShow() {
		removeAllViews();
		if (adapter != null) {
			adapter.changeCursor(null);
		}
	}

	public void pause() {
		if (adapter != null) {
			adapter.disableNotifications();
		}
	}
}
