/*
 * Base list control: it builds a ListView from the inflated layout, attaches the header, footer,
 * divider, empty view and cursor adapter, and feeds that adapter cursors from the inherited query
 * machinery. inflateContent runs on the first onHide and sets initialized. onShow detaches the
 * adapter, drops its cursor and clears the field, so the next onHide rebuilds it through
 * setupAdapter. Adapter change callbacks re-run startQuery, whose results arrive in onQueryResult
 * and reach the adapter through showCursor. Subclasses shape the list by overriding the hooks that
 * return null, zero or default values.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView.RecyclerListener;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.listener.RefreshListener;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;

/**
 * 内容显示基类控件，方便控件内容初始化
 */
public abstract class AbstractControl extends AbstractAsyncControl implements OnScrollListener,RefreshListener,CheckableCursorAdapter.ContentListener {

	/**
	 * Set at the end of inflateContent; onHide builds the views only while this is false.
	 */
	protected boolean initialized = false;
	protected boolean flagC = false;

	/**
	 * 加载内容adapter
	 */
	public CheckableCursorAdapter contentAdapter;

	/**
	 * Looked up by id and may be null when the layout lacks it, so every use checks it first.
	 */
	public TextView emptyTextView;
	public ListView listView;

	public AbstractControl(Context context) {
		super(context);
	}

	public AbstractControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 读取内容视图
	 */
	public void inflateContent(Context context) {
		super.inflateContent(context);
		emptyTextView = (TextView) findViewById(R.id.id_loocha_list_empty_text);
		listView = getListView();
		// Starts blank; startQuery later shows the placeholder text and showCursor the no-data
		// text.
		if (emptyTextView != null)
			emptyTextView.setText("");
		// The empty view is attached only when the hook allows it and one exists; getEmptyView
		// defaults to emptyTextView.
		if (showEmpty2() && getEmptyView() != null)
			listView.setEmptyView(getEmptyView());
		// A zero (transparent) cache colour hint stops the list painting a solid colour behind its
		// rows while scrolling.
		listView.setCacheColorHint(0);
		applyDivider();
		// setupAdapter replaces this listener when the adapter is itself an OnScrollListener, and
		// onScroll here then no longer runs.
		listView.setOnScrollListener(this);
		listView.setVerticalScrollBarEnabled(getVerticalScrollBarEnabled());
		// Headers and the footer are added before setupAdapter sets the adapter, as older ListView
		// versions require; the empty header goes first so it sits above headView.
		View emptyHeaderView = getEmptyHeaderView();
		if (emptyHeaderView != null) {
			listView.addHeaderView(emptyHeaderView);
		}
		View headView = getHeadView();
		if (headView != null) {
			listView.addHeaderView(headView);
		}
		View footView = getFootView();
		if (footView != null) {
			listView.addFooterView(footView);
		}
		setupAdapter();
		initialized = true;
	}

	protected void applyDivider() {
		listView.setDivider(getDividerDrawable());
        /*加载任务的分割线高度*/
		listView.setDividerHeight(getDividerHeight());
	}

	/**
	 * 覆盖以获取空View
	 */
	protected View getEmptyHeaderView() {
		return null;
	}

	/**
	 * 初始化数据适配器
	 */
	protected void setupAdapter() {
		// This may return null; the list then gets no adapter, and onHide retries this method once
		// getLoadContentAdapter returns one.
		contentAdapter = getLoadContentAdapter();
		if (contentAdapter != null) {
			contentAdapter.setContentListener(this);
			contentAdapter.setFragment(getFragment());
		}
		listView.setAdapter(contentAdapter);
		// An adapter that also listens for scrolls or view recycling takes over those roles from
		// this control.
		if (contentAdapter instanceof OnScrollListener) {
			listView.setOnScrollListener((OnScrollListener) contentAdapter);
		}
		if (contentAdapter instanceof RecyclerListener) {
			listView.setRecyclerListener((RecyclerListener) contentAdapter);
		}
	}

	protected int getDividerHeight() {
		return 0;
	}

	/**
	 * 覆盖以获取分割线
	 */
	protected Drawable getDividerDrawable() {
		return null;
	}

	/**
	 * 是否显示垂直滚动条
	 */
	protected boolean getVerticalScrollBarEnabled() {
		return true;
	}

	protected ListView getListView() {
		return (ListView) findViewById(getListViewId());
	}

	protected int getListViewId() {
		return R.id.id_loocha_base_list;
	}
	
	public int getInflateLayout() {
		return R.layout.layout_base_content_control;
	}

	public CheckableCursorAdapter getLoadContentAdapter() {
		return null;
	}

	public ArrayList<String> getSelectionArgs() {
		return selectionArgs;
	}

	@Override
	public void onHide() {
		// The first call builds everything; after onShow has cleared the adapter, only the adapter
		// is rebuilt.
		if (!initialized)
			inflateContent(getContext());
		else if (contentAdapter == null && getLoadContentAdapter() != null)
			setupAdapter();
		// Notifications are turned back on whether or not a request is running; the first page is
		// loaded again only when none is running.
		if (contentAdapter != null)
			contentAdapter.enableNotifications();
		if (!isRequesting()) {
			loadFirstPage();
		}
	}

	/**
	 * Change notifications stay off until the next onHide turns them back on.
	 */
	public void pause() {
		if (contentAdapter != null)
			contentAdapter.disableNotifications();
	}

	@Override
	public void onShow() {
		// The list lets go of the adapter before its cursor is dropped; clearing contentAdapter
		// makes the next onHide call setupAdapter again.
		if (listView != null) {
			listView.setAdapter(null);
			listView.setRecyclerListener(null);
		}
		if (contentAdapter != null) {
			contentAdapter.changeCursor(null);
			contentAdapter.onDataLoaded();
			contentAdapter = null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Every scroll callback becomes a load-more request when a listener is set.
		if (invalidateListener != null) {
			invalidateListener.onLoadMore();
		}
	}

	@Override
	public void onDataChanged() {
		AppLogger.debug("AsyncControl", "on content changed action be called.");
		// Marks the re-query as change-driven, so onQueryResult calls resetRequestState(0, false)
		// once the cursor arrives.
		requestPending = true;
		startQuery();
	}

	@Override
	public void onDataReset() {
		AppLogger.debug("AsyncControl", "on content Invalidated action be called.");
		startQuery();
	}

	public void showCursor(final Cursor cursor) {
		// The no-data text is set only after a query has found data. A null cursor is ignored
		// rather than clearing the adapter.
		if (emptyTextView != null && dataLoaded)
			emptyTextView.setText(getEmptyString());
		if (contentAdapter != null) {
			if (cursor != null) {
				if (CampusHelper.isMainThread()) {
					contentAdapter.changeCursor(cursor);
				} else {
					// Off the main thread the swap is posted to the view, and the runnable checks
					// contentAdapter again because onShow may clear it first.
					post(new Runnable() {
						@Override
						public void run() {
							if (contentAdapter != null)
								contentAdapter.changeCursor(cursor);
						}
					});
				}
			}
		}
	}

	@Override
	protected void startQuery() {
		// The adapter is flagged with setForceNonEmpty(true) while the query runs; onQueryResult
		// clears the flag.
		if (contentAdapter != null)
			contentAdapter.setForceNonEmpty(true);
		if (emptyTextView != null)
			emptyTextView.setText(R.string.str_empty);
		super.startQuery();
	}

	@Override
	public void onQueryResult(Cursor cursor) {
		AppLogger.debug("AsyncControl", "onQueryComplete.");

		if (cursor != null) {
			// dataLoaded needs more rows than selectedIndex: with selectedIndex 0 one row is
			// enough, with 2 at least three are needed.
			if (cursor.getCount() > selectedIndex) {
				dataLoaded = true;
			}
		}
		if (contentAdapter != null)
			contentAdapter.setForceNonEmpty(false);
		showCursor(cursor);
		if (requestPending) {
			requestPending = false;
			resetRequestState(0, false);
		}

		// On the first result the first page is loaded unless the control is refreshable,
		// simAvailable is false and data is already present. For example, refreshable, no SIM and
		// three cached rows skip the load. Later results only hide the loading indicator.
		if (firstRequest) {
			if (!isRefreshable()) {
				loadFirstPage();
			} else {
				if (LoochaSettings.simAvailable) {
					loadFirstPage();
				} else {
					if (!dataLoaded) {
						loadFirstPage();
					}
				}
			}
			firstRequest = false;
		} else {
			hideLoading7();
		}
	}
	
	/**
	 * 覆盖以获取footer
	 */
	public View getFootView() {
		return null;
	}

	/**
	 * 覆盖以获取head
	 */
	public View getHeadView() {
		return null;
	}

	/**
	 * 是否为列表设置空视图
	 */
	protected boolean showEmpty2() {
		return true;
	}

	/**
	 * 当列表内容为空时,显示的字符文本
	 */
	protected int getEmptyString() {
		return R.string.str_loocha_load_no_data;
	}

	protected View getEmptyView() {
		return emptyTextView;
	}

	@Override
	public void setFragmentRef(Fragment fragment) {
		super.setFragmentRef(fragment);
		if (contentAdapter != null)
			contentAdapter.setFragment(getFragment());
	}

	public ListView getListContents() {
		return listView;
	}

	@Override
	public void onRefresh() {
		// Jumps back to the top on refresh; an empty list is left alone.
		if(listView != null && listView.getCount() > 0){
			listView.setSelection(0);
		}
	}

}
