/*
 * Holds one chat room message in two roles, as a cache row and as a notification. loadFrom copies
 * a ChatRoomMessage into the fields. toContentValues writes those fields, plus the nested content
 * and publisher beans, into one ContentValues row, and loadFromCursor reads them back. The
 * INotification methods build the title, text, tag and tap intent from the same fields. The owner
 * id is the room key for grouping and for the no-disturb preference.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.service.NotifyManager.INotification;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatRoomMessageCache implements Cacheable<ChatRoomMessage>, INotification{

	private Long id;
	private Long ownerId;
	private Long time;
	private String nickName;
	private CachePublisher userInfo = new CachePublisher();
	private PmConversation contents = new PmConversation();

	public int status;
	public int unread;
	@Deprecated
	public String notifyTitle;

	public ChatRoomMessageCache(){
		contents.setPrefixEnabled(false);
	}

	/**
	 * Runs loadFrom first, so the row reflects value. With a null value the fields keep what they
	 * already held. unread and notifyTitle are not written to the row.
	 */
	public ContentValues toContentValues(ContentValues values, ChatRoomMessage value) {
		if (values == null) {
			values = new ContentValues();
		}
		loadFrom(value);
		MContentBean.putValue(values, "_id", id);
		MContentBean.putValue(values, "_owner_id", ownerId);
		MContentBean.putValue(values, "_time", time);
		MContentBean.putValue(values, "_nick_name", nickName);
		MContentBean.putValue(values, "_status", status);
		contents.fillContentValues(values, null);
		userInfo.toContentValues(values, null);
		return values;
	}

	/**
	 * Returns true only for a non-null message. contents is overwritten only when the message
	 * carries mContents, so otherwise the earlier content survives. The publisher bean is rebuilt
	 * from the message's user id, name and avatar.
	 */
	@Override
	public boolean loadFrom(ChatRoomMessage cr) {
		boolean bSuccess = false;
		if(cr != null) {
			bSuccess = true;
			setId(cr.id);
			setOwnerId(cr.ownerId);
			setTime(cr.time);
			setNickName(cr.nickName);
			if(cr.mContents != null) {
				contents.loadFrom(cr.mContents);
			}
			this.status = cr.status;
			UserEntity user = new UserEntity(String.valueOf(cr.userId), cr.userName, cr.avatar);
			userInfo.loadFrom(user);
		}
		return bSuccess;
	}

	/**
	 * Reads only the columns present in the cursor's projection. A missing column leaves its field
	 * unchanged. The cursor must already be positioned on a row.
	 */
	public void loadFromCursor(Cursor cursor) {
		if(cursor != null) {
			int index = -1;
			index = cursor.getColumnIndex("_id");
			if(index != -1) {
				setId(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_owner_id");
			if(index != -1) {
				setOwnerId(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_nick_name");
			if(index != -1) {
				setNickName(cursor.getString(index));
			}
			index = cursor.getColumnIndex("_time");
			if(index != -1) {
				setTime(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_unread");
			if(index != -1) {
				setUnread(cursor.getInt(index));
			}
			index = cursor.getColumnIndex("_status");
			if(index != -1) {
				this.status = cursor.getInt(index);
			}
			userInfo.fillFromCursor(cursor);
			contents.readFromCursor(cursor);
		}
	}

	/**
	 * Named getId2 because getId() already returns the int notification id that INotification
	 * requires. Java cannot overload a method on its return type alone.
	 */
	public long getId2() {
		return ValueParser.unboxLong(id);
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOwnerId() {
		return ValueParser.unboxLong(ownerId);
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getTime() {
		return ValueParser.unboxLong(time);
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public CachePublisher getUserInfo() {
		return userInfo;
	}

	public PmConversation getContents() {
		return contents;
	}

	/**
	 * Falls back to the publisher's name when nickName is null or empty.
	 */
	public String getDisplayName(){
		if(TextUtils.isEmpty(nickName))
			return getUserInfo().publisherName;
		else
			return nickName;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	private Context getContext(){
		return BaseApplication.getInstance();
	}

	/**
	 * Every instance returns the same constant, and getTag supplies the per-room part.
	 */
	@Override
	public int getId() {
		return INotification.RANDOM_ID_3;
	}

	/**
	 * Returns the owner id as text, which the no-disturb checks below use as the room key. A null
	 * ownerId gives "null".
	 */
	@Override
	public String getTag() {
		return String.valueOf(ownerId);
	}

	@Override
	public long getWhen() {
		return getTime();
	}

	@Override
	public String getTicker(int count, int all) {
		return getContent(count, all);
	}

	/**
	 * The custom notifyTitle is used only when count is 1. Otherwise the generic resource title
	 * applies.
	 */
	@Override
	public String getTitle(int count, int all) {
		String title = getContext().getString(R.string.notification_cr_title);
		if(count == 1 && notifyTitle != null){
			title = notifyTitle;
		}
		return title;
	}

	/**
	 * Defaults to the multi-message string formatted with count and all. When count is 1, the text
	 * becomes "displayName:text". If all is also above 1, the multi string for all is put in
	 * front. For count 1 and all 3, the result is the prefix for 3 followed by the single line.
	 */
	@Override
	public String getContent(int count, int all) {
		String content = getContext().getString(R.string.notification_cr_message_multi, count, all);
		if(count == 1){
			content = getDisplayName() + ":" + contents.conversationText;
			if(all > 1){
				content = getContext().getString(R.string.notification_cr_multi, all) + content;
			}
		}
		return content;
	}

	@Override
	public Object getData() {
		return String.valueOf(getOwnerId());
	}

	/**
	 * Treats list as the String values from getData and counts the distinct ones. ["5","5"] has
	 * one, so it opens the group screen with group_Id "5". Two or more distinct ids, or an empty
	 * list, take the else branch with both tab indexes set to 0.
	 */
	@Override
	public Intent buildIntent(List<Object> list) {
		Set<String> groupedIDs = new HashSet<String>();
		@SuppressWarnings("unchecked")
		List<String> groupedIDList = (List<String>) (List) list;
		for(String e : groupedIDList){
			groupedIDs.add(e);
		}
		Intent intent = new Intent();
		if(groupedIDs.size() == 1){
			String ownerId = groupedIDList.get(0);
			intent.setClass(BaseApplication.getInstance(), AppConfig.getInstance().getAboutActivityClass());
			intent.putExtra("group_Id", ownerId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{
			intent.setClass(BaseApplication.getInstance(), AppConfig.getInstance().getSettingsActivityClass());
			intent.putExtra("tab_index", 0);
			intent.putExtra("sub_tab_index", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		intent.putExtra("is_from_notice", true);
		return intent;
	}

	@Override
	public boolean isAutoCancel() {
		return true;
	}

	@Override
	public boolean isOngoing() {
		return false;
	}

	/**
	 * All three alert checks read the same no-disturb setting for this room's tag. Muting a room
	 * therefore suppresses the notification, the sound and the vibration together.
	 */
	@Override
	public boolean isNotifiable() {
		return !CampusPreferences.isChatRoomNoDisturb(getTag());
	}

	@Override
	public boolean shouldPlaySound() {
		return !CampusPreferences.isChatRoomNoDisturb(getTag());
	}

	@Override
	public boolean shouldVibrate() {
		return !CampusPreferences.isChatRoomNoDisturb(getTag());
	}
}
