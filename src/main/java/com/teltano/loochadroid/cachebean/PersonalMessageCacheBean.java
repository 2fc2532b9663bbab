/*
 * Moves a private message between three forms: the PersonalMessage server model, rows of the local
 * message table, and rows from a server-side cursor with its own column names. Scalar fields live
 * on this bean, while the message content lives in the PmConversation body, which loads and stores
 * its own columns alongside them. Through NotifyManager.INotification the same bean also describes
 * the notification for an incoming message. It picks the title, text and target screen by whether
 * the extra type marks a friend request and by how many senders and messages are grouped together.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PersonalMessageCacheBean implements
		Cacheable<PersonalMessage>, NotifyManager.INotification {

	public String messageId;
	
	/**
	 * Boxed fields stay null until a source sets them; their getters turn them into primitives
	 * through ValueParser.
	 */
	private Integer messageType;
	
	public String otherId;
	
	public String otherName;
	public String otherAvatar;
	
	public String enterpriseId;
	
	private Long time;
	
	private Integer unreadCount;
	
	private Integer status;
	
	/**
	 * True when the message was sent by this user; stored in the table as the text "true" or
	 * "false".
	 */
	public boolean outgoing;
	
	/**
	 * Created by the constructor so that the load and store methods can use it at once.
	 */
	public PmConversation messageBody;
	
	public PersonalMessageCacheBean() {
		messageBody = new PmConversation();
	}
	
	/**
	 * Loads the model first, then writes the bean's fields and has the body add its own columns to
	 * the same ContentValues; a null values argument starts a new one.
	 */
	public ContentValues toContentValues(ContentValues values, PersonalMessage model) {
		if (values == null) {
			values = new ContentValues();
		}
		
		loadFrom(model);
		
		MContentBean.putValue(values, "_id", messageId);
		MContentBean.putValue(values, "_message_type", messageType);
		MContentBean.putValue(values, "_other_id", otherId);
		MContentBean.putValue(values, "_other_name", otherName);
		MContentBean.putValue(values, "_other_avatar", otherAvatar);
		MContentBean.putValue(values, "_enterprise_id", enterpriseId);
		// Direction is written as text, which loadFromCursor parses back with
		// ValueParser.parseBoolean.
		MContentBean.putValue(values, "_direction", String.valueOf(outgoing));
		MContentBean.putValue(values, "_time", time);
		MContentBean.putValue(values, "_unread", unreadCount);
		MContentBean.putValue(values, "_status", status);
		
		messageBody.fillContentValues(values, null);
		
		return values;
	}

	@Override
	public boolean loadFrom(PersonalMessage model) {
		if (model != null) {
			// A message id of "0" counts as no id and leaves any earlier messageId in place.
			if (model.message != null && !String.valueOf(0).equals(model.message)) {
				this.messageId = model.message;
			}
			if (model.message_type != null) {
				messageType = ValueParser.parseInt(model.message_type);
			}
			if (model.other != null) {
				otherId = model.other;
			}
			if (model.enterprise_id != null) {
				enterpriseId = model.enterprise_id;
			}
			// Status is copied without a null check, unlike the neighbouring fields, which keep
			// their old values when the model has none.
			status = model.status;
			if (model.time != null) {
				time = ValueParser.parseLong(model.time);
			}
			if (model.read != null) {
				// The server sends read as text: "true" gives 0 unread, any other non-null value
				// gives 1, and a null read leaves unreadCount unchanged.
				unreadCount = String.valueOf(true).equals(model.read) ? 0 : 1;
			}
			// Any dir other than "true", null included, marks the message as incoming.
			outgoing = String.valueOf(true).equals(model.dir);
			if (model.entity != null) {
				UserEntity entity = model.entity;
				if (entity.name != null) {
					otherName = entity.name;
				}
				if (entity.avatar != null) {
					otherAvatar = entity.avatar;
				}
			}
			// The body gets the direction before it loads the content, and loadFromCursor keeps
			// the same order.
			messageBody.updatePrefix(outgoing);
			messageBody.loadFrom(model.content);
		} else {
			// Only a null model returns false; any other model returns true, even one that carried
			// no fields.
			return false;
		}
		
		return true;
	}

	/**
	 * Reads the columns written by toContentValues, and missing columns leave fields as they were.
	 * The body then reads its own columns from the same row.
	 */
	public void loadFromCursor(Cursor cursor) {
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex("_id");
			if (columnIndex != -1) {
				this.messageId = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_message_type");
			if (columnIndex != -1) {
				this.messageType = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_other_id");
			if (columnIndex != -1) {
				this.otherId = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_other_name");
			if (columnIndex != -1) {
				this.otherName = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_other_avatar");
			if (columnIndex != -1) {
				this.otherAvatar = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_enterprise_id");
			if (columnIndex != -1) {
				this.enterpriseId = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_direction");
			if (columnIndex != -1) {
				this.outgoing = ValueParser.parseBoolean(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_time");
			if (columnIndex != -1) {
				this.time = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_unread");
			if (columnIndex != -1) {
				this.unreadCount = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_status");
			if (columnIndex != -1) {
				this.status = cursor.getInt(columnIndex);
			}
			messageBody.updatePrefix(outgoing);
			messageBody.readFromCursor(cursor);
		}
	}
	
	/**
	 * Fills the bean from a cursor whose columns differ from the local table. The id comes from
	 * _server_id, time and message type arrive as text and are parsed, and the body's parts are
	 * set one by one instead of through readFromCursor.
	 */
	public void loadFromServerCursor(Cursor cursor) {
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex("_server_id");
			if (columnIndex != -1) {
				this.messageId = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_other_id");
			if (columnIndex != -1) {
				this.otherId = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_message_type");
			if (columnIndex != -1) {
				this.messageType = ValueParser.parseInt(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_display_time");
			if (columnIndex != -1) {
				this.time = ValueParser.parseLong(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_direction");
			// Name and avatar are read only when the row has a _direction column, and the other id
			// is read again here.
			if (columnIndex != -1) {
				String direction = cursor.getString(columnIndex);
				this.outgoing = String.valueOf(true).equals(direction);
				columnIndex = cursor.getColumnIndex("_other_id");
				if (columnIndex != -1) {
					this.otherId = cursor.getString(columnIndex);
				}
				columnIndex = cursor.getColumnIndex("_name");
				if (columnIndex != -1) {
					this.otherName = cursor.getString(columnIndex);
				}
				columnIndex = cursor.getColumnIndex("_avatar");
				if (columnIndex != -1) {
					this.otherAvatar = cursor.getString(columnIndex);
				}
			}
			columnIndex = cursor.getColumnIndex("_text_message");
			if (columnIndex != -1) {
				this.messageBody.textMessage = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_status");
			if (columnIndex != -1) {
				this.status = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_voice_url");
			if (columnIndex != -1) {
				this.messageBody.voiceUrl = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_voice_duration");
			if (columnIndex != -1) {
				this.messageBody.voiceDuration = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_music_count");
			if (columnIndex != -1) {
				this.messageBody.setMusicCount(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_music_name");
			if (columnIndex != -1) {
				this.messageBody.musicName = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_vedio_count");
			if (columnIndex != -1) {
				this.messageBody.setVideoCount(cursor.getInt(columnIndex));
			}
			// The photo count must be set before the thumbnail column below is read, because it
			// decides where that thumbnail is stored.
			columnIndex = cursor.getColumnIndex("_photo_count");
			if (columnIndex != -1) {
				this.messageBody.setPhotoCount(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_thumb_url_1");
			if (columnIndex != -1) {
				// With a photo count of 2 the first thumbnail becomes the photo thumbnail; with 0
				// it is taken as the video thumbnail.
				if (this.messageBody.getPhotoCount() > 0) {
					this.messageBody.thumb1Url = cursor.getString(columnIndex);
				} else {
					this.messageBody.videoThumb1Url = cursor.getString(columnIndex);
				}
			}
			columnIndex = cursor.getColumnIndex("_enterprise_id");
			if (columnIndex != -1) {
				this.enterpriseId = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_extra_type");
			if (columnIndex != -1) {
				this.messageBody.setExtraMcontentType(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_conversation_type");
			if (columnIndex != -1) {
				this.messageBody.conversationType = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_conversation_text");
			if (columnIndex != -1) {
				this.messageBody.conversationText = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_mcontents_buf");
			if (columnIndex != -1) {
				String _content = cursor.getString(columnIndex);
				// An empty buffer is skipped, and JSON that fails to parse is printed and ignored,
				// so the body keeps its earlier content buffer.
				try {
					if(!TextUtils.isEmpty(_content)){
						MContentList mcl = JsonSerializer.fromJsonString(_content, MContentList.class);
						this.messageBody.setContentBuffer(mcl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public int getMessageType() {
		return ValueParser.unboxInt(messageType);
	}
	
	public int getUnreadCount() {
		return ValueParser.unboxInt(unreadCount);
	}

	public int getStatus() {
		return ValueParser.unboxInt(status);
	}

	public long getTime() {
		return ValueParser.unboxLong(time);
	}

	public int getConversationType() {
		return messageBody.conversationType;
	}
	
	public String getConversationText() {
		return messageBody.conversationText;
	}
	
	public int getExtraType() {
		return messageBody.getExtraMcontentType();
	}
	
	public MContentList getContents() {
		return messageBody.contentBuffer;
	}
	
	@Override
	public int getId() {
		// extra types 4 and 36 are friend requests
		return (getExtraType() == 4 || getExtraType() == 36
		? RANDOM_ID_2 : RANDOM_ID_1);
	}
	
	/**
	 * The tag is the other party's id, so it depends on who sent the message rather than on the
	 * message itself.
	 */
	@Override
	public String getTag() {
		return otherId;
	}
	
	@Override
	public long getWhen() {
		return getTime();
	}
	
	@Override
	public String getTicker(int senderCount, int messageCount) {
		return getContent(senderCount, messageCount);
	}
	
	/**
	 * Example: one sender with three messages gives the sender's display name followed by the
	 * multi-message suffix formatted with 3. One sender with one message gives the name alone, and
	 * two or more senders give the generic title. Friend requests use their own title whatever the
	 * counts.
	 */
	@Override
	public String getTitle(int senderCount, int messageCount) {
		String title;
		if (getExtraType() == 4 || getExtraType() == 36) {
			title = getContext().getString(R.string.notification_friend_request_title);
		} else {
			title = new FriendCache(otherId, otherName, otherAvatar).getDisplayName();
			if (senderCount == 1) {
				if (messageCount > 1) {
					title += getContext().getString(R.string.notification_pm_title_multi, messageCount);
				}
			} else {
				title = getContext().getString(R.string.notification_pm_title);
			}
		}
		return title;
	}
	
	@Override
	public String getContent(int senderCount, int messageCount) {
		if (getExtraType() == 4) {
			if (senderCount == 1) {
				return getContext().getString(R.string.notification_friend_request_msg, otherName);
			} else {
				return getContext().getString(R.string.notification_friend_request_msg_multi, senderCount);
			}
		} else if (getExtraType() == 36) {
			if (senderCount == 1) {
				return getContext().getString(R.string.notification_friend_request_sms_msg, otherName);
			} else {
				return getContext().getString(R.string.notification_friend_request_msg_multi, senderCount);
			}
		} else if (senderCount > 1 && messageCount > 1) {
			return getContext().getString(R.string.notification_pm_message_multi, senderCount, messageCount);
		}
		return getConversationText();
	}
	@Override
	public Object getData() {
		return new FriendCache(otherId, otherName, otherAvatar);
	}
	/**
	 * data must hold FriendCache entries, one per grouped message; the raw casts below throw
	 * ClassCastException on any other element type.
	 */
	@Override
	public Intent buildIntent(List<Object> data) {
		Intent intent = new Intent();
		if (getExtraType() == 4 || getExtraType() == 36) {
			intent.setClass(getContext(),AppConfig.getInstance().getProfileActivityClass());
			intent.putExtra("friend_invite", true);
		} else {
			// Counting distinct user ids shows whether all grouped messages come from one sender.
			// Three messages from the same user give a set of size 1, so the first entry is passed
			// as chat_friend; several users lead to the tabbed screen instead.
			Set<String> uids = new HashSet<String>();
			for (FriendCache f : (List<FriendCache>) (List) data) {
				uids.add(f.userId);
			}
			if (uids.size() == 1) {
				FriendCache f = (FriendCache) data.get(0);
				if(f.relation == 3) {
					intent.setClass(getContext(), AppConfig.getInstance().getPhotoActivityClass());
				}else {
					intent.setClass(getContext(), AppConfig.getInstance().getWebActivityClass());
				}
				intent.putExtra("chat_friend", f.toRecord());
			} else {
				intent.setClass(getContext(), AppConfig.getInstance().getSettingsActivityClass());
				intent.putExtra("tab_index", 0);
				intent.putExtra("sub_tab_index", 0);
			}
		}
		// The context is the application rather than an activity, so FLAG_ACTIVITY_NEW_TASK is
		// needed to start an activity from it. CLEAR_TOP removes activities above an existing
		// instance of the target.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("is_from_notice", true);
		return intent;
	}
	/**
	 * These overrides fix the notification's behaviour: it is dismissed on tap, is not ongoing, is
	 * always shown, and plays sound and vibrates.
	 */
	@Override
	public boolean isAutoCancel() {
		return true;
	}
	@Override
	public boolean isOngoing() {
		return false;
	}
	@Override
	public boolean isNotifiable() {
		return true;
	}
	@Override
	public boolean shouldPlaySound() {
		return true;
	}
	@Override
	public boolean shouldVibrate() {
		return true;
	}

	/**
	 * Every string and intent uses the application context, so the bean needs no activity to build
	 * a notification.
	 */
	private Context getContext() {
		return BaseApplication.getInstance();
	}
}
