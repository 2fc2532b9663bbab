/*
 * Shows the signed-in user's groups in a pull-to-refresh expandable list with three fixed
 * sections: the user's own groups at position 0, nearby groups at 1 and recommended (hot) groups
 * at 2. The presenter pushes data through the GroupListView callbacks, and each callback hands its
 * list to the inner adapter. The adapter copies the list, calls notifyDataSetChanged and, for
 * sections 1 and 2, expands the section once it has children. Nearby and hot are exclusive:
 * non-empty nearby results clear the hot list and hide its header, and hot results are kept only
 * while the nearby list is empty. Clicks are handled by listeners on each row, which open the
 * Group stored in the row's R.id.group tag.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter2.GroupListPresenter;
import com.teltano.loochadroid.campuscloud.presenter.VisibilityPresenter;
import com.teltano.loochadroid.campuscloud.view.GroupListView;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupCreate;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.adapter.AdapterNewGroup;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true)
public class ActGroupList extends AbsListActivity<VisibilityPresenter<GroupListView>, ExpandableListView>
		implements View.OnClickListener, GroupListView {
	/**
	 * listView and adapter are assigned only in createPullToRefreshView, and the presenter
	 * callbacks below dereference adapter, so those callbacks must not arrive before that method
	 * has run.
	 */
	ExpandableListView listView;
	GroupListAdapter adapter;
	/**
	 * List header above the three sections; tapping it calls the presenter's show().
	 */
	View headerView ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getPresenter() in onClick and in the adapter's onClick returns the GroupListPresenter
		// installed here.
		setPresenter(new GroupListPresenter());
		setTitle(getString(R.string.group));
		addPopupItem(R.id.id_create_group, getString(R.string.group_create));
	}

	@Override
	public void onMenuItemSelected2(int itemId) {
		// Creating a group needs a bound mobile number: without one a toast is shown and the bind
		// screen opened instead; with one the create screen goes through
		// CampusActivityManager.startIfAllowed.
		if(itemId == R.id.id_create_group){

			if(!AppHelper.isMobileBound()){
				ToastHelper.showToast(this,R.string.need_bind_mobile,Toast.LENGTH_SHORT,1);
				AppHelper.startBindActivity();
			}else{
				CampusActivityManager.startIfAllowed(this,new Intent(this, ActNewGroupCreate.class));
			}
		}
	}

	@Override
	protected PullToRefreshBase.Mode getPullMode() {
		// BOTH lets the list be pulled from the top as well as from the bottom.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ExpandableListView> createPullToRefreshView() {
		PullToRefreshExpandableListView view = (PullToRefreshExpandableListView)findViewById(R.id.id_list);
		listView = view.getRefreshableView();
		// Inflated without a parent and added as a list header so it scrolls with the sections;
		// the id set next is what the activity's onClick compares against.
		headerView = LayoutInflater.from(this).inflate(R.layout.layout_group_list_header,null);
		headerView.setId(R.id.id_header);
		listView.addHeaderView(headerView);
		headerView.setOnClickListener(this);
		adapter = new GroupListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int i) {
				// nearby and hot groups are kept expanded
				if(i == 1){
					listView.expandGroup(1);
				}
				// The else pairs only with the i == 2 test, so it runs for positions 0 and 1:
				// myGroupExpanded becomes true whenever section 0 has children, which makes
				// getGroupView show the first of my groups inside the collapsed header.
				if(i == 2){
					listView.expandGroup(2);
				}else{

					if(adapter.getChildrenCount(0) > 0){
						adapter.myGroupExpanded = true;
					} else {
						adapter.myGroupExpanded = false;
					}
					adapter.notifyDataSetChanged();
				}
			}

		});
		// Expanding section 0 turns the inline preview off, since the full list of my groups now
		// appears as children; expanding other sections leaves the flag alone.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int i) {
				if(i == 0){
					adapter.myGroupExpanded = false;
					adapter.notifyDataSetChanged();
				}

			}
		});
		return view;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.layout_group_list;
	}

	@Override
	public void showGroups(List<Group> groups) {
		// The presenter's main result feeds the nearby section, not the user's own groups.
		adapter.setNearbyGroups(groups);
	}

	@Override
	public void appendGroups(List<Group> groups) {
		// This replaces rather than adds to the user's groups, because setMyGroups clears the list
		// first.
		adapter.setMyGroups(groups);
	}

	@Override
	public void showRecommendGroups(List<Group> groups) {
		// Recommended groups go to the hot section, where setHotGroups drops them while any nearby
		// groups are held.
		adapter.setHotGroups(groups);
	}

	@Override
	public void setRefreshState(boolean loading,boolean fail) {

		// Only the section 1 header reads these flags, and only while no nearby groups have been
		// received.
		adapter.setNearbyState(loading,fail);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_header){
			// Header taps call show() on the presenter; the adapter's location alert button calls
			// hide().
			getPresenter().show();
		}
	}

	/**
	 * Adapter with three fixed sections whose child lists it owns; each setter copies the given
	 * list with addAll, so later changes to the caller's list are not seen.
	 */
	class GroupListAdapter extends BaseExpandableListAdapter implements View.OnClickListener{

		/**
		 * True means section 0 shows its first group inside the header; starts true, is set false
		 * on expanding section 0 and recalculated on collapse.
		 */
		public boolean myGroupExpanded = true;

		/**
		 * Set by setNearbyState; getGroupView uses them to choose between the empty view, a
		 * locating message and a failure message.
		 */
		public boolean nearbyLocating = false;
		public boolean nearbyLocateFailed = false;
		/**
		 * Becomes true once a non-empty nearby list arrives and false only when setHotGroups runs
		 * with a non-null list while the nearby list is empty; an empty or null nearby list leaves
		 * it unchanged.
		 */
		private boolean hasNearbyGroups = false;
		private int headerMargin = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.title_header_margin);
		/**
		 * Indexed by section position: 0 my groups, 1 nearby, 2 hot; getGroup returns these
		 * titles.
		 */
		String[] groupTitles = new String[]{getString(R.string.intrestgroup), getString(R.string.nearby_group), getString(R.string.hot_group)};
		Context context;
		LayoutInflater inflater;
		public List<Group> myGroups;
		List<Group> nearbyGroups;
		List<Group> hotGroups;


		public GroupListAdapter(Context context){
			// The three lists are created once and afterwards only cleared and refilled, so
			// getChild and getChildrenCount never see null.
			this.context = context;
			inflater = LayoutInflater.from(context);
			myGroups = new ArrayList<Group>();
			nearbyGroups = new ArrayList<Group>();
			hotGroups = new ArrayList<Group>();
		}

		public void setNearbyState(boolean loading,boolean fail){
			nearbyLocating = loading;
			nearbyLocateFailed = fail;
			notifyDataSetChanged();
		}

		public void setMyGroups(List<Group> list){
			// A null list is treated as empty.
			myGroups.clear();
			if(list != null) {
				myGroups.addAll(list);
			}
			notifyDataSetChanged();
		}

		public void setNearbyGroups(List<Group> list){
			nearbyGroups.clear();
			if(list != null) {
				nearbyGroups.addAll(list);
				// A non-empty nearby result empties the hot list, so this path never leaves both
				// child sections filled.
				if(!list.isEmpty()){
					hasNearbyGroups = true;
					hotGroups.clear();
				}

			}
			notifyDataSetChanged();
			// Expands section 1 only when it has children; an empty list leaves the section's
			// expanded state as it was.
			if(ActGroupList.this.adapter.getChildrenCount(1) > 0)
				ActGroupList.this.listView.expandGroup(1);

		}

		public void setHotGroups(List<Group> list){
			hotGroups.clear();
			if(list != null) {
				// Hot groups are kept only while there are no nearby groups, and hasNearbyGroups
				// is reset so the hot header shows again; a null list just empties the hot
				// section.
				if(nearbyGroups.isEmpty()){
					hasNearbyGroups = false;
					hotGroups.addAll(list);
				}

			}
			notifyDataSetChanged();
			if(ActGroupList.this.adapter.getChildrenCount(2) > 0)
				ActGroupList.this.listView.expandGroup(2);

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Positions 0 and 1 pick my and nearby lists; every other position falls through to
			// the hot list.
			return groupPosition == 0 ? myGroups.get(childPosition) :
					groupPosition == 1 ? nearbyGroups.get(childPosition) : hotGroups.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain child positions, consistent with hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Dispatches on the child type, which equals the section position.
			return getChildType(groupPosition, childPosition) == 0 ?
					getMyChildView(groupPosition, childPosition, isLastChild, convertView, parent)
					:getChildType(groupPosition, childPosition) == 1
					? getNearbyChildView(groupPosition, childPosition, isLastChild, convertView, parent)
					:getHotChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		/**
		 * Binds one nearby group, gathering consecutive children that share loc.loc_tag under one
		 * area header. The first child of a run shows the address, a distance label and the run
		 * length; later ones hide the header, drop the -4dp top margin and use the plain item
		 * background. Example: tags A, A, B give child 0 an A header with (2), child 1 no header,
		 * and child 2 a B header with (1).
		 */
		public   View getNearbyChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
			NearbyViewHolder holder;
			// A new row gets its holder and click listener once; a recycled row comes from the
			// same child type, so its tag casts to NearbyViewHolder.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_near_by_group_item,null);
				holder = new NearbyViewHolder();
				holder.logoView = (UserAvatarView)convertView.findViewById(R.id.id_new_group_my_group_logo);
				holder.ownerView = convertView.findViewById(R.id.id_group_owner);
				holder.nameView = (TextView)convertView.findViewById(R.id.id_group_name);
				holder.memberCountView = (TextView)convertView.findViewById(R.id.id_member_count);
				holder.descView = (TextView)convertView.findViewById(R.id.id_group_desc);
				holder.nearbyAreaView = convertView.findViewById(R.id.id_group_nearby_area);
				holder.addressView = (TextView)convertView.findViewById(R.id.id_group_address);
				holder.distanceView = (TextView)convertView.findViewById(R.id.id_group_distance);
				holder.groupCountView = (TextView)convertView.findViewById(R.id.group_count);
				holder.dividerView = convertView.findViewById(R.id.id_divider);
				holder.divider1 = convertView.findViewById(R.id.id_divider_1);
				holder.divider2 = convertView.findViewById(R.id.id_divider_2);
				holder.introductionView = convertView.findViewById(R.id.id_group_introduction);
				convertView.setOnClickListener(this);
				convertView.setTag(holder);
			}else{
				holder = (NearbyViewHolder)convertView.getTag();
			}
			// Default divider choice: the top-edge divider for the first child, the inner one for
			// the rest; the location logic below may hide the inner one again.
			if(childPosition > 0){
				holder.divider1.setVisibility(View.GONE);
				holder.divider2.setVisibility(View.VISIBLE);
			}else{
				holder.divider1.setVisibility(View.VISIBLE);
				holder.divider2.setVisibility(View.GONE);
			}
			// Defaults for the first row of a location run: pulled up by 4dp with 10dp top
			// padding; rows continuing a run or without loc switch to 0 margin and 8dp.
			int topMargin = StringUtils.dipToPixels(context, -4);
			int padding = StringUtils.dipToPixels(context, 8);
			int topPadding = StringUtils.dipToPixels(context, 10);
			int rightPadding = StringUtils.dipToPixels(context, 12);
			Group group = (Group) getChild(groupPosition, childPosition);
			if(group.loc != null){
				int count;
					String loc ;
					// A loc without a tag counts as null, so it never matches a neighbour and
					// always starts its own run of one.
					if(group.loc !=null&&group.loc.loc_tag != null){
						loc = group.loc.loc_tag;
					}else{
						loc = null;
					}
					String preLoc;
					if(childPosition != 0){
						Group preGroup = (Group) getChild(groupPosition, childPosition - 1);
						if(preGroup.loc !=null&&preGroup.loc.loc_tag != null){
							preLoc = preGroup.loc.loc_tag;
						}else{
							preLoc = null;
						}
					}else{
						preLoc = null;
					}
					String nextLoc;
					if(childPosition != getChildrenCount(groupPosition) - 1){
						Group nextGroup = (Group) getChild(groupPosition, childPosition + 1);
						if(nextGroup.loc!=null&&nextGroup.loc.loc_tag != null){
							nextLoc = nextGroup.loc.loc_tag;
						}else{
							nextLoc = null;
						}
					}else{
						nextLoc = null;
					}
					// Continuing a run: the previous row already carries the area header, so this
					// one drops it and its inner divider.
					if (preLoc != null && preLoc.equals(loc)) {
						holder.nearbyAreaView.setVisibility(View.GONE);
						if(childPosition > 0){
							holder.divider2.setVisibility(View.GONE);
						}
						topMargin = 0;
						holder.introductionView.setBackgroundResource(R.drawable.bg_item);
						topPadding = padding;

					} else {
						holder.nearbyAreaView.setVisibility(View.VISIBLE);
						holder.addressView.setText(group.loc.loc_tag);
						// Under 500 and under 1000 use fixed labels; otherwise integer division
						// truncates, so 2500 gives "2km" and 999999 gives "999km".
						long distance = ValueParser.parseLong(group.loc.distance);
						String dist = (distance / 1000) + "km";
						if (distance < 500)
							dist = context.getString(R.string.distance_in_500);
						else if (distance < 1000)
							dist = context.getString(R.string.distance_in_1km);
						holder.distanceView.setText(dist);
						if (holder.groupCountView != null) {
							// count this group and the following ones sharing its location tag
							 count = 1;
							// Stops at the first child with a different or missing tag, or at the
							// end of the section.
							while ((childPosition + count) <= getChildrenCount(groupPosition)-1) {
								Group sameLocGroup = (Group) getChild(groupPosition, childPosition + count);
								String sameLoc;
								if(sameLocGroup.loc!=null&&sameLocGroup.loc.loc_tag != null){
									sameLoc = sameLocGroup.loc.loc_tag;
								}else{
									sameLoc = null;
								}
								if (sameLoc != null &&sameLoc.equals(loc)) {
									count++;
								} else {
									break;
								}
							}
							holder.groupCountView.setText("(" + count + ")");
						}
						holder.introductionView.setBackgroundResource(R.drawable.bg_nearby_group_list_item);
					}
					// The bottom divider is hidden only when the next row starts a different known
					// location; it stays visible for the last row and when the next tag is
					// missing.
					if ((nextLoc != null  && !nextLoc.equals(loc)))
						holder.dividerView.setVisibility(View.INVISIBLE);
					else holder.dividerView.setVisibility(View.VISIBLE);

			}else{
				topPadding = padding;
				topMargin = 0;
			}
			// Margin and padding are reapplied on every bind because a recycled row still carries
			// the values from its previous group.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.introductionView.getLayoutParams();
			layoutParams.setMargins(layoutParams.leftMargin,topMargin,layoutParams.rightMargin,layoutParams.bottomMargin);
			holder.introductionView.setPadding(padding,topPadding,rightPadding,0);
			holder.introductionView.setLayoutParams(layoutParams);

			if(!TextUtils.isEmpty(group.logo)){
				holder.logoView.setAvatar(group.logo);
			}else{
				holder.logoView.setImageResource(R.drawable.ic_group_default);
			}
			if (TextUtils.equals(group.owner_id, LoochaSettings.getLoginUserId())){
				holder.ownerView.setVisibility(View.VISIBLE);
			}else{
				holder.ownerView.setVisibility(View.GONE);
			}
			holder.nameView.setText(group.name);
			// An empty count is written back to the Group as "0", so binding changes the model
			// object itself.
			if(TextUtils.isEmpty(group.member_count)){
				group.member_count = "0";
			}
			holder.memberCountView.setText(context.getString(R.string.str_students_counts,group.member_count));
			holder.descView.setText(group.description);

			// The adapter's onClick reads the R.id.group tag to open this group.
			convertView.setTag(R.id.position,childPosition);
			convertView.setTag(R.id.group,group);

			// The area header's top margin is forced to 0 on every bind.
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)holder.nearbyAreaView.getLayoutParams();
			layoutParams1.setMargins(layoutParams1.leftMargin,0,layoutParams1.rightMargin,layoutParams1.bottomMargin);
			holder.nearbyAreaView.setLayoutParams(layoutParams1);
			return convertView;
		}

		/**
		 * Binds one hot group with the same row layout as nearby rows but with no location header
		 * or bottom divider, a plain background and 8dp padding on top, left and bottom (12dp
		 * right). Its holder also fills introductionBackgroundView, looked up from the same id as
		 * introductionView.
		 */
		public   View getHotChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
			NearbyViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_near_by_group_item,null);
				holder = new NearbyViewHolder();
				holder.logoView = (UserAvatarView)convertView.findViewById(R.id.id_new_group_my_group_logo);
				holder.ownerView = convertView.findViewById(R.id.id_group_owner);
				holder.nameView = (TextView)convertView.findViewById(R.id.id_group_name);
				holder.memberCountView = (TextView)convertView.findViewById(R.id.id_member_count);
				holder.descView = (TextView)convertView.findViewById(R.id.id_group_desc);
				holder.introductionBackgroundView = convertView.findViewById(R.id.id_group_introduction);
				holder.nearbyAreaView = convertView.findViewById(R.id.id_group_nearby_area);
				holder.addressView = (TextView)convertView.findViewById(R.id.id_group_address);
				holder.distanceView = (TextView)convertView.findViewById(R.id.id_group_distance);
				holder.groupCountView = (TextView)convertView.findViewById(R.id.group_count);
				holder.dividerView = convertView.findViewById(R.id.id_divider);
				holder.divider1 = convertView.findViewById(R.id.id_divider_1);
				holder.divider2 = convertView.findViewById(R.id.id_divider_2);
				holder.introductionView = convertView.findViewById(R.id.id_group_introduction);
				convertView.setOnClickListener(this);
				convertView.setTag(holder);
			}else{
				holder = (NearbyViewHolder)convertView.getTag();
			}
			if(childPosition > 0){
				holder.divider1.setVisibility(View.GONE);
				holder.divider2.setVisibility(View.VISIBLE);
			}else{
				holder.divider1.setVisibility(View.VISIBLE);
				holder.divider2.setVisibility(View.GONE);
			}
			StringUtils.dipToPixels(context, -4);
			int padding = StringUtils.dipToPixels(context, 8);
			StringUtils.dipToPixels(context, 10);
			int rightPadding = StringUtils.dipToPixels(context, 12);
			Group group = (Group) getChild(groupPosition, childPosition);

					holder.nearbyAreaView.setVisibility(View.GONE);
					holder.dividerView.setVisibility(View.GONE);
					holder.introductionBackgroundView.setBackgroundResource(R.drawable.bg_item);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.introductionView.getLayoutParams();
			layoutParams.setMargins(layoutParams.leftMargin,0,layoutParams.rightMargin,layoutParams.bottomMargin);
			holder.introductionView.setPadding(padding,padding,rightPadding,padding);
			holder.introductionView.setLayoutParams(layoutParams);

			if(!TextUtils.isEmpty(group.logo)){
				holder.logoView.setAvatar(group.logo);
			}else{
				holder.logoView.setImageResource(R.drawable.ic_group_default);
			}
			if (TextUtils.equals(group.owner_id, LoochaSettings.getLoginUserId())){
				holder.ownerView.setVisibility(View.VISIBLE);
			}else{
				holder.ownerView.setVisibility(View.GONE);
			}
			holder.nameView.setText(group.name);
			if(TextUtils.isEmpty(group.member_count)){
				group.member_count = "0";
			}
			holder.memberCountView.setText(context.getString(R.string.str_students_counts,group.member_count));
			holder.descView.setText(group.description);

			convertView.setTag(R.id.position,childPosition);
			convertView.setTag(R.id.group,group);

			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)holder.nearbyAreaView.getLayoutParams();
			layoutParams1.setMargins(layoutParams1.leftMargin,0,layoutParams1.rightMargin,layoutParams1.bottomMargin);
			holder.nearbyAreaView.setLayoutParams(layoutParams1);
			return convertView;
		}

		/**
		 * Types equal section positions, so the list recycles rows only within one section and
		 * each child view method can cast a reused row's tag to its own holder type;
		 * getChildTypeCount must stay 3 to match.
		 */
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return groupPosition == 0 ? 0 :
					groupPosition == 1 ? 1 : 2;
		}

		@Override
		public int getChildTypeCount() {
			return 3;
		}

		/**
		 * Binds one of the user's own groups; the last row swaps the spacing divider for a line
		 * divider and the notify icon shows when notifyFlag is 0. member_count must be empty or a
		 * decimal integer, since Integer.parseInt throws NumberFormatException otherwise.
		 */
		public  View getMyChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
			MyGroupViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_my_group_content_item,null);
				holder = new MyGroupViewHolder();
				holder.logoView = (UserAvatarView)convertView.findViewById(R.id.id_new_group_my_group_logo);
				holder.ownerView = convertView.findViewById(R.id.id_group_owner);
				holder.nameView = (TextView)convertView.findViewById(R.id.id_group_name);
				holder.memberCountView = (TextView)convertView.findViewById(R.id.id_member_count);
				holder.descView = (TextView)convertView.findViewById(R.id.id_group_desc);
				holder.notifyView = (ImageView)convertView.findViewById(R.id.id_notify);
				holder.dividerView = convertView.findViewById(R.id.id_divider);
				holder.dividerLineView = convertView.findViewById(R.id.id_divider_line);
				convertView.setTag(holder);
				convertView.setOnClickListener(this);
			}else{
				holder = (MyGroupViewHolder)convertView.getTag();
			}

			Group group = (Group) getChild(groupPosition, childPosition);
			String logo = group.logo;
			String groupName=group.name;
			int count = Integer.parseInt(TextUtils.isEmpty(group.member_count)?"0":group.member_count);
			String desc = group.description;
			int notifyFlag = group.notifyFlag;
			if(childPosition != myGroups.size() - 1){
				holder.dividerView.setVisibility(View.VISIBLE);
				holder.dividerLineView.setVisibility(View.GONE);
			}else{
				holder.dividerView.setVisibility(View.INVISIBLE);
				holder.dividerLineView.setVisibility(View.VISIBLE);
			}
			if(!TextUtils.isEmpty(logo)){
				holder.logoView.setAvatar(logo);
			}else{
				holder.logoView.setImageResource(R.drawable.ic_group_default);
			}
			if (TextUtils.equals(group.owner_id, LoochaSettings.getLoginUserId())){
				holder.ownerView.setVisibility(View.VISIBLE);
			}else{
				holder.ownerView.setVisibility(View.GONE);
			}
			holder.nameView.setText(groupName);
			holder.memberCountView.setText(context.getString(R.string.str_students_counts, count));
			holder.descView.setText(desc);
			holder.notifyView.setVisibility(notifyFlag == 0 ? View.VISIBLE : View.GONE);

			convertView.setTag(R.id.group,group);
			return convertView;
		}



		@Override
		public int getChildrenCount(int groupPosition) {
			// Sizes follow the same position mapping as getChild; section 1's and 2's counts
			// decide whether their setters expand them.
			return groupPosition == 0 ? myGroups.size() :
					groupPosition == 1 ? nearbyGroups.size() : hotGroups.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupTitles[groupPosition];
		}

		@Override
		public int getGroupCount() {
			// Always three sections, even when empty, so every header stays in the list; the hot
			// header is hidden through its container instead.
			return 3;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// One header layout serves all three positions, so each bind first resets the
			// container and empty-state views before the per-section branch changes them.
			GroupHeaderViewHolder holder ;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_new_group_mine_list_group,null);
				holder = new GroupHeaderViewHolder();
				holder.containerView = (RelativeLayout)convertView.findViewById(R.id.container);
				holder.tagIconView = (ImageView) convertView.findViewById(R.id.id_group_tag_icon);
				holder.titleView = (TextView)convertView.findViewById(R.id.group);
				holder.countView = (TextView)convertView.findViewById(R.id.id_count);
				holder.dividerView = convertView.findViewById(R.id.divider1);
				holder.emptyGroupView = convertView.findViewById(R.id.id_group_empty_group_view);
				holder.emptyTextView = (TextView)convertView.findViewById(R.id.id_group_empty_text_view);
				holder.emptyGroupView.setOnClickListener(this);
				holder.emptyTextView.setOnClickListener(this);
				convertView.findViewById(R.id.id_nearby_loc_alert_btn).setOnClickListener(this);
				convertView.setTag(holder);
			}else{
				holder = (GroupHeaderViewHolder)convertView.getTag();
			}
			String title = (String) getGroup(groupPosition);
			holder.containerView.setVisibility(View.VISIBLE);
			holder.emptyGroupView.setVisibility(View.GONE);
			holder.emptyTextView.setVisibility(View.GONE);
			if (groupPosition == 0) {
				holder.tagIconView.setImageResource(R.drawable.ic_group_list_my_group);
				// The arrow points up while section 0 is expanded; the count shows the number of
				// my groups whether or not they are listed as children.
				holder.countView.setCompoundDrawablesWithIntrinsicBounds(0,0,isExpanded?R.drawable.ic_main_live_more_up:R.drawable.ic_main_live_more,0);

				int count = myGroups.size();
				holder.countView.setText(context.getString(R.string.total_number,count));
				View expandedView = convertView.findViewById(R.id.id_expened);
				// Expanding section 0 clears the flag, so the inline preview and the expanded
				// children never show together; with no groups the preview is hidden and
				// getExpandedMyGroupView, which reads child 0, is not called.
				if (myGroupExpanded&&
						getChildrenCount(groupPosition) > 0) {
					// while collapsed, the header shows the first of my groups
					View extractView = getExpandedMyGroupView(expandedView);
					holder.dividerView.setVisibility(View.INVISIBLE);
					extractView.setVisibility(View.VISIBLE);

				} else {
					holder.dividerView.setVisibility(View.VISIBLE);
					expandedView.setVisibility(View.GONE);
				}
			} else if (groupPosition == 1) {
				holder.tagIconView.setImageResource(R.drawable.ic_group_list_nearby_group);
				holder.countView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				int count = nearbyGroups.size();
				holder.countView.setText( "");
				// Nearby and hot headers hide the preview view, which a recycled section 0 header
				// may have left visible.
				convertView.findViewById(R.id.id_expened).setVisibility(View.GONE);
				// Without nearby groups the divider stays invisible above the empty state.
				holder.dividerView.setVisibility(isExpanded||!hasNearbyGroups?View.INVISIBLE:View.VISIBLE);
				// With no nearby groups: not locating shows the empty view; locating shows a
				// progress message, replaced by the failure text when the failed flag is also set.
				// A failure reported with loading false therefore shows the empty view.
				if(!hasNearbyGroups){
					if(!nearbyLocating) {
						holder.emptyGroupView.setVisibility(View.VISIBLE);
						holder.emptyTextView.setVisibility(View.GONE);
					}else{
						if(nearbyLocateFailed){
							holder.emptyTextView.setText(context.getString(R.string.get_nearby_groups_fail));
							holder.emptyGroupView.setVisibility(View.GONE);
							holder.emptyTextView.setVisibility(View.VISIBLE);
						}else{
							holder.emptyTextView.setText(context.getString(R.string.get_loc_ing));
							holder.emptyGroupView.setVisibility(View.GONE);
							holder.emptyTextView.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				// The hot header disappears whenever nearby groups have been received.
				if(hasNearbyGroups){
					holder.containerView.setVisibility(View.GONE);
				}
				holder.tagIconView.setImageResource(R.drawable.ic_group_list_hot_group);
				holder.countView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				int count = hotGroups.size();
				holder.countView.setText("");
				convertView.findViewById(R.id.id_expened).setVisibility(View.GONE);
				holder.dividerView.setVisibility(isExpanded?View.INVISIBLE:View.VISIBLE);
			}
			holder.titleView.setText(title);
			return convertView;
		}

		/**
		 * Binds section 0's first child into the preview area of its header; the caller must
		 * ensure myGroups is not empty. The holder is built on first use and kept in the view's
		 * tag, and tagging R.id.group lets the adapter's onClick open the previewed group.
		 */
		private View getExpandedMyGroupView(View convertView) {
			View extractView = convertView;
			MyGroupViewHolder holder;
			if(((MyGroupViewHolder)extractView.getTag())==null){
				holder = new MyGroupViewHolder();
				holder.logoView = (UserAvatarView)extractView.findViewById(R.id.id_new_group_my_group_logo);
				holder.ownerView = extractView.findViewById(R.id.id_group_owner);
				holder.nameView = (TextView)extractView.findViewById(R.id.id_group_name);
				holder.memberCountView = (TextView)extractView.findViewById(R.id.id_member_count);
				holder.descView = (TextView)extractView.findViewById(R.id.id_group_desc);
				holder.notifyView = (ImageView)extractView.findViewById(R.id.id_notify);
				extractView.setTag(holder);
				extractView.setOnClickListener(this);
			}else{
				holder = (MyGroupViewHolder)extractView.getTag();
			}

			Group group = (Group) getChild(0, 0);
			String logo = group.logo;
			String groupName=group.name;
			int count = Integer.parseInt(TextUtils.isEmpty(group.member_count)?"0":group.member_count);
			String desc = group.description;
			int notifyFlag = group.notifyFlag;

			if(!TextUtils.isEmpty(logo)){
				holder.logoView.setAvatar(logo);
			}else{
				holder.logoView.setImageResource(R.drawable.ic_group_default);
			}
			if (TextUtils.equals(group.owner_id, LoochaSettings.getLoginUserId())){
				holder.ownerView.setVisibility(View.VISIBLE);
			}else{
				holder.ownerView.setVisibility(View.GONE);
			}
			holder.nameView.setText(groupName);
			holder.memberCountView.setText(context.getString(R.string.str_students_counts, count));
			holder.descView.setText(desc);
			holder.notifyView.setVisibility(notifyFlag == 0 ? View.VISIBLE : View.GONE);
			extractView.setTag(R.id.group, group);
			return extractView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable; rows and the preview open groups through their own
			// click listeners, which point to this adapter.
			return false;
		}

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.id_more){

			}
			else if(v.getId() == R.id.id_nearby_loc_alert_btn){
				getPresenter().hide();
			}
			else if(v.getId() == R.id.id_group_empty_group_view || v.getId() == R.id.id_group_empty_text_view){

			} else{
				Group group = (Group) v.getTag(R.id.group);
				if(group != null){
					AdapterNewGroup.openGroup(context, group);
				}
			}
		}

		/**
		 * Views of a section header, cached in its tag by getGroupView.
		 */
		class GroupHeaderViewHolder{
			public  RelativeLayout containerView;
			public  ImageView tagIconView;
			public  TextView titleView;
			public  TextView countView;
			public  View dividerView;
			public  View emptyGroupView;
			public  TextView emptyTextView;
		}

		/**
		 * Used both for section 0 rows and for the header preview; the preview leaves the two
		 * divider fields null.
		 */
		class MyGroupViewHolder{
			public  UserAvatarView logoView;
			public  View ownerView;
			public  TextView nameView;
			public  TextView memberCountView;
			public  TextView descView;
			public  ImageView notifyView;
			public  View dividerView;
			public  View dividerLineView;
		}

		/**
		 * Shared by nearby and hot rows, which inflate the same layout.
		 */
		class NearbyViewHolder{
			public  UserAvatarView logoView;
			public  View ownerView;
			public  TextView nameView;
			public  TextView memberCountView;
			public  TextView descView;
			public  View nearbyAreaView;
			public  TextView addressView;
			public  TextView distanceView;
			public  TextView groupCountView;
			public  View dividerView;
			public  View divider1;
			public  View divider2;
			public  View introductionView;
			public  View introductionBackgroundView;
		}
	}
}
