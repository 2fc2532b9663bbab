/*
 * Lists the users returned by a FollowUsers query, showing each one's avatar, name and school
 * name. Rows reuse AdapterVisitors.VisitorRowHolder, which is kept in the row's plain tag. The
 * position is kept in a keyed tag on the group view, and a tap uses it to open a profile screen
 * through CampusActivityManager.startIfAllowed.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.campus.FollowUser;
import com.teltano.loochadroid.model.server.campus.FollowUsers;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.util.CampusActivityManager;

public class AdapterTemplateFans extends QueryArrayAdapter<FollowUser> implements View.OnClickListener{

	public AdapterTemplateFans(Context context) {
		super(context, R.layout.layout_learn_pa_personal_item,R.id.id_loocha_friends_item_title);
	}

	@Override
	protected QueryCollection<FollowUser> createQuery() {
		return new FollowUsers();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		AdapterVisitors.VisitorRowHolder viewHolder = (AdapterVisitors.VisitorRowHolder) v.getTag();
		// The holder and its click listener are set up only when the row does not carry a holder
		// yet.
		if (viewHolder == null) {
			viewHolder = new AdapterVisitors.VisitorRowHolder();
			viewHolder.avatarHolder = new AvatarHolder(R.id.id_loocha_friends_item_avatar, v);
			viewHolder.groupView = v.findViewById(R.id.id_loocha_friends_item_group);
			viewHolder.nameView = (TextView) v.findViewById(R.id.id_loocha_friends_item_name);
			viewHolder.titleView = (TextView) v.findViewById(R.id.id_loocha_friends_item_title);
			viewHolder.groupView.setOnClickListener(AdapterTemplateFans.this);
			v.setTag(viewHolder);
		}
		FollowUser info = getItem(position);
		// Avatar and name are bound only when both the item and its entity are present.
		if (info != null && info.entity != null) {
			viewHolder.avatarHolder.setUser(info.entity.getAvatar(), info.entity.getName(), info.entity.getId());
			viewHolder.nameView.setText(info.entity.getName());
		}
		viewHolder.titleView.setVisibility(View.VISIBLE);
		// A null school name is shown as an empty title.
		viewHolder.titleView.setText(info.school_name==null?"":info.school_name);
		// Refreshed on every bind because recycled rows change position, and onClick reads this
		// tag.
		viewHolder.groupView.setTag(com.teltano.loochadroid.R.id.position,position);
		if (position >= getCount() - 1) {
			v.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_bottom);
			v.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.INVISIBLE);
		} else {
			v.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_mid);
			v.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.VISIBLE);
		}
		return v;
	}
	@Override
	public void onClick(View view) {
		FollowUser info = getItem((Integer) view.getTag(com.teltano.loochadroid.R.id.position));
		if (info != null && info.entity != null) {
			// The profile screen receives the user's id, name and avatar under the "cache_user"
			// extra.
			FriendCache cache = new FriendCache(info.entity.getId(), info.entity.getName(), info.entity.getAvatar());
			Intent intent = new Intent(getContext(),ActSimpleProfile.class);
			intent.putExtra("cache_user", cache);
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}
}
