/*
 * Pull-to-refresh list of participants for one activity, with a search header and a right-hand
 * index side bar. inflateContent adds the side bar before the base layout is inflated and then
 * constrains the list to its left. onSearch stores the keyword and reruns the query, whose
 * selection arguments are the activity id and the keyword. Automatic loading is off, and refresh
 * is pulled only from the top.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterSpecialParticipants;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.controls.panel.SearchPanelListener;
import com.teltano.loochadroid.ui.widget.SideBar;

public class SpecialParticipantsControl extends AbstractControlPullToRefresh implements SearchPanelListener{

	/**
	 * Second selection argument, replaced on each search.
	 */
	private String searchKeyword = "";
	private AdapterSpecialParticipants adapter;
	private String activityId;
	protected AutoSearchWithAdd searchHeader;
	private SideBar sideBar;

	public SpecialParticipantsControl(Context context) {
		super(context);
	}

	public SpecialParticipantsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setActivityId(String activityId){
		this.activityId = activityId;
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	@Override
	public void inflateContent(Context context) {
		// The side bar gets id 1 so the list can be placed LEFT_OF it below.
		sideBar = new SideBar(getContext());
		sideBar.setId(1);
		// Fixed 45-pixel-wide column that spans the full height at the right edge.
		android.widget.RelativeLayout.LayoutParams side = new RelativeLayout.LayoutParams(45,
			android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		side.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(sideBar, side);
		super.inflateContent(context);
		// Links the index to the list view and to the adapter field as they stand after the base
		// inflation.
		sideBar.setListAndIndexer(getListView(), adapter);

		getListView().setVerticalScrollBarEnabled(false);
		getListView().setScrollbarFadingEnabled(false);
		getListView().setHeaderDividersEnabled(false);

		// Layout params can be absent, in which case the list is not moved to the left of the side
		// bar.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)pullToRefreshList.getLayoutParams();
		if(layoutParams != null){
			layoutParams.addRule(RelativeLayout.LEFT_OF,1);
		}

		int temp = getContext().getResources().getDimensionPixelSize(R.dimen.theme_dimen_page_margin);
		// Applies the page margin on the left and top only, so the right side stays flush against
		// the side bar.
		getListView().setPadding(temp, temp,0,0);
	}

	@Override
	public View getHeadView() {
		// Built once and reused; the add button is hidden so the header serves only for search.
		if (searchHeader == null) {
			searchHeader = new AutoSearchWithAdd(getContext());
			searchHeader.setSearchPanelListener(this);
			searchHeader.setSearchHint(com.teltano.loochadroid.campuscloud.R.string.hint_search_contact_list);
			searchHeader.setAddVisibility(View.GONE);
		}
		return searchHeader;
	}

	public void updateLoadState(boolean isAdmin,boolean isClosed){
		// Ignored until the adapter exists.
		if(adapter!=null){
			adapter.setVoteFlags(isAdmin,isClosed);
		}
	}
	
	@Override
	public CheckableCursorAdapter getLoadContentAdapter() {
		if(adapter==null){
			adapter = new AdapterSpecialParticipants(getContext());
		}
		return adapter;
	}
	
	@Override
	protected int getAsyncUpdateToken() {
		return 3453;
	}
	
	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.SPECIAL_PARTICIPANTS_UPDATE;
	}

	@Override
	public int getAsyncQueryToken() {
		return 3452;
	}
	
	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.SPECIAL_PARTICIPANTS_QUERY;
	}
	
	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		selectionArgs.add(activityId);
		selectionArgs.add(searchKeyword);
	}
	
	@Override
	protected int getDividerHeight() {
		return 2;
	}

	@Override
	protected Drawable getDividerDrawable() {
		return getContext().getResources().getDrawable(R.drawable.sc_space_message_divider);
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}

	@Override
	protected int getEmptyString() {
		return com.teltano.loochadroid.campuscloud.R.string.empty;
	}

	public void setActivityGroupId(String id){
		// Sets the adapter's owner id; ignored until the adapter exists.
		if(adapter!=null){
			adapter.setOwnerId(id);
		}
	}

	@Override
	public void onSearch(String str) {
		// Each search overwrites the previous keyword and runs the base query again with the new
		// one.
		searchKeyword = str;
		startQuery();
	}
}
