/*
 * Notice subclass that holds cached notice data, fills itself from a database cursor and turns
 * itself into a ConversationCache entry. loadFromCursor sets only the id, type, user name, title,
 * message and time columns it finds. resolve then reads those values back through the Notice
 * getters and this bean's own fields to build the conversation.
 */
package com.teltano.loochadroid.cachebean;

import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.List;

public class NoticeCacheBean extends Notice implements ModelProvider {
	
	public String extraData;
	public long createTime = 0;
	public long updateTime = 0;
	public long readTime = 0;
	public int status;
	public boolean read = false;
	public boolean enabled = false;
	public boolean unread;
	public String extraId;
	public String title;
	public String message;
	public List<String> receivers;
	public String subtitle;
	public int priority;
	public String senderName;
	public String senderAvatar;
	public String thumbUrl;
	public String actionUrl;
	public String detailUrl;
	public String messageId;
	public String groupId;
	public String groupLogo;
	public String oldName;
	public String ownerPic;
	public String otherPic;
	public int objType;
	public int messageObjType;
	public long commendationCount;
	public long commentCount;
	public long shareCount;
	public String conversationId;
	public int conversationCategory;
	public int noticeCategory;
	public List<String> noticeIds;
	public String expireTime;
	public boolean markAsRead;
	public boolean cached;
	public boolean noRecord;
	public boolean clearExpired;
	public boolean keepLocal;
	
	public NoticeCacheBean(){
		super();
	}
	/**
	 * Copies the Notice state through the parent constructor plus four of this class's fields. The
	 * receivers list is shared by reference, and every other field declared here keeps its
	 * default.
	 */
	public NoticeCacheBean(NoticeCacheBean notice) {
		super(notice);
		this.extraId = notice.extraId;
		this.title = notice.title;
		this.message = notice.message;
		this.receivers = notice.receivers;
	}
	/**
	 * Only the parent Notice state is copied; the fields declared in this class keep their
	 * defaults.
	 */
	public NoticeCacheBean(Notice confessionCacheBean) {
		super(confessionCacheBean);
	}
	
	/**
	 * Each column is read only if the cursor has it, so a partial projection leaves the other
	 * fields untouched.
	 */
	public void loadFromCursor(Cursor cursor) {
		if (cursor != null) {
			int dataIndex = cursor.getColumnIndex("_id");
			if (dataIndex != -1) {
				setId(cursor.getString(dataIndex));
			}
			dataIndex = cursor.getColumnIndex("_type");
			if (dataIndex != -1) {
				setType(cursor.getString(dataIndex));
			}
			dataIndex = cursor.getColumnIndex("_user_name");
			if (dataIndex != -1) {
				setUser_name(cursor.getString(dataIndex));
			}
			dataIndex = cursor.getColumnIndex("_title");
			if (dataIndex != -1) {
				this.title = cursor.getString(dataIndex);
			}
			dataIndex = cursor.getColumnIndex("_message");
			if (dataIndex != -1) {
				this.message = cursor.getString(dataIndex);
			}
			dataIndex = cursor.getColumnIndex("_time");
			if (dataIndex != -1) {
				setTime(cursor.getString(dataIndex));
			}
		}
	}
	@Override
	public ConversationCache resolve()
			throws IllegalArgumentException {
		ValueParser.parseInt(getType());
		ConversationCache conversation = new ConversationCache();
		// Every resolved notice gets the same conversation id and category 2, so notices share one
		// conversation id, and originalId keeps the link back to the notice itself.
		conversation.id = String.valueOf(2);
		conversation.category = 2;
		conversation.enabled = enabled;
		conversation.originalId = getId();
		conversation.setName(getUser_name());
		// A null or empty title falls back to the message text as the preview.
		conversation.setMessage(TextUtils.isEmpty(this.title)?this.message:this.title);
		conversation.setTime(ValueParser.parseLong(getTime()));
		return conversation;
	}
}
