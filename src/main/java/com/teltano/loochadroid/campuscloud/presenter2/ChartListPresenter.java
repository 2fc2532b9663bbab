/*
 * Shows a ranking list for one numeric game type, read from the launching intent's "type" extra,
 * with a tab switch between two sources. Tab 1 reads and fetches through UserRankProcessor; any
 * other tab uses the GameRankDao processor. loadTab restarts ChartCursorLoader under the single
 * local_data id with the type and current tab. onCursorLoaded hands the cursor to the view and
 * records its row count, which loadData later sends when fetching tab 1. Changes to either
 * observed URI reload the current tab.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.GameRankDao;
import com.teltano.loochadroid.campuscloud.presenter.StatePresenter;
import com.teltano.loochadroid.campuscloud.view.CursorListView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.UserRankProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.PagedListPresenter;

import java.net.ConnectException;

public class ChartListPresenter extends PagedListPresenter<CursorListView> implements StatePresenter<CursorListView> {

	/**
	 * Current tab, starting at 1; onResult replaces it with the id the view reports, and getState
	 * exposes it.
	 */
	private int tabIndex = 1;
	/**
	 * Row count of the last loaded cursor, sent to fetchUserRankSum and reset to 0 on refresh mode
	 * "0".
	 */
	private int count = 0;
	private int type;

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		Bundle bundle = this.getContext().getIntent().getExtras();
		// The extra arrives as a string and must parse as an int, or Integer.parseInt throws.
		type = Integer.parseInt(bundle.getString("type"));
		this.loadTab(R.id.local_data);
		registerObserver(CampusUris.RANK_TYPE_QUERY);
		registerObserver(ExtendedContentUris.gameRankUri);
	}

	@Override
	protected void onUriChange(Uri uri) {
		super.onUriChange(uri);
		// Any observed URI change reloads the tab, whichever URI fired.
		this.loadTab(R.id.local_data);
	}

	private void loadTab(int tabId) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("tab_index", this.tabIndex);
		// Both tabs share the local_data loader id, so restarting replaces the previous query
		// instead of running two.
		this.restartLoader(tabId, bundle, new ChartCursorLoader( this.getContext(),this));
	}

	@Override
	public void onDestroy() {
		unregisterObservers();
		super.onDestroy();
	}

	@Override
	public void onResult(int id) {
		// Switching tabs reloads the local cursor and also triggers a network refresh for the new
		// tab.
		tabIndex = id;
		this.loadTab(R.id.local_data);
		this.refreshData();
	}

	@Override
	public int getState() {
		return tabIndex;
	}

	@Override
	public Object loadData() throws ConnectException,ResponseCodeException, ServerResponseException {
		Integer count = null;
		// Tab 1 passes the current row count to the fetch; other tabs pass the refresh mode to
		// countRank.
		if (tabIndex == 1) {
			if ("0".equals(getRefreshMode()))
				this.count = 0;
			count = UserRankProcessor.getInstance().fetchUserRankSum(this.getContext(), this.count, this.type);
		} else
			count = ProcessorRegistry.getProcessor(GameRankDao.class).countRank(String.valueOf(type), getRefreshMode());
		return count;
	}

	@Override
	public void onResponse(HttpResult<Object> response) {
		// The network toast appears for HTTP code -1 or for an Integer entity equal to -1.
		if (response.getHttpCode() == -1 || ((response.getEntity() instanceof Integer) && (Integer) response.getEntity() == -1))
			ToastHelper.showToast(this.getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
	}

	private void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		destroyLoader(loader.getId());
		// Stored so the next tab-1 fetch sends the number of rows already shown.
		count = cursor.getCount();
		this.getView().setData(cursor, true);
	}

	static class ChartCursorLoader extends AsyncPresenterLoader {

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverCursor(loader, (Cursor) data);
		}

		@Override
		public Object loadInBackground() {
			return queryCursor();
		}

		public ChartCursorLoader(Context context, ChartListPresenter presenter) {
			super(context, presenter);
		}
		public Cursor queryCursor() {
			Bundle bundle = getArgs();
			// Reads the tab and type captured by loadTab when the loader was restarted.
			int tabIndex = bundle.getInt("tab_index");
			int type = bundle.getInt("type");
			Cursor cursor = null;
			if (tabIndex == 1)
				cursor = UserRankProcessor.getInstance().queryRankList(this.getContext(), type);
			else
				cursor = ProcessorRegistry.getProcessor(GameRankDao.class).queryRank(String.valueOf(type));
			
			return cursor;
		}

		public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
			if (getPresenter() != null) {
				((ChartListPresenter) getPresenter()).onCursorLoaded(loader, cursor);
			}
		}
	}
}
