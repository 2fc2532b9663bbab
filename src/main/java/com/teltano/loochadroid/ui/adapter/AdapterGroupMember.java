/*
 * Shows group members from a cursor with two tap behaviors decided by getChoiceMode(): 0 opens the
 * tapped member's user space, and any other mode toggles that row's selection. The logged-in user
 * is never selectable, so bindView hides that row's checkbox and onMemberClicked ignores taps on
 * it. bindView tags each row with its cursor position so the click handler can move the cursor
 * back to that member, and a member matching creatorId gets a creator suffix.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppLogger;

public class AdapterGroupMember extends CheckableCursorAdapter {
	public static class GroupMemberViewHolder {
		public AvatarHolder avatar;
		public CheckBox checkBox;
		public TextView name;
	}
	private String creatorId;
	private String logTag = AdapterGroupMember.class.getSimpleName();

	public AdapterGroupMember(Context context) {
		super(context, R.layout.layout_loocha_group_member_item);
	}

	/**
	 * Allows another row layout, which must contain the same view ids that newView looks up.
	 */
	public AdapterGroupMember(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// Returning false leaves long presses unconsumed.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMemberClicked(v);
			}
		});
		GroupMemberViewHolder holder = new GroupMemberViewHolder();
		holder.avatar = new AvatarHolder(R.id.id_loocha_group_member_item_avatar, view);
		holder.name = (TextView) view.findViewById(R.id.id_loocha_group_member_item_name);
		holder.checkBox = (CheckBox) view.findViewById(R.id.id_group_member_item_check);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		GroupMemberViewHolder holder = (GroupMemberViewHolder) view.getTag();
		String avatarUrl = cursor.getString(cursor.getColumnIndex("_member_avatar"));
		String name = cursor.getString(cursor.getColumnIndex("_member_name"));
		String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
		int position = cursor.getPosition();
		view.setTag(com.teltano.loochadroid.R.id.position,position);
		int columnIndex = cursor.getColumnIndex("_flag");
		String item_flag = columnIndex !=-1 ? cursor.getString(columnIndex):null;
		holder.avatar.setUser(avatarUrl, name, userId);
		// Only the creator's row uses FriendCache's display name plus the creator suffix; every
		// other row shows the raw name from the cursor.
		String nameDisplay = name;
		FriendCache cache = new FriendCache(userId,name,avatarUrl);
		if(creatorId != null && creatorId.equals(userId)) {
			nameDisplay = cache.getDisplayName() + "(" + getContext().getString(R.string.activity_create_name) + ")";
		}
		holder.name.setText(nameDisplay);
		CampusHelper.applyVerifyName(holder.name, userId);
		// The checkbox is hidden when no choice mode is active or the row is the logged-in user;
		// otherwise its state is taken from the selection at this position, so each rebind
		// corrects a recycled row.
		if (getChoiceMode() == 0
				|| LoochaSettings.getLoginUserId().equals(userId)) {
			holder.checkBox.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(isSelected(position));
		}
	}

	protected void onMemberClicked(View view) {
		// The position comes from the tag bindView writes on every bind.
		int position = ((Integer) view.getTag(com.teltano.loochadroid.R.id.position)).intValue();
		if (getChoiceMode() != 0) {
			Cursor selCursor = getCursor();
			// In choice mode the cursor is re-read so the logged-in user's own row cannot be
			// toggled.
			if (selCursor.moveToPosition(position)
					&& !LoochaSettings.getLoginUserId().equals(
							selCursor.getString(selCursor.getColumnIndex("_user_id")))) {
				toggleSelection(position);
			}
		} else {
			Cursor cursor = getCursor();
			if (cursor.moveToPosition(position)) {
				String avatarUrl = cursor.getString(cursor
						.getColumnIndex("_member_avatar"));
				String name = cursor.getString(cursor
						.getColumnIndex("_member_name"));
				String userId = cursor.getString(cursor
						.getColumnIndex("_user_id"));
				// Outside choice mode the member's id, name and avatar go to ActUserSpace as a
				// MediaResource under "chat_friend".
				MediaResource friend = new MediaResource(userId,
						name, avatarUrl);
				Intent intent = new Intent(getContext(),
						ActUserSpace.class);
				intent.putExtra("chat_friend",
						friend);
				getContext().startActivity(intent);
			} else {
				AppLogger.warn(logTag,"move cursor error");
			}
		}
	}

}
