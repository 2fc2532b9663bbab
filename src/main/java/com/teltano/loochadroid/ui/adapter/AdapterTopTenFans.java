/*
 * Shows followers from a FollowUsers query as rows with an avatar, a name and a school line. A tap
 * on a row opens that user's space, with the user wrapped in a CacheChatUser and found through the
 * position tag that getView sets on the group view.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheChatUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.model.server.campus.FollowUser;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.model.server.campus.FollowUsers;
import com.teltano.loochadroid.model.server.QueryCollection;

public class AdapterTopTenFans extends QueryArrayAdapter<FollowUser> implements View.OnClickListener{
	public AdapterTopTenFans(Context context){
		super(context,R.layout.layout_top_ten_personal_item,R.id.id_loocha_friends_item_title);
	}
	/**
	 * Lets the caller use another row layout, as long as it has the same view ids.
	 */
	public AdapterTopTenFans(Context context, int resource){
		super(context,resource,R.id.id_loocha_friends_item_title);
	}

	@Override
	protected QueryCollection<FollowUser> createQuery() {
		return new FollowUsers();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// The holder lives in the row's default tag and is null only for a row that has not been
		// set up yet.
		AdapterVisitors.VisitorRowHolder holder = (AdapterVisitors.VisitorRowHolder) convertView.getTag();
		// Views are looked up and the shared click listener is attached once per row view.
		if(holder==null){
			holder = new AdapterVisitors.VisitorRowHolder();
			holder.avatarHolder = new AvatarHolder(R.id.id_loocha_friends_item_avatar,convertView);
			holder.groupView = convertView.findViewById(R.id.id_loocha_friends_item_group);
			holder.nameView = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_name);
			holder.titleView = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_title);
			holder.groupView.setOnClickListener(this);
			convertView.setTag(holder);
		}
        FollowUser followUser = getItem(position);
        // Avatar and name are set only when the item and its entity exist. Otherwise they keep
        // whatever a recycled row showed before.
        if(followUser != null && followUser.entity != null){
            holder.avatarHolder.setUser(followUser.entity.getAvatar(), followUser.entity.getName(), followUser.entity.getId());
            holder.nameView.setText(followUser.entity.getName());
        }
        holder.titleView.setVisibility(View.VISIBLE);
        // A null school name shows as empty text. A missing followUser also shows as empty
        // text.
        holder.titleView.setText(followUser == null || followUser.school_name == null ? "":followUser.school_name);
		// Updated on every bind because recycled rows change position. onClick reads it back here.
		holder.groupView.setTag(com.teltano.loochadroid.R.id.position,position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		FollowUser followUser = getItem((Integer) v.getTag(com.teltano.loochadroid.R.id.position));
		// Nothing opens for an item with no entity.
		if(followUser!=null && followUser.entity != null) {
			CacheChatUser chatUser = new CacheChatUser(followUser.entity.getId(), followUser.entity.getName(), followUser.entity.getAvatar());
			// Marks the chat target as a single user, not a group.
			chatUser.isGroup = false;
			Intent userSpaceIntent = new Intent();
			userSpaceIntent.setClass(getContext(), ActUserSpace.class);
			userSpaceIntent.putExtra("chat_friend", chatUser);
			getContext().startActivity(userSpaceIntent);
		}
	}
}
