/*
 * Shows the user's groups as a list of checkable cursor rows, each with logo, name, creation date,
 * member count and unread count. A row tap goes through the position tag to openGroup. openGroup
 * rebuilds a Group from the cursor with groupFromCursor, then either returns it to the calling
 * activity or opens it, depending on the choice mode. groupFromCursor is static, so it also works
 * for any cursor with the same columns.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.controls.download.GroupLogoLoadableImageView;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 群组列表适配器
 */
public class AdapterGroups extends CheckableCursorAdapter {
	private String TAG = AdapterGroups.class.getSimpleName();

	public AdapterGroups(Context context) {
		super(context, R.layout.layout_loocha_groups_item);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// The listener is created once per view and reads the row position from the tag that
		// bindView sets.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGroup((Integer)v.getTag(com.teltano.loochadroid.R.id.position));
			}
		});
		GroupsHolder holder = new GroupsHolder();
		holder.logo = (GroupLogoLoadableImageView) view.findViewById(R.id.id_loocha_groups_item_logo);
		// Clicks on the logo fall through to the row so they open the group.
		holder.logo.setClickable(false);
		holder.name = (TextView) view.findViewById(R.id.id_loocha_groups_item_name);
		holder.time = (TextView) view.findViewById(R.id.id_loocha_groups_item_time);
		holder.memberCount = (TextView) view.findViewById(R.id.id_loocha_groups_item_count);
		holder.newCount = (TextView) view.findViewById(R.id.id_loocha_groups_item_new_count);
		view.setTag(holder);
		return view;
	}

	public static class GroupsHolder {
		public GroupLogoLoadableImageView logo;
		public TextView name;
		public TextView time;
		public TextView memberCount;
		public TextView newCount;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		GroupsHolder holder = (GroupsHolder) view.getTag();
		String logo = cursor.getString(cursor.getColumnIndex("_logo"));
		String itemName = cursor.getString(cursor.getColumnIndex("_name"));
		String time = cursor.getString(cursor.getColumnIndex("_create_time"));
		int memberCount = cursor.getInt(cursor.getColumnIndex("_member_count"));
		view.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
		holder.logo.loadImage(logo);
		holder.name.setText(itemName);
		String times = getContext().getString(R.string.str_group_edit_time,
				DateUtils2.formatWithPattern(ValueParser.parseLong(time),getContext().getString(R.string.year_month_day_formate)));
		// All spaces are removed from the formatted date text.
		holder.time.setText(times.replaceAll(" ", ""));
		// A count of zero or less hides the member label.
		if (memberCount > 0) {
			holder.memberCount.setVisibility(View.VISIBLE);
			holder.memberCount.setText(getContext().getString(R.string.group_member_item_count,
					String.valueOf(memberCount)));
		} else {
			holder.memberCount.setVisibility(View.GONE);
		}
		// The unread column is optional; getColumnIndex returns -1 when the cursor lacks it, and
		// the badge is then hidden.
		int newCountIndex = cursor.getColumnIndex("_latest_msg_local_count");
		if(newCountIndex != -1) {
			int newCount = cursor.getInt(newCountIndex);
			if(newCount > 0) {
				holder.newCount.setText(formatNewCount(newCount));
				holder.newCount.setVisibility(View.VISIBLE);
			} else {
				holder.newCount.setVisibility(View.GONE);
			}
		} else {
			holder.newCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Pads single digits and caps large counts: 5 gives "05", 42 gives "42", 150 gives "99+".
	 */
	private String formatNewCount(int newCount){
		if(newCount < 10){
			return "0" + newCount;
		}
		return newCount > 99 ? "99+" : String.valueOf(newCount);
	}

	/**
	 * In choice mode 1 the group is returned to the calling activity as its result, and that
	 * activity finishes. In mode 2 nothing happens. Otherwise the group opens only when its verify
	 * value matches Group.LEAGUE_VERIFY_GROUP.
	 */
	public void openGroup(int pos) {
		Cursor cursor = getCursor();
		if (!cursor.moveToPosition(pos)) {
			AppLogger.warn(TAG, "cursor can't move to position error");
			return;
		}
		Group group = groupFromCursor(cursor);
		if (getChoiceMode() == 1) {
			// A context that is not an Activity has no result to set, so the tap does nothing.
			if (getContext() instanceof Activity) {
				Intent intent = new Intent();
				intent.putExtra("group", group);
				((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
				((Activity) getContext()).finish();
			}
		} else if (getChoiceMode() != 2
				&& TextUtils.equals(group.getVerify(), String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
			AdapterNewGroup.openGroup(getContext(), group);
		}
	}

	/**
	 * 由游标当前行构建群组
	 */
	public static Group groupFromCursor(Cursor cursor) {
		String groupId = cursor.getString(cursor.getColumnIndex("_group_id"));
		String logo = cursor.getString(cursor.getColumnIndex("_logo"));
		String name = cursor.getString(cursor.getColumnIndex("_name"));
		String type = cursor.getString(cursor.getColumnIndex("_type"));
		String description = cursor.getString(cursor.getColumnIndex("_description"));
		String tagsStr = cursor.getString(cursor.getColumnIndex("_tags"));
		String time = cursor.getString(cursor.getColumnIndex("_create_time"));
		String owner_id = cursor.getString(cursor.getColumnIndex("_owner_id"));
		String enterpriseId=cursor.getString(cursor.getColumnIndex("_enterprise_id"));
		String cover = cursor.getString(cursor.getColumnIndex("_background"));
		String signature = cursor.getString(cursor.getColumnIndex("_signature"));
		String member_count = cursor.getString(cursor.getColumnIndex("_member_count"));
		String cover_id = cursor.getString(cursor.getColumnIndex("_cover_id"));
		String creatorName = cursor.getString(cursor.getColumnIndex("_creator_name"));
		String creatorAvatar = cursor.getString(cursor.getColumnIndex("_creator_avatar"));
		// The invite message id and notify flag are optional columns; when they are absent they
		// stay null and 0.
		int isInvitedGroup = cursor.getInt(cursor.getColumnIndex("_isinvited_group"));
		int inviteMessageIndex = cursor.getColumnIndex("_invite_message_id");
		String maxMember = cursor.getString(cursor.getColumnIndex("_max_member"));
		int verify = cursor.getInt(cursor.getColumnIndex("_verify"));
		String inviteMessageId = null;
		if(inviteMessageIndex != -1){
			inviteMessageId = cursor.getString(inviteMessageIndex);
		}
		int groupNotifyFlag = 0;
		int notifyIndex = cursor.getColumnIndex("_notify");
		if(notifyIndex != -1){
			groupNotifyFlag = cursor.getInt(notifyIndex);
		}
		String schoolName=cursor.getString(cursor.getColumnIndex("_school_name"));
		UserEntity userEntity = new UserEntity();
		userEntity.setId(owner_id);
		userEntity.setName(creatorName);
		userEntity.setAvatar(creatorAvatar);
		Group group = new Group();
		group.id = groupId;
		group.logo = logo;
		group.name = name;
		group.description = description;
		group.owner_id = owner_id;
		group.type = type;
		group.time = time;
		group.enterprise_id = enterpriseId;
		group.manager = userEntity;
		group.isInvitedGroup = isInvitedGroup;
		group.inviteMessageId = inviteMessageId;
		group.notifyFlag = groupNotifyFlag;
		group.cover = cover;
		group.cover_id = cover_id;
		group.signature = signature;
		group.member_count = member_count;
		group.max_member = maxMember;
		// verify is stored as a string so openGroup can compare it to the constant as text.
		group.verify = String.valueOf(verify);
		group.school_name=schoolName;
		// When isGradeGroup reports true, the group gets a single localized tag and the stored tag
		// string is ignored. Otherwise the stored string is split on single spaces and blank
		// pieces dropped, so "a  b" gives [a, b]. With a null string, tags are not set at all.
		if (group.isGradeGroup()) {
			List<String> tags = new ArrayList<String>();
			tags.add(BaseApplication.getInstance().getString(R.string.league_faculty));
			group.tags = tags;
        } else if (tagsStr != null) {
			List<String> tags = new ArrayList<String>();
			for (String t : Arrays.asList(tagsStr.split(" "))) {
				if (!StringUtils.isBlank(t)) {
					tags.add(t);
				}
			}
			group.tags = tags;
		}
		return group;
	}
}
