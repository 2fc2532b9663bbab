/*
 * Shows a single-tab list of conversations that is filled from cursors. getPullToRefreshBase wires
 * up the list view, the adapter, the settings listener and the presenter. expand() starts the
 * presenter, and setData, the CursorLoadView callback, swaps each new cursor into the adapter.
 * Pull-to-refresh is switched off, and the tab callbacks are empty or return fixed values because
 * there is only one tab. The started flag is the only state that expand and isExpanded share.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.campuscloud.appui.view.animation.BackgroundHost;
import com.teltano.loochadroid.campuscloud.appui.view.animation.Expandable;
import com.teltano.loochadroid.campuscloud.presenter.SimplePresenter;
import com.teltano.loochadroid.campuscloud.view.CursorLoadView;
import com.teltano.loochadroid.campuscloud.view.TabView;
import com.teltano.loochadroid.ui.adapter.AdapterConversations;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.view.TitleMenu;

public class ConversationsControl extends PullToRefreshLayout<SimplePresenter<CursorLoadView>, ListView> implements BackgroundHost, Expandable, CursorLoadView, TabView, LoochaSettings.SettingsListener {
	private PullToRefreshListView listView;
	private AdapterConversations adapter;
	private String[] tabTitles;

	public ConversationsControl(Context context) {
		super(context);
		// Nothing loads from the constructors; loading begins only when expand() starts the
		// presenter.
	}

	public ConversationsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onHide() {
		super.onHide();
		startStatistic();
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// DISABLED stops the wrapper from reacting to pull gestures, so the list only scrolls.
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	protected PullToRefreshBase<ListView> getPullToRefreshBase() {
		// Besides returning the list, this creates the adapter, registers the settings listener
		// and installs the presenter, so listView and adapter stay null until it has run.
		listView = (PullToRefreshListView) findViewById(R.id.id_loocha_base_list);
		adapter = new AdapterConversations(getContext());
		LoochaSettings.addListener(this);
		// Zero-height header view placed above the list items
		View header = new View(getContext());
		// -2 is WRAP_CONTENT for the width, and the height is 0, so the header takes up no space.
		header.setLayoutParams(new AbsListView.LayoutParams(new RelativeLayout.LayoutParams(-2, 0)));
		(listView.getRefreshableView()).addHeaderView(header);
		listView.setAdapter(adapter);
		(listView.getRefreshableView()).setDividerHeight(0);
		(listView.getRefreshableView()).setSelector(com.teltano.loochashareutil.R.drawable.transparent);
		// expand() calls getPresenter().onStart(), so the presenter has to be set here first.
		this.setPresenter(new com.teltano.loochadroid.campuscloud.presenter2.TopUpListPresenter());
		return listView;
	}

	@Override
	protected int getLayoutResouceId() {
		return R.layout.layout_conversation;
	}

	@Override
	public void pause() {
		stopStatistic();
		super.pause();
	}

	@Override
	public void onShow() {
		// Releases and closes the adapter's current cursor before showing; the listener is removed
		// on every show.
		if (adapter != null && adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
			adapter.changeCursor(null);
		}
		LoochaSettings.removeListener(this);
		super.onShow();
	}

	public void onTabHide() {

	}

	public boolean onTabClick(int index) {
		return false;
	}

	public void onTabSelected(int index) {

	}

	public void onTabUnselected(int index) {

	}

	@Override
	public void resetTabs() {

	}

	@Override
	public CharSequence[] getTabTitles() {
		// The array is built on the first call and cached, and it always holds exactly one title
		// from a string resource.
		if (tabTitles == null) {
			tabTitles = new String[]{BaseApplication.getInstance().getString(R.string.str_campus_waterfall_item_pms_label)};
		}
		return tabTitles;
	}

	public void onTabShow() {

	}

	@Override
	public void setOnPageScrollChangeListener(InfiniteTabSwitchView.PageScrollListener pageScrollListener) {

	}

	/**
	 * Only expand() sets this and nothing in this class clears it, so isExpanded stays true after
	 * the first expand.
	 */
	private boolean started = false;

	@Override
	public void expand() {
		this.getPresenter().onStart();
		started = true;
	}

	@Override
	public boolean isExpanded() {
		return started;
	}

	@Override
	public void setBackground(int resId) {
		listView.setBackgroundColor(resId);
	}

	@Override
	public void setData(Cursor cursor, boolean isClosable) {
		// isClosable is ignored, and every cursor goes straight to the adapter until onShow
		// replaces it with null.
		adapter.changeCursor(cursor);
	}

	@Override
	public SparseArray<int[]> getNoticeTypeMap() {
		SparseArray<int[]> noticeTypeMap = new SparseArray<int[]>();
		// Only tab position 0 is mapped, to a notice-type array holding the single value 14.
		noticeTypeMap.put(0, new int[]{14});
		return noticeTypeMap;
	}

	public int getTabNoticeCount(int position) {
		// Always zero, so the single tab never reports a notice count.
		return 0;
	}

	@Override
	public TitleType getTitleType() {
		return TitleType.TITLE;
	}

	@Override
	public void setTitleMenu(TitleMenu titleMenu) {

	}

	// A single tab: there is no count, page or switch animation to change.
	@Override
	public boolean setCount(int count) {
		return false;
	}

	@Override
	public void setCurrentTab(int index) {

	}

	@Override
	public void setCurrentPage(int index) {

	}

	@Override
	public int getTabPosition(int page) {
		return 0;
	}

	@Override
	public void animateForward() {

	}

	@Override
	public void beginLeftSwitch() {

	}
}
