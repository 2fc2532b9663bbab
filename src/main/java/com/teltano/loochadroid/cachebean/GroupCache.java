/*
 * Caches one group. loadFrom copies a server Group into the fields, toContentValues writes them
 * with the manager's publisher columns into one row, and loadFromCursor reads them back. Setting
 * the id also refreshes the stick flag from CampusPreferences, so each load that sets an id
 * recomputes upTime from the stored preference. resolve turns the group into a ConversationCache
 * entry for the conversation list.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.utils.ValueParser;

public class GroupCache implements ModelProvider, Cacheable<Group> {

	public static int DB_VERSION = 18;
	/**
	 * The text flags "1" and "0", built with String.valueOf.
	 */
	public static final String TRUE_FLAG = String.valueOf(1);
	public static final String FALSE_FLAG = String.valueOf(0);

	public String name;
	public String avatar;
	public String memberCount;
	public String maxMember;
	public String qrCode;
	public String localName;

	private Long id;
	private Integer attribute;
	private Long time;
	private Long updateTime;
	/**
	 * A primitive, unlike the boxed fields beside it. It is 1 when CampusPreferences marks the
	 * room as stuck, else 0, and changes only through setId or setUpTime.
	 */
	private int upTime;
	private Integer atFlag;
	private CachePublisher userInfo = new CachePublisher();

	/**
	 * Calls loadFrom first. loadFrom never touches avatar, localName or atFlag, so those are
	 * written as currently held.
	 */
	public ContentValues toContentValues(ContentValues values, Group value) {
		if (values == null) {
			values = new ContentValues();
		}
		loadFrom(value);
		MContentBean.putValue(values, "_id", id);
		MContentBean.putValue(values, "_name", name);
		MContentBean.putValue(values, "_avatar", avatar);
		MContentBean.putValue(values, "_attribute", attribute);
		MContentBean.putValue(values, "_time", time);
		MContentBean.putValue(values, "_update_time", updateTime);
		MContentBean.putValue(values, "_member_count", memberCount);
		MContentBean.putValue(values, "_max_member", maxMember);
		MContentBean.putValue(values, "_qr_code", qrCode);
		MContentBean.putValue(values, "_up_time", upTime);
		MContentBean.putValue(values, "_local_name", localName);
		MContentBean.putValue(values, "_at_flag", atFlag);
		userInfo.toContentValues(values, null);
		return values;
	}

	/**
	 * Returns true only for a non-null group. id and attribute are parsed on every call. The other
	 * fields change only when the group supplies a non-null value, and the manager becomes the
	 * nested publisher.
	 */
	@Override
	public boolean loadFrom(Group vg) {
		boolean bSuccess = false;
		if (vg != null) {
			bSuccess = true;
			setId(ValueParser.parseLong(vg.id));

			if (vg.name != null) {
				name = vg.name;
			}
			setAttribute(ValueParser.parseInt(vg.attribute));
			if (vg.time != null) {
				setTime(ValueParser.parseLong(vg.time));
			}
			if (vg.update_time != null) {
				setUpdateTime(ValueParser.parseLong(vg.update_time));
			}
			if (vg.member_count != null) {
				memberCount = vg.member_count;
			}
			if (vg.max_member != null) {
				maxMember = vg.max_member;
			}
			if (vg.qrcode != null) {
				qrCode = vg.qrcode;
			}
			if (vg.manager != null) {
				userInfo.loadFrom(vg.manager);
			}
		}
		return bSuccess;
	}

	/**
	 * Reads only the columns in the projection. _up_time is not read here. When _id is present,
	 * setId recomputes upTime from preferences instead.
	 */
	public void loadFromCursor(Cursor cursor) {
		if (cursor != null) {
			int index = -1;
			index = cursor.getColumnIndex("_id");
			if (index != -1) {
				setId(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_name");
			if (index != -1) {
				name = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_avatar");
			if (index != -1) {
				avatar = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_attribute");
			if (index != -1) {
				setAttribute(cursor.getInt(index));
			}
			index = cursor.getColumnIndex("_time");
			if (index != -1) {
				setTime(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_update_time");
			if (index != -1) {
				setUpdateTime(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_member_count");
			if (index != -1) {
				memberCount = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_max_member");
			if (index != -1) {
				maxMember = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_qr_code");
			if (index != -1) {
				qrCode = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_local_name");
			if (index != -1) {
				localName = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_at_flag");
			if (index != -1) {
				atFlag = cursor.getInt(index);
			}
			userInfo.fillFromCursor(cursor);
		}
	}

	public long getId() {
		return ValueParser.unboxLong(id);
	}

	/**
	 * Also derives upTime from the stick preference keyed by the id text. For example, id 42
	 * checks "42" and yields 1 if that room is stuck.
	 */
	public void setId(long id) {
		this.id = id;
		setUpTime(CampusPreferences.isChatRoomStick(String.valueOf(id)) ? 1 : 0);
	}

	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}

	public long getTime() {
		return ValueParser.unboxLong(time);
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getUpTime() {
		return upTime;
	}

	public void setUpTime(int upTime) {
		this.upTime = upTime;
	}

	public CachePublisher getUserInfo() {
		return userInfo;
	}

	/**
	 * Uses localName when name is null or empty.
	 */
	public String getDisplayName() {
		if (TextUtils.isEmpty(name))
			return localName;
		else
			return name;
	}

	public int getAtFlag() {
		return ValueParser.unboxInt(atFlag);
	}

	/**
	 * Builds a fresh conversation entry with category 9 and the display name as its title. topUp
	 * is taken from upTime. A null id becomes the id "null".
	 */
	@Override
	public ConversationCache resolve() throws IllegalArgumentException {
		ConversationCache cc = new ConversationCache();
		cc.id = String.valueOf(id);
		cc.category = 9;
		cc.avatar = avatar;
		cc.setTitle(getDisplayName());
		cc.setTime(getTime());
		cc.setTopUp(getUpTime());
		cc.setAtFlag(getAtFlag());
		return cc;
	}
}
