/*
 * Row bean for one conversation list entry. Its fields are set directly, through setters, or by
 * builders such as GroupCache.resolve. It is then written with toContentValues or restored with
 * loadFromCursor. loadFrom does nothing, so the written row is exactly the current field state.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.utils.ValueParser;

public class ConversationCache implements Cacheable<Object> {

	public String id;
	public int category;
	public String originalId;
	public String avatar;
	private String title;
	private String name;
	private String message;
	/**
	 * Stored in the _direction column as the text "true" or "false", and parsed back on read.
	 */
	public boolean outgoing;
	/**
	 * These fields are boxed, so each stays null until it is set. The getters unbox them through
	 * ValueParser.
	 */
	private Integer topUp;
	private Long time;
	private Integer unread;
	private Integer status;
	private Integer atFlag;
	private Integer allUnread;
	// 扩展字段
	public String metaInfo;
	/**
	 * Lives only in memory and is never read from or written to a row.
	 */
	public boolean enabled = false;

	/**
	 * loadFrom ignores its argument, so value has no effect on the output. allUnread and enabled
	 * are not written.
	 */
	public ContentValues toContentValues(ContentValues values, Object value) {
		if (values == null) {
			values = new ContentValues();
		}
		loadFrom(value);
		MContentBean.putValue(values, "_id", id);
		MContentBean.putValue(values, "_category", category);
		MContentBean.putValue(values, "_original_id", originalId);
		MContentBean.putValue(values, "_avatar", avatar);
		MContentBean.putValue(values, "_title", title);
		MContentBean.putValue(values, "_name", name);
		MContentBean.putValue(values, "_message", message);
		MContentBean.putValue(values, "_direction", String.valueOf(outgoing));
		MContentBean.putValue(values, "_top_up", topUp);
		MContentBean.putValue(values, "_time", time);
		MContentBean.putValue(values, "_unread", unread);
		MContentBean.putValue(values, "_status", status);
		MContentBean.putValue(values, "_at_flag", atFlag);
		MContentBean.putValue(values, "_meta_info", metaInfo);
		return values;
	}

	/**
	 * Always returns false and changes nothing. This bean is not built from a source model.
	 */
	@Override
	public boolean loadFrom(Object value) {
		return false;
	}

	/**
	 * Columns missing from the projection leave their fields unchanged. _all_unread is read as a
	 * string and then parsed, while the other integers use getInt.
	 */
	public void loadFromCursor(Cursor cursor) {
		if(cursor != null) {
			int index = -1;
			index = cursor.getColumnIndex("_id");
			if(index != -1) {
				id = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_category");
			if(index != -1) {
				category = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_original_id");
			if(index != -1) {
				originalId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_avatar");
			if(index != -1) {
				avatar = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_title");
			if(index != -1) {
				title = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_name");
			if(index != -1) {
				name = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_message");
			if(index != -1) {
				message = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_direction");
			if(index != -1) {
				outgoing = ValueParser.parseBoolean(cursor.getString(index));
			}
			index = cursor.getColumnIndex("_top_up");
			if(index != -1) {
				topUp = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_time");
			if(index != -1) {
				time = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_unread");
			if(index != -1) {
				unread = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_status");
			if(index != -1) {
				status = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_at_flag");
			if(index != -1) {
				atFlag = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_all_unread");
			if(index != -1) {
				setAllUnread(ValueParser.parseInt(cursor.getString(index)));
			}
			index = cursor.getColumnIndex("_meta_info");
			if(index != -1) {
				metaInfo = cursor.getString(index);
			}
		}
	}

	/**
	 * The title, name and message getters turn null into an empty string, so callers need no null
	 * checks.
	 */
	public String getTitle() {
		return (title == null ? "" : title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return (name == null ? "" : name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return (message == null ? "" : message);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTopUp(int topUp) {
		this.topUp = topUp;
	}

	public int getTopUp() {
		return ValueParser.unboxInt(topUp);
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return ValueParser.unboxLong(time);
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
	
	public int getUnread() {
		return ValueParser.unboxInt(unread);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAtFlag(int atFlag) {
		this.atFlag = atFlag;
	}

	public int getAtFlag() {
		return ValueParser.unboxInt(atFlag);
	}

	public void setAllUnread(int allUnread) {
		this.allUnread = allUnread;
	}

	public int getAllUnread() {
		return ValueParser.unboxInt(allUnread);
	}
}
