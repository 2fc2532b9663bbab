/*
 * Shows a pull-to-refresh list of groups near the device location, with an optional header pager
 * of "hot" groups read from a local cache. Nothing loads until onLocationReceived stores latitude
 * and longitude; until then loadPage and refreshNearby return early, and a loading overlay from a
 * ViewStub covers the list. Update results arrive as Groups and are merged page by page into the
 * stored groups, which are copied into an ArrayAdapter. Its rows gather consecutive groups that
 * share a location tag under one area header showing distance and count. The hot pager reloads
 * from the cache on each resume and whenever the group search URI changes, and its arrow buttons
 * are enabled by page position.
 */
package com.teltano.loochadroid.ui.controls;

import com.teltano.loochadroid.utils.StringUtil;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.drawable.LoadingDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.provider.CampusDataProvider;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupCreate;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.provider.processor.GroupCacheProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterGroupHot;
import com.teltano.loochadroid.ui.adapter.AdapterGroups;
import com.teltano.loochadroid.ui.adapter.AdapterNewGroup;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.location.LocationInfo;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class NewGroupNearbyControl extends AbstractControlPullToRefresh{
	/**
	 * Read once from application resources when the class loads. It is the top margin of each
	 * row's area header, except for the first row.
	 */
	private static int titleHeaderMargin = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.title_header_margin);
	private Groups groups;
	protected ArrayAdapter<Group> nearbyAdapter;
	/**
	 * Sent as the last selection argument. It stays 0 until setLimit is called.
	 */
	private int limit;
	private ViewPager hotPager;
	private View hotLeftButton;
	private View hotRightButton;
	private AdapterGroupHot hotAdapter;
	private String latitude;
	private String longitude;
	/**
	 * getHeadView builds the hot header only when this is true, so enableHotHeader must be called
	 * before the header is requested.
	 */
	private boolean hotHeaderEnabled = false;
	/**
	 * Set after the first resume, so later resumes skip the base onResume but still re-register
	 * the observer and reload hot groups.
	 */
	private boolean hasLoaded = false;
	public NewGroupNearbyControl(Context context) {
		super(context);
	}

	public NewGroupNearbyControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		// Right after inflating, the overlay shows a spinner and the wait-for-location message.
		showLoadingState(0, getContext().getString(R.string.wait_for_location));
	}
	public void enableHotHeader(){
		hotHeaderEnabled = true;
	}

	public void setLimit(int limit){
		this.limit = limit;
	}

	@Override
	protected boolean isModeUpdatable() {
		return false;
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	@Override
	protected void setupAdapter() {
		if(nearbyAdapter == null){
			// Created once and reused on later setups.
			nearbyAdapter = new AdapterGroupNearby(getContext());
		}
		pullToRefreshList.setAdapter(nearbyAdapter);
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 2332;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusDataProvider.NEARBY_GROUPS_UPDATE_URI;
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_new_group_nearby_empty_view;
	}
	View loadingView;
	TextView loadingText;
	/**
	 * Type 0 shows a spinner and the message, type 1 shows the message only, and type 3 hides the
	 * overlay and shows the list. Any other type only inflates the overlay on first use. The
	 * overlay is clickable, so touches do not reach the views beneath it.
	 */
	public void showLoadingState(int type, String message){
		if(loadingView == null){
			loadingView = ((ViewStub)findViewById(com.teltano.loochashareutil.R.id.id_data_loading_stub)).inflate();
			loadingView.setClickable(true);
			loadingText = (TextView)loadingView.findViewById(com.teltano.loochashareutil.R.id.id_loading_text);
		}
		if(type == 0){
			loadingView.setVisibility(View.VISIBLE);
			loadingText.setText(message);
			// Each type 0 call builds and starts a fresh loading drawable.
			LoadingDrawable drawable = new LoadingDrawable(getResources(), com.teltano.loochashareutil.R.drawable.ic_loading_circle_arrow);
			loadingText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			drawable.start();
			getListView().setVisibility(View.GONE);
		}else if(type == 1){
			loadingView.setVisibility(View.VISIBLE);
			loadingText.setText(message);
			loadingText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			getListView().setVisibility(View.GONE);
		}else if(type == 3){
			loadingView.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		// Page index "0", no stored groups, or an empty "after" cursor all restart from "0";
		// otherwise paging continues from the server cursor.
		selectionArgs.add(("0".equals(pageIndex) || groups == null || StringUtils.isBlank(groups.getAfter())) ? ("0") : (groups.getAfter()));
		// The order is paging cursor, "0", latitude, longitude, null, limit. For example,
		// pageIndex "1", stored after "abc" and limit 20 give ["abc", "0", lat, lon, null, "20"].
		selectionArgs.add(String.valueOf(0));
		selectionArgs.add(latitude);
		selectionArgs.add(longitude);
		selectionArgs.add(null);
		selectionArgs.add(String.valueOf(limit));
	}

	@Override
	public View getHeadView() {
		View view = null;
		if(hotHeaderEnabled){
			// These fields exist only once this header has been built. The arrow and create
			// buttons are wired to this control's onClick.
			view = LayoutInflater.from(getContext()).inflate(R.layout.layout_group_hot_recommend, null);
			hotPager = (ViewPager)view.findViewById(R.id.id_group_hot_view);
			hotLeftButton = view.findViewById(R.id.id_group_hot_left);
			hotRightButton = view.findViewById(R.id.id_group_hot_right);
			hotAdapter = new AdapterGroupHot(getContext());
			hotPager.setAdapter(hotAdapter);
			hotPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int position) {
					// The int received here is the scroll state. Buttons are updated once it
					// reaches 0 (ViewPager's idle state), not on every scroll frame.
					if(position == 0){
						updateHotButtons();
					}
				}
				@Override
				public void onPageSelected(int state) {

				}
			});
			hotLeftButton.setOnClickListener(this);
			hotRightButton.setOnClickListener(this);
			view.findViewById(R.id.id_nearby_create_group).setOnClickListener(this);
			// Refreshes the group cache that LoadHotGroupsTask reads, as soon as the header
			// exists.
			new RefreshNearbyGroupsTask().execute(2);
		}
		return view;

	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.id_group_hot_left){
			int index = hotPager.getCurrentItem();
			// Index checks keep the arrows from moving the pager past either end.
			if(index > 0){
				hotPager.setCurrentItem(index - 1);
			}
		}else if(view.getId() == R.id.id_group_hot_right){
			int index = hotPager.getCurrentItem();
			if(index < hotAdapter.getCount() - 1){
				hotPager.setCurrentItem(index + 1);
			}
		}else if(view.getId() == R.id.id_nearby_create_group){
			if(!AppHelper.isMobileBound()){
				ToastHelper.showToast(getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT);
				AppHelper.startBindActivity();
			}else {
				Intent intent = new Intent(getContext(), ActNewGroupCreate.class);
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
		}else {
			// Any other click is passed to the base control.
			super.onClick(view);
		}
	}

	@Override
	protected void onUpdateResult(Object data) {
		super.onUpdateResult(data);
		// On page "0", the stored list and the adapter are emptied first, so a refresh replaces
		// the results instead of appending to them. This clearing runs even when data is not a
		// Groups.
		if("0".equals(pageIndex) && groups != null && groups.getList() != null){
			groups.getList().clear();
			nearbyAdapter.clear();
		}
		if(data instanceof Groups){
			AppLogger.debug("NewGroupNearbyControl", "onUpdateResult");
			// The true flag for page "0" tells mergeCollections that this page starts a new result
			// set.
			groups = mergeCollections(groups, (Groups)data, "0".equals(pageIndex));
			fillAdapter(groups, nearbyAdapter);
			// The first result hides the location overlay and shows the list.
			showLoadingState(3, "");
		}
	}
	public void updateHotButtons(){
		int pageCount = hotAdapter.getCount();
		int index = hotPager.getCurrentItem();
		// For 3 pages at index 2, --pageCount lowers the local count to 2, which matches the
		// index, so only the left button is enabled. The decrement changes only the local
		// variable.
		if(pageCount <= 1){
			hotLeftButton.setEnabled(false);
			hotRightButton.setEnabled(false);
		}else if(index == 0){
			hotLeftButton.setEnabled(false);
			hotRightButton.setEnabled(true);
		}else if(index == --pageCount){
			hotLeftButton.setEnabled(true);
			hotRightButton.setEnabled(false);
		}else {
			hotLeftButton.setEnabled(true);
			hotRightButton.setEnabled(true);
		}
	}
	public void setHotGroups(List<Group> groups){
		// Ignored when the hot header was never built, as happens with LoadHotGroupsTask results
		// when the header is disabled.
		if(hotAdapter != null){
			hotAdapter.setGroups(groups);
			updateHotButtons();
		}
	}
	@Override
	protected PullToRefreshBase.Mode getMode() {
		// Refresh can be pulled from both the top and the bottom of the list.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	public void loadPage(String pageIndex) {
		// Without coordinates, loading does nothing. The first real load comes through
		// onLocationReceived.
		if(TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)){
			return;
		}
		super.loadPage(pageIndex);
	}

	@Override
	public void onResume() {
		if(!hasLoaded) {
			super.onResume();
		}
		hasLoaded = true;
		// Registered on every resume and unregistered on every pause, so the observer is active
		// only while the control is resumed.
		getContext().getContentResolver().registerContentObserver(
				ProviderUris.NEW_GROUP_SEARCH_URI, true,
				hotGroupsObserver);
		// Hot groups are reloaded on every resume, even when the header is off. setHotGroups then
		// ignores the result.
		new LoadHotGroupsTask().execute(1);
	}

	@Override
	public void onPause() {
		getContext().getContentResolver().unregisterContentObserver(hotGroupsObserver);
		super.onPause();
	}

	public void refreshNearby(){
		AppLogger.debug("refreshControl", "refreshControl mLat:",latitude,",mLon:",longitude);
		if(TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)){
			return;
		}
		// Reloads the list from page "0", then refreshes the cached groups that the hot pager
		// reads.
		loadPage("0");
		new RefreshNearbyGroupsTask().execute(2);
	}

	public void onLocationReceived(LocationInfo locationInfo){
		AppLogger.debug("NewGroupNearbyControl", "onReceiveLocation");
		if(locationInfo != null){
			latitude = String.valueOf(locationInfo.latitude);
			longitude = String.valueOf(locationInfo.longitude);
			AppLogger.debug("NewGroupNearbyControl", "onReceiveLocation", latitude);
			// Before reloading with the new coordinates, the in-progress flag is cleared and any
			// running update task is cancelled.
			requestingData = false;
			if(updateTask != null){
				updateTask.cancel(true);
			}
			refreshNearby();
		}
	}

	/**
	 * Static and takes no arguments. It fills the group cache through GroupCacheProcessor, and
	 * nothing is returned to the UI.
	 */
	private static class RefreshNearbyGroupsTask extends BaseAsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... url) {
			GroupCacheProcessor.getInstance().loadGroups(BaseApplication.getInstance(), "0", "", "0", "", String.valueOf(true), String.valueOf(Group.LEAGUE_VERIFY_GROUP));
			return null;
		}
	}
	private class LoadHotGroupsTask extends BaseAsyncTask<String, Void, List<Group>> {

		@Override
		protected List<Group> doInBackground(String... url) {
			// Reads cached groups filtered by the league-verify value. Each row is converted with
			// AdapterGroups.groupFromCursor.
			Cursor cursor = GroupCacheProcessor.getInstance().queryGroupsByVerify(BaseApplication.getInstance(), "", String.valueOf(Group.LEAGUE_VERIFY_GROUP), false);
			List<Group> result = new ArrayList<Group>();
			try {
				cursor.moveToFirst();
				do {
					result.add(AdapterGroups.groupFromCursor(cursor));
				} while (cursor.moveToNext());
			}catch (Exception e){
				e.printStackTrace();
				return null;
			}
			finally {
				// The cursor is closed on every path, including the early null return.
				if (null != cursor) {
					cursor.close();
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(List<Group> groups) {
			super.onPostExecute(groups);
			if(groups != null){
				setHotGroups(groups);
			}
		}
	}
	/**
	 * Each change under the group search URI starts a new hot-groups load on the observer's
	 * Handler thread.
	 */
	private ContentObserver hotGroupsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			AppLogger.debug(getClass().getSimpleName(), "mHotGroupsObserver onChange");
			new LoadHotGroupsTask().execute(1);
		}
	};
	static class AdapterGroupNearby extends ArrayAdapter<Group> implements View.OnClickListener{
		public AdapterGroupNearby(Context context) {
			// The base getView fills the name text view through the item's toString. The later
			// setText with group.name overwrites it.
			super(context, R.layout.layout_my_group_content_item, R.id.id_group_name);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// The view holder is cached in the row tag and the click listener is set only once, so
			// recycled rows skip the view lookups.
			GroupViewHolder holder = (GroupViewHolder)view.getTag();
			if(holder == null){
				holder = new GroupViewHolder();
				holder.avatarView = (UserAvatarView)view.findViewById(R.id.id_new_group_my_group_logo);
				holder.nameView = (TextView)view.findViewById(R.id.id_group_name);
				holder.memberCountView = (TextView)view.findViewById(R.id.id_member_count);
				holder.descView = (TextView)view.findViewById(R.id.id_group_desc);
				holder.nearbyArea = view.findViewById(R.id.id_group_nearby_area);
				holder.addressView = (TextView)view.findViewById(R.id.id_group_address);
				holder.distanceView = (TextView)view.findViewById(R.id.id_group_distance);
				holder.countView = (TextView) view.findViewById(R.id.group_count);
				holder.dividerView = view.findViewById(R.id.id_divider);
				holder.introductionView = view.findViewById(R.id.id_group_introduction);
				view.setOnClickListener(this);
				view.setTag(holder);
			}
			Group group = getItem(position);
			// Rows whose group has no loc keep whatever area-header visibility their recycled view
			// last had.
			if(group.loc != null) {
				String groupLocTag = null;
				if (group.loc != null && group.loc.loc_tag != null) groupLocTag = group.loc.loc_tag;
				String previousLocTag = null;
				if (position != 0) {
					Group previousGroup = getItem(position - 1);
					if (previousGroup.loc != null && previousGroup.loc.loc_tag != null)
						previousLocTag = previousGroup.loc.loc_tag;
				}
				String nextLocTag = null;
				if (position != getCount() - 1) {
					Group nextGroup = getItem(position + 1);
					if (nextGroup.loc != null && nextGroup.loc.loc_tag != null)
						nextLocTag = nextGroup.loc.loc_tag;
				}
				// Consecutive groups with the same tag share one area header, shown only on the
				// first of them. A row whose tag differs from the previous row, or where either
				// tag is null, gets its own header.
				if (previousLocTag != null && previousLocTag.equals(groupLocTag)) {
					holder.nearbyArea.setVisibility(View.GONE);
				} else {
					holder.nearbyArea.setVisibility(View.VISIBLE);
					holder.addressView.setText(group.loc.loc_tag);
					// The distance is divided by 1000 with integer division, so "2600" shows
					// "2km". Values under 500 use the within-500 string, and values from 500 to
					// 999 use the within-1km string.
					long distance = ValueParser.parseLong(group.loc.distance);
					String distanceStr = String.valueOf((distance / 1000)) + "km";
					if (distance < 500) {
						distanceStr = getContext().getString(R.string.distance_in_500);
					} else if (distance < 1000) {
						distanceStr = getContext().getString(R.string.distance_in_1km);
					}
					holder.distanceView.setText(distanceStr);

					if (null != holder.countView) {
						// Count the following groups that share this location tag
						int i = 1;
						// Counts this row plus the following rows with an equal tag. Tags A, A, A,
						// B at position 0 give "(3)". A null tag always gives "(1)".
						while (position + i <= getCount() - 1) {
							Group g = getItem(position + i);
							String gLtag = null;
							if (g.loc != null && g.loc.loc_tag != null) {
								gLtag = g.loc.loc_tag;
							}
							if (gLtag != null && gLtag.equals(groupLocTag)) {
								i++;
							} else {
								break;
							}
						}
						holder.countView.setText("(" + i + ")");
					}
				}

				// The divider is hidden when the next row starts a different tag. It stays visible
				// when the next tag is the same or null, and on the last row.
				if (nextLocTag != null && !nextLocTag.equals(groupLocTag)) {
					holder.dividerView.setVisibility(View.GONE);
				} else {
					holder.dividerView.setVisibility(View.VISIBLE);
				}
			}
			if (!TextUtils.isEmpty(group.logo)) {
				holder.avatarView.setAvatar(group.logo);
			} else {
				holder.avatarView.setImageResource(com.teltano.loochashareutil.R.drawable.ic_group_default);
			}
			holder.nameView.setText(group.name);
			if (TextUtils.isEmpty(group.member_count)) {
				// An empty member count is written back into the Group as "0", so the item itself
				// is changed.
				group.member_count = "0";
			}
			holder.memberCountView.setText(group.member_count + "/" + group.max_member);
			holder.descView.setText(group.description);
			// onClick reads this stored position to find the tapped group.
			view.setTag(com.teltano.loochadroid.R.id.position, position);
			int titleHeaderMarginTop = titleHeaderMargin;
			if (position == 0) {
				titleHeaderMarginTop = 0;
			}
			// The area header is assumed to sit in a RelativeLayout. Every row gets the margin,
			// and row 0 gets a top margin of 0.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.nearbyArea.getLayoutParams();
			layoutParams.setMargins(layoutParams.leftMargin, titleHeaderMarginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
			holder.nearbyArea.setLayoutParams(layoutParams);
			return view;
		}

		@Override
		public void onClick(View view) {
			// Uses the position stored by getView, so the click opens the group shown in that row.
			int position = (Integer)view.getTag(com.teltano.loochadroid.R.id.position);
			Group group = getItem(position);
			AdapterNewGroup.openGroup(getContext(), group);
		}
	}
	/**
	 * Adds the views that the nearby row layout needs on top of the base group holder.
	 */
	static class GroupViewHolder extends AdapterNewGroup.GroupViewHolder{
		public View nearbyArea;
		public TextView addressView;
		public TextView distanceView;
		public TextView countView;
		public View dividerView;
		public View introductionView;
	}

}
