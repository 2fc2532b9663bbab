/*
 * Adapts the space message list to a group space. It uses a three-image item layout and titles
 * items with a stored title or a default string. In default view mode it adds a delete entry to
 * the menu for the group's manager. It also wires the third thumbnail to the adapter's click
 * handler with its row position, and opens details with group extras.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class GroupAdapterSpaceMessage extends AdapterSpaceMessage {

	private String managerId;
	private String title;
	public GroupAdapterSpaceMessage(Context context){
		super(context, R.layout.layout_space_message_item_friends_news_with_three_image);
	}
	
	@Override
	protected String getItemTitle(CacheContent cacheContent) {
		// Uses the stored title unless it is blank, else the default detail string.
		return StringUtils.isBlank(title)?getContext().getString(R.string.str_space_message_detail):title;
	}
	
	@Override
	protected ArrayList<Integer> buildMenuItems(String owner_name, String user_id,
			String creator_id, int visiblity_mode, int vote_status) {
		ArrayList<Integer> menu_items = super.buildMenuItems(owner_name, user_id, creator_id,
				visiblity_mode, vote_status);
		// Managers in default view mode get the delete entry; the contains check keeps it from
		// appearing twice when the superclass already added it.
		if (LoochaSettings.isViewModeDefault() && managerId != null && managerId.equals(LoochaSettings.getLoginUserId())) {
			if (!menu_items.contains(R.string.menu_space_message_delete)) {
				menu_items.add(R.string.menu_space_message_delete);
			}
		}
		return menu_items;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// Routes clicks on the third thumbnail to this adapter's own click handler.
		view.findViewById(R.id.id_message_item_thumb_3).setOnClickListener(this);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		ViewHolder holder = (ViewHolder) view.getTag();
		// Set after the superclass bind, so it replaces any description set there.
		holder.descView.setText(R.string.news_post_note);
		int pos = cursor.getPosition();

		View imageView3 = view.findViewById(R.id.id_message_item_thumb_3);
		// Rebound on each bind because recycled views move between rows.
		imageView3.setTag(com.teltano.loochadroid.R.id.indexPosition, pos);

	}

	@Override
	protected void openSpaceDetail(CacheContent msg, int positionIndex) {
		// Adds manager_id only when a manager is set and title only when it is not blank, and
		// marks the detail as not the home space.
		Intent intent = new Intent(getContext(), ActCampusSpaceDetail.class);
		intent.putExtra("cacheContent", msg);
		intent.putExtra("group_Id", msg.groupId);
		if (managerId != null) {
			intent.putExtra("manager_id", managerId);
		}
		String title = getItemTitle(msg);
		if(!StringUtils.isBlank(title))
			intent.putExtra("title", title);
		intent.putExtra("is_home_space", false);
		intent.putExtra("FROM", "not_waterfall");
		getContext().startActivity(intent);
	}

}
