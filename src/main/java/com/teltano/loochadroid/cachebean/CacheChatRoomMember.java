/*
 * Caches one chat room member as a database row and as a Parcel. loadFrom merges a server
 * ChatRoomMember into the fields, and toContentValues calls it before writing each field under an
 * underscore-prefixed column. fromCursor reads those same columns back. A pinyin sort key is
 * computed and stored only when pinyinEnabled is set and a name or nick exists.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.campus.ChatRoomMember;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.ValueParser;

public class CacheChatRoomMember implements Parcelable, Cacheable<ChatRoomMember> {

	/**
	 * Boxed, so these stay null until a setter or loadFrom assigns them.
	 */
	private Long owner;
	/**
	 * Kept as a decimal string: setUid turns a long into text, and getUid parses it back through
	 * ValueParser.
	 */
	public String uid;
	public String name;
	public String avatar;
	public String nick;
	private Boolean disabled;
	private Long time;
	private Long update;

	/**
	 * Sort key built by FriendCache2.buildSortKey from name and nick; updatePinyin refreshes it,
	 * and fromCursor reads it from the _pinyin column.
	 */
	public String pinyin;
	public int sortIndex;

	/** 标记是否开启了拼音 */
	private boolean pinyinEnabled = false;

	/**
	 * Merges the model first, so the values show the merged state and not only the model; a null
	 * values argument gets a fresh ContentValues, which is returned.
	 */
	public ContentValues toContentValues(ContentValues values, ChatRoomMember model) {
		if (values == null) {
			values = new ContentValues();
		}
		loadFrom(model);
		// _id is the constant "0" whatever the model holds.
		MContentBean.putValue(values, "_id", "0");
		MContentBean.putValue(values, "_owner", owner);
		MContentBean.putValue(values, "_uid", uid);
		MContentBean.putValue(values, "_name", name);
		MContentBean.putValue(values, "_avatar", avatar);
		MContentBean.putValue(values, "_nick", nick);
		// Stored as text; fromCursor turns it back into a boolean with ValueParser.parseBoolean.
		MContentBean.putValue(values, "_disabled", String.valueOf(disabled));
		MContentBean.putValue(values, "_time", time);
		MContentBean.putValue(values, "_update", update);

		// When no key is generated, _pinyin is left out of the values altogether rather than
		// written empty.
		if (shouldGeneratePinyin()) {
			MContentBean.putValue(values, "_pinyin", pinyin);
		}
		return values;
	}

	public boolean shouldGeneratePinyin() {
		return pinyinEnabled && (name != null || nick != null);
	}

	@Override
	public boolean loadFrom(ChatRoomMember model) {
		boolean result = false;
		if (model != null) {
			setOwner(model.owner);
			setUid(model.uId);
			if (model.name != null) {
				this.name = model.name;
			}
			if (model.avatar != null) {
				this.avatar = model.avatar;
			}
			if (model.nick != null) {
				this.nick = model.nick;
			}
			setDisabled(model.disabled);
			setTime(model.time);
			setUpdate(model.update);

			updatePinyin();
			result = true;
		}
		return result;
	}

	/**
	 * Each field is set only if its column is in the cursor's projection, so a narrow projection
	 * leaves the other fields as they were; a null cursor does nothing.
	 */
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			int index = cursor.getColumnIndex("_owner");
			if (index != -1) {
				setOwner(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_uid");
			if (index != -1) {
				setUid(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_name");
			if (index != -1) {
				this.name = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_avatar");
			if (index != -1) {
				this.avatar = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_nick");
			if (index != -1) {
				this.nick = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_disabled");
			if (index != -1) {
				setDisabled(ValueParser.parseBoolean(cursor.getString(index)));
			}
			index = cursor.getColumnIndex("_time");
			if (index != -1) {
				setTime(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_update");
			if (index != -1) {
				setUpdate(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_pinyin");
			if (index != -1) {
				this.pinyin = cursor.getString(index);
			}
		}
	}

	/**
	 * When the condition fails, the previous pinyin value is kept, not cleared.
	 */
	public void updatePinyin() {
		if (shouldGeneratePinyin()) {
			pinyin = FriendCache2.buildSortKey(name, nick);
		}
	}

	public void setOwner(long owner) {
		this.owner = owner;
	}

	public long getUid() {
		return ValueParser.parseLong(uid);
	}

	public void setUid(long uid) {
		this.uid = uid + "";
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUpdate(long update) {
		this.update = update;
	}

	/**
	 * A friend name from FriendProcessor2 wins, then a non-empty nick, then name; e.g. no friend
	 * name and nick "" returns name.
	 */
	public String getDisplayName() {
		FriendProcessor2 friendProcessor2 = ProcessorRegistry.getProcessor(FriendProcessor2.class);
		String friendName = friendProcessor2.getFriendName(String.valueOf(this.uid));
		if (TextUtils.isEmpty(friendName)) {
			if (TextUtils.isEmpty(this.nick)) {
				friendName = this.name;
			} else {
				friendName = this.nick;
			}
		}
		return friendName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(name);
		dest.writeString(avatar);
		dest.writeString(nick);
	}

	public void readFromParcel(Parcel src) {
		this.uid = src.readString();
		this.name = src.readString();
		this.avatar = src.readString();
		this.nick = src.readString();
	}

	/**
	 * Builds an empty instance and fills it with readFromParcel.
	 */
	public static final Parcelable.Creator<CacheChatRoomMember> CREATOR = new Parcelable.Creator<CacheChatRoomMember>() {
		@Override
		public CacheChatRoomMember createFromParcel(Parcel source) {
			CacheChatRoomMember cChatRoomMember = new CacheChatRoomMember();
			cChatRoomMember.readFromParcel(source);
			return cChatRoomMember;
		}

		@Override
		public CacheChatRoomMember[] newArray(int size) {
			return new CacheChatRoomMember[size];
		}
	};
}
