/*
 * Shows nearby users in a pull-to-refresh list that can be ordered by nearest or newest, with tap
 * actions on each row. When getPullToRefreshBase runs, it builds the NearbyAdapter and attaches a
 * NearbyPresenter. Until then, a location passed to setLocationSource waits in
 * pendingLocationSource. The presenter sends results back through showUsers, which first copies
 * the presenter's filter location into the adapter as the distance origin and then hands over the
 * list. A sort change goes to both the presenter and the adapter, so the server order and the
 * adapter's local distance sort stay in step.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActHeartbeat;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.dialog.AccostDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.LbsDialog;
import com.teltano.loochadroid.campuscloud.presenter.SortPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.MapPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.NearbyPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.view.NearbyView;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.model.server.MessageNearBy;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.location.LocationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pull-to-refresh list of nearby users.
 */
@ActivityConfig(needLogin = true)
public class LittleFriendView extends PullToRefreshLayout<SortPresenter<NearbyView>, ListView> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, NearbyView {
	/**
	 * Assigned in getPullToRefreshBase and null before that runs.
	 */
	PullToRefreshListView listView;
	private LittleFriendClickListener clickListener;
	private NearbyAdapter adapter;
	/**
	 * Holds a location given before the presenter exists; getPullToRefreshBase applies it once and
	 * then clears it, so only the last value set before that point is used.
	 */
	private LocationInfo pendingLocationSource;
	/**
	 * Updated only by setType, not by onCheckedChanged, so getType reports the last value passed
	 * to setType.
	 */
	private SortPresenter.SortOrder sortType;

	public LittleFriendView(Context context) {
		super(context);
		// Only pull-from-start refresh is used here; load-more paging is switched off in both
		// constructors.
		setLoadMoreEnabled(false);
	}

	public LittleFriendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLoadMoreEnabled(false);
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}

	@Override
	protected PullToRefreshBase<ListView> getPullToRefreshBase() {
		// Besides returning the refreshable view, this creates the adapter and the presenter.
		// showUsers, setCacheVisitors, setType and onCheckedChanged all dereference those two, so
		// they need this method to have run first.
		setBackgroundColor(Color.parseColor("#efefef"));
		listView = (PullToRefreshListView) findViewById(R.id.id_vertical_sliding_front);
		listView.getRefreshableView().setSelector(R.drawable.transparent);
		listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
		listView.getRefreshableView().setDividerHeight(0);
		adapter = new NearbyAdapter(getContext());
		// Starts in NEAREST, overriding the NEWEST default that NearbyAdapter's constructor sets.
		adapter.setSortType(SortPresenter.SortOrder.NEAREST);
		listView.setAdapter(adapter);
		setPresenter(new NearbyPresenter());
		// Applies a location that arrived before the presenter existed, then drops it so it is not
		// applied again.
		if (pendingLocationSource != null) {
			getPresenter().setFilter(pendingLocationSource);
			pendingLocationSource = null;
		}
		return listView;
	}

	@Override
	protected int getLayoutResouceId() {
		return R.layout.layout_little_friend;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both the presenter and the adapter are told the new order; any other checked id leaves
		// the order as it was.
		switch (checkedId) {
			case R.id.id_newest:
				getPresenter().onResult(SortPresenter.SortOrder.NEWEST);
				adapter.setSortType(SortPresenter.SortOrder.NEWEST);
				break;
			case R.id.id_nearest:
				getPresenter().onResult(SortPresenter.SortOrder.NEAREST);
				adapter.setSortType(SortPresenter.SortOrder.NEAREST);
				break;
		}
	}

	@Override
	public void setData(List<UserNearBy> towns, boolean append) {

	}

	@Override
	public void showUsers(List<UserNearBy> users, boolean append) {
		AppLogger.debug("LittleFriendView", new Object[]{"NOT NewGroupNearbyControl . setMessageNearbyResultData ", users.size()});
		// The origin is set before the list goes in, because setUserItems sorts by distance only
		// when locationSource is non-null.
		adapter.setLocationSource(this.getPresenter().getFilter());
		adapter.setUserItems(users, append);
	}

	@Override
	public void showMessages(List<MessageNearBy> messages, boolean append) {
		AppLogger.debug("LittleFriendView", new Object[]{"NOT NewGroupNearbyControl . setMessageNearbyResultData ", messages.size()});
		// Only the distance origin is refreshed here; the message list is logged by size but not
		// stored.
		adapter.setLocationSource(this.getPresenter().getFilter());
	}

	@Override
	public void setInvalidateListener(LoadMoreListener invalidateListener) {
		// Stores into a field inherited from the base layout.
		this.invalidateListener = invalidateListener;
	}

	/**
	 * If the presenter already exists, the location goes straight to its filter; otherwise it is
	 * deferred until getPullToRefreshBase runs.
	 */
	public void setLocationSource(LocationInfo locationSource) {
		if (this.getPresenter() != null) {
			this.getPresenter().setFilter(locationSource);
		} else {
			pendingLocationSource = locationSource;
		}
	}

	@Override
	public void onClick(View v) {
		// Each button is forwarded only when a listener has been set; with no listener, the tap
		// does nothing.
		if (v.getId() == R.id.id_nearby_sign) {
			if (clickListener != null) {
				clickListener.onSignClick();
			}
		} else if (v.getId() == R.id.id_nearby_group_pickup) {
			if (clickListener != null) {
				clickListener.onPickupClick();
			}
		}
	}

	public void setLittleFriendClickListener(LittleFriendClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void setCacheVisitors(List<VisitorCache> visitors) {
		adapter.setVisitors(visitors);
	}

	/**
	 * Caches a row's subviews as the row's tag, so a recycled row skips its findViewById lookups.
	 */
	public static class ItemHolder {
		public View container;
		public UserAvatarView avatar;
		public ImageView genderIcon;
		public TextView friendTag;
		public TextView nameView;
		public TextView schoolView;
		public TextView distanceView;
		public TextView ageView;
		public TextView heartButton;
		public View divider;
	}

	/**
	 * Renders user rows only. getCount adds messageItems to the total, and getView offsets
	 * positions by its size to index into userItems. The adapter also handles clicks on rows and
	 * heart buttons, and as the LbsCallback it receives results from the accost dialog.
	 */
	public class NearbyAdapter extends BaseAdapter implements View.OnClickListener, LbsDialog.LbsCallback {
		private List<MessageNearBy> messageItems;
		private List<UserNearBy> userItems;
		private Context context;

		private int smallGap;
		private int largeGap;

		private int padding;

		private LocationInfo locationSource;
		private SortPresenter.SortOrder sortType;
		private List<VisitorCache> visitors;
		/**
		 * setUserItems drops any user whose id is in this set before adding or replacing rows.
		 */
		private Set excludedIds;

		public NearbyAdapter(Context context) {
			// The outer view replaces this NEWEST default with NEAREST right after construction.
			this.sortType = SortPresenter.SortOrder.NEWEST;
			// Toggled by container clicks in onClick, where -1 means no row is expanded.
			this.expandedPosition = 0;
			this.context = context;
			// 4dp and 6dp converted to pixels for this context's screen density.
			smallGap = StringUtils.dipToPixels(this.context, 4);
			largeGap = StringUtils.dipToPixels(this.context, 6);
			messageItems = new ArrayList<MessageNearBy>();
			userItems = new ArrayList<UserNearBy>();
			padding = StringUtils.dipToPixels(context, 6);
			visitors = new ArrayList<VisitorCache>();
			excludedIds = new HashSet();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		private final int typeHeader = 0;
		private final int typeItem = 1;

		/**
		 * A null list is ignored: rows stay the same and no redraw happens. Excluded ids are
		 * filtered out first. The remaining users are appended on load-more or replace the rows
		 * otherwise. A distance sort follows only in NEAREST with a known origin, and NEWEST keeps
		 * the incoming order.
		 */
		public void setUserItems(List<UserNearBy> items, boolean loadMore) {
			if (null != items) {
				List<UserNearBy> newUsers = new ArrayList<UserNearBy>();
				for (UserNearBy user : items) {
					if (!excludedIds.contains(user.id)) {
						newUsers.add(user);
					}
				}
				if (loadMore) {
					userItems.addAll(newUsers);
				} else {
					// newUsers is a fresh list, so the caller's list is never held or changed by
					// later appends.
					userItems = newUsers;
				}
				if (null != userItems && null != locationSource) {
					switch (sortType) {
						case NEAREST:
							// The whole list is re-sorted, so on load-more a newly appended user
							// can move ahead of rows already shown.
							Collections.sort(userItems, new DistanceComparator());
							break;
					}
				}
				notifyDataSetChanged();
			}
		}

		public void setVisitors(List<VisitorCache> visitors) {
			// Keeps the caller's list reference as given and redraws.
			this.visitors = visitors;
			notifyDataSetChanged();
		}

		public void setSortType(SortPresenter.SortOrder type) {
			// Only stores the order; current rows are not re-sorted until the next setUserItems
			// call.
			this.sortType = type;
		}

		@Override
		public int getCount() {
				// A null list counts as zero rows.
				return (userItems == null ? 0 : userItems.size()) +
						(messageItems != null ? messageItems.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return no data. Click handlers read what they need from view
			// tags instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			{
				// The position is shifted back by the number of message rows to get a userItems
				// index. The constructor leaves messageItems empty and nothing here fills it, so
				// the offset is zero.
				return bindItemView(position - messageItems.size(), convertView, parent);
			}
		}

		public View bindItemView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				// Inflated without a parent, so the item layout's root layout params are not
				// applied against the list.
				convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_little_friend_item, null);
				holder = new ItemHolder();
				holder.container = convertView.findViewById(R.id.id_container);
				holder.avatar = UserAvatarView.findAvatar(convertView);
				holder.genderIcon = (ImageView) convertView.findViewById(R.id.id_gender);
				holder.friendTag = (TextView) convertView.findViewById(R.id.id_friend);
				holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
				holder.distanceView = (TextView) convertView.findViewById(R.id.id_distance);
				holder.schoolView = (TextView) convertView.findViewById(R.id.id_school_info);
				holder.ageView = (TextView) convertView.findViewById(R.id.id_age);
				holder.heartButton = (TextView) convertView.findViewById(R.id.id_heart);
				holder.divider = convertView.findViewById(R.id.id_line);
				// An avatar's presenter is registered as a sub-presenter only when its row is
				// first inflated; a recycled row keeps the registration it already has.
				LittleFriendView.this.getPresenter().addSubPresenter(holder.avatar.getPresenter());
				convertView.setTag(holder);
				// The fallback branch of onClick reads this ItemHolder tag when the root's id
				// matches none of the named branches, and forwards the tap to the avatar.
				convertView.setOnClickListener(this);
				holder.heartButton.setOnClickListener(this);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// The background depends on where the row sits in the list. With 3 users, row 0 gets
			// head, row 1 gets body and row 2 gets foot; a single user gets the plain item
			// background. The divider is hidden in every case.
			if(position == 0){
				if(1 == userItems.size()){
					holder.container.setBackgroundResource(R.drawable.bg_nearby_item);
				}else {
					holder.container.setBackgroundResource(R.drawable.bg_nearby_item_head);
				}
				holder.divider.setVisibility(View.GONE);
			}else if(userItems.size() - 1 == position){
				holder.container.setBackgroundResource(R.drawable.bg_nearby_item_foot);
				holder.divider.setVisibility(View.GONE);
			}else {
				holder.container.setBackgroundResource(R.drawable.bg_nearby_item_body);
				holder.divider.setVisibility(View.GONE);
			}
			holder.container.setPadding(padding, padding, padding, padding);
			UserNearBy user = userItems.get(position);
			// Builds a lightweight cache entry from the server fields so the avatar view can draw
			// this user.
			FriendCache friendCache = new FriendCache(user.getId(), user.getName(), user.getAvatar());
			friendCache.adminSet = false;
			holder.avatar.setCacheUser(friendCache);
			// The name comes from the friend processor first, then the server name. The campus
			// admin's configured name replaces the server name for the admin account.
			String name = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(user.getId());
			if (TextUtils.isEmpty(name)) {
				name = user.getName();
				if (LoochaSettings.isAdminCampus(user.getId())) {
					name = LoochaSettings.getCampusAdmin().name;
				}
			}
			holder.nameView.setText(name);
			CampusHelper.applyVerifyName(holder.nameView, user.getId());
			// Blocked users show the tag, and the name's maximum width shrinks from 100dp to 80dp
			// to leave room for it.
			if (ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(user.getId())) {
				holder.friendTag.setVisibility(View.VISIBLE);
				holder.nameView.setMaxWidth(StringUtils.dipToPixels(
						context, 80));
			} else {
				holder.friendTag.setVisibility(View.GONE);
				holder.nameView.setMaxWidth(StringUtils.dipToPixels(
						context, 100));
			}
            // Sex code 1 shows the boy icon and 2 the girl icon; any other value hides the icon.
            if (1 == user.sex) {
                holder.genderIcon.setImageResource(R.drawable.ic_boy_near_by);
                holder.genderIcon.setVisibility(View.VISIBLE);
            } else if (2 == user.sex){
                holder.genderIcon.setImageResource(R.drawable.ic_girl_near_by);
                holder.genderIcon.setVisibility(View.VISIBLE);
            } else {
            	holder.genderIcon.setVisibility(View.GONE);
            }
			if (!StringUtils.isBlank(user.school_name)) {
				holder.schoolView.setText(user.school_name);
			} else {
				// Cleared explicitly because a recycled row still shows the previous user's text.
				holder.schoolView.setText("");
			}
			if (!StringUtils.isBlank(user.birthday)) {
                int age = DateUtils2.yearsSince(user.birthday);
                // Only ages from 1 to 99 are shown. For example, a birthday that yields 0 years,
                // or 120 years, leaves the field blank.
                if (age > 0 && age < 100) {
                    holder.ageView.setText(LittleFriendView.this.getContext().getString(R.string.age_year, age));
                } else {
                    holder.ageView.setText("");
                }
            } else {
                holder.ageView.setText("");
            }
			if (null == locationSource) {
				holder.distanceView.setVisibility(View.GONE);
			} else {
				// A negative distance hides the label just as a missing origin does.
				double distance = distanceTo(user);
				if (distance < 0) {
					holder.distanceView.setVisibility(View.GONE);
				} else {
					holder.distanceView.setText(formatDistance((float) distance));
					holder.distanceView.setVisibility(View.VISIBLE);
				}
			}

			// getItem returns null, so the heart button carries the user's id, name, avatar and
			// coordinates as tags for onClick to read back.
			holder.heartButton.setTag(R.id.id_user, user.getId());
			holder.heartButton.setTag(R.id.id_name,user.getName());
			holder.heartButton.setTag(R.id.id_avatar,user.getAvatar());
			// Both coordinates stay 0 unless x and y are both non-empty; x is read as longitude
			// and y as latitude.
			double latitude = 0,longitude = 0;
			if(null != user
					&& !TextUtils.isEmpty(user.x)
					&& !TextUtils.isEmpty(user.y)){
				longitude = Double.valueOf(user.x);
				latitude = Double.valueOf(user.y);
			}
			holder.heartButton.setTag(R.id.id_x,longitude);
			holder.heartButton.setTag(R.id.id_y,latitude);
			return convertView;
		}

		public void setLocationSource(LocationInfo newLocationInfo) {
			this.locationSource = newLocationInfo;
		}

		/**
		 * Treats y as latitude and x as longitude, measured from the current origin. The result is
		 * in metres, as formatDistance assumes.
		 */
		private double distanceTo(UserNearBy user) {
			return DistanceUtil.getDistance(locationSource.toLatLng(), new LatLng(
					ValueParser.parseDouble(user.y), ValueParser.parseDouble(user.x)));
		}

		/**
		 * Examples: 850.4 gives 850 m. 2345 gives round(23.45) = 23, then 23 / 10.0 = 2.3 km.
		 * 150000 gives 150 km. Anything from 999999 up shows the fixed text.
		 */
		private String formatDistance(float distance) {
			if (distance < 1000) { // under 1km
				return context.getString(R.string.distance_value_m, Math.round(distance));
			} else if (distance < 100000) { // under 100km
				// Rounding to hundreds of metres and dividing by 10.0 keeps one decimal place in
				// kilometres.
				return context.getString(R.string.distance_value_km, Math.round(distance / 100) / 10.0);
			} else if (distance < 999999) { // under 1000km
				return context.getString(R.string.distance_value_km, Math.round(distance / 1000));
			} else {
				return "999km+";
			}
		}

		/**
		 * A raw Comparator, so each element is cast to UserNearBy.
		 */
		private class DistanceComparator implements Comparator {

			@Override
			public int compare(Object o1, Object o2) {
				return compareDistance((UserNearBy) o1, (UserNearBy) o2);
			}

			public int compareDistance(UserNearBy a, UserNearBy b) {
				// Orders by ascending distance. The difference is truncated to int, so for example
				// 120.7 and 120.2 give (int) 0.5 = 0, and the two are treated as equal.
				return (int) (distanceTo(a) - distanceTo(b));
			}
		}

		private int expandedPosition;

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; each branch reads its data from tags set on
			// that view.
			if (R.id.id_heart == v.getId()) {
				String userId = (String)v.getTag(R.id.id_user);
				String userName = (String)v.getTag(R.id.id_name);
				String userAvatar = (String) v.getTag(R.id.id_avatar);
				Double x = (Double)v.getTag(R.id.id_x);
				Double y = (Double)v.getTag(R.id.id_y);
				openHeartbeat(userId,userName,userAvatar,x,y);
			}else if (R.id.id_container == v.getId()) {
				// Clicking the expanded position again collapses it to -1; clicking any other
				// position expands that one instead.
				int position =(Integer) v.getTag(R.id.position);
				if (expandedPosition == position) {
					expandedPosition = -1;
				} else {
					expandedPosition = position;
				}
				notifyDataSetChanged();
			} else if (R.id.id_challenge == v.getId()) {
				PMAppInfo appInfo = (PMAppInfo)v.getTag();
				if (null == appInfo) {
					return;
				}
				Intent campusIntent = new Intent(getContext(), ActCampusActivityLink.class);
				campusIntent.putExtra("title", appInfo.name);
				campusIntent.putExtra("intent_url", appInfo.link);
				CampusActivityManager.startIfAllowed(getContext(), campusIntent);
			} else if (R.id.id_hi == v.getId()) {
				// Both paths require login first. For a non-friend, the accost dialog is used when
				// entity "0" exists, and its result comes back through onResult. Otherwise, and
				// always for friends, the chat opens directly.
				boolean isFriend = (Boolean)v.getTag(R.id.id_friend);
				FriendCache friendCache = (FriendCache)v.getTag();
				MediaResource friend = friendCache.toRecord();
				if (!isFriend) {
					if (!LoochaSettings.isLoggedIn()) {
						CampusActivityManager.startLogin(getContext());
					} else {
						boolean hasEntity = ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity("0");
						if (hasEntity) {
							AccostDialog accostDialog = new AccostDialog(getContext(), this, friend);
							accostDialog.showDialog();
						} else {
							Intent toPerson = new Intent(getContext(), ActPersonalChat.class);
							toPerson.putExtra("chat_friend", friend);
							CampusActivityManager.startIfAllowed(getContext(), toPerson);
						}
					}
				} else {
					if (!LoochaSettings.isLoggedIn()) {
						CampusActivityManager.startLogin(getContext());
					} else {
						Intent toPerson = new Intent(getContext(), ActPersonalChat.class);
						toPerson.putExtra("chat_friend", friend);
						CampusActivityManager.startIfAllowed(getContext(), toPerson);
					}
				}
			} else if (R.id.id_buzz == v.getId()) {
				FriendCache friendCache = (FriendCache) v.getTag();
				boolean isChecked = (Boolean)v.getTag(R.id.id_buzz);
				// Shows the user's card with the inverse of the checked state stored on the view.
				LittleFriendView.this.getPresenter().showCard(friendCache,!isChecked,0);
			} else if (R.id.id_detail == v.getId()) {
				UserAvatarView avatar = (UserAvatarView) v.getTag();
				avatar.performClick();
			} else if (R.id.id_online_buzzing == v.getId()) {
				VisitorCache visitor = (VisitorCache) v.getTag();
				LittleFriendView.this.getPresenter().addMessage(visitor);
			}else if (R.id.id_nearby_buzzing == v.getId()) {
				VisitorCache visitor = (VisitorCache) v.getTag();
				LittleFriendView.this.getPresenter().removeMessage(visitor);
			} else {
				ItemHolder holder = (ItemHolder) v.getTag();
				if (null != holder) {
					holder.avatar.performClick();
				}
			}
		}

		/**
		 * Coordinates that MapPresenter rejects show a toast and stop. Valid ones open the
		 * heartbeat screen with the user and the position, where y is latitude and x is longitude.
		 */
		public void openHeartbeat(String userId,String name, String avatarId,double x,double y){
			if(TextUtils.isEmpty(String.valueOf(x)) || TextUtils.isEmpty(String.valueOf(y))){
				ToastHelper.showToast(getContext(),getResources().getString(R.string.buzzing_without_distance),Toast.LENGTH_SHORT,1);
				return ;
			}

			if (!MapPresenter.isValidLatLng(y, x)) {
				ToastHelper.showToast(getContext(),getResources().getString(R.string.buzzing_without_distance),Toast.LENGTH_SHORT,1);
				return;
			}
			Intent intent = new Intent(getContext(), ActHeartbeat.class);
			FriendCache friendCache = new FriendCache(userId,name,avatarId);
			intent.putExtra("cache_user", friendCache);
			intent.putExtra("latitude", y);
			intent.putExtra("longitude", x);
			// Lets the start work even when the view's context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CampusActivityManager.startIfAllowed(getContext(),intent);
		}

		@Override
		public void onResult(int requestCode, int resultCode, Object obj) {
			switch (resultCode) {
				case -1:
					ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
					break;
				case -2:
					ToastHelper.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT);
					break;
				case 0:
					MediaResource user = (MediaResource) obj;
					Intent toPerson = new Intent(getContext(), ActPersonalChat.class);
					toPerson.putExtra("chat_friend", user);
					CampusActivityManager.startIfAllowed(getContext(), toPerson);
					break;
			}
		}

		@Override
		public void onCancel2(int requestCode) {
		}
	}

	/**
	 * Receives the sign and pickup button taps that the outer view's onClick forwards.
	 */
	public static interface LittleFriendClickListener{
		public void onSignClick();
		public void onPickupClick();
	}

	/**
	 * Keeps the presenter, the adapter and the stored field on the same order. It dereferences
	 * both the presenter and the adapter, so it needs getPullToRefreshBase to have run.
	 */
	public void setType(SortPresenter.SortOrder type) {
		this.getPresenter().onResult(type);
		adapter.setSortType(type);
		sortType = type;
	}

	public SortPresenter.SortOrder getType() {
		return sortType;
	}
}
