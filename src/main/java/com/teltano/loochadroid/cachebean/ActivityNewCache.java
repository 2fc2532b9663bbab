/*
 * Maps one activity record between the server model, an Android ContentValues row and a database
 * Cursor row. toContentValues first copies the model into the fields through loadFrom and then
 * writes every field under its column name. readFromCursor fills the same fields back from
 * whichever of those columns the cursor holds. The fields are shared by all three paths, so each
 * call overwrites what an earlier one left, and the column names written and read match, so a
 * stored row can be read back into a fresh instance.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;

import java.io.Serializable;

public class ActivityNewCache implements Cacheable<ActivityNewInfo>, Serializable {

	/**
	 * Set by the int constructor, but loadFrom replaces it whenever it gets a non-null model, so
	 * the constructor value is only written out when toContentValues gets a null model.
	 */
	private int flag;
	public String name;
	public String typeName;
	public String logo;
	private long rowId;
	/**
	 * Boxed fields stay null until loadFrom, readFromCursor or a setter assigns them.
	 */
	private Long groupId;
	private Integer type;
	private Integer template;
	private Integer level;
	private Long startTime;
	private Long endTime;
	private Long attribute;
	private Integer praiseCount;

	public ActivityNewCache() {
	}

	public ActivityNewCache(int flag) {
		this.flag = flag;
	}

	/**
	 * Reuses the passed ContentValues, or creates one when it is null, and returns whichever was
	 * filled. loadFrom runs before the puts, so the row reflects the model; with a null model
	 * nothing is copied and the values left by earlier calls are written instead.
	 */
	public ContentValues toContentValues(ContentValues values, ActivityNewInfo activityNewInfo) {
		if (values == null) {
			values = new ContentValues();
		}
		loadFrom(activityNewInfo);
		MContentBean.putValue(values, "_id", rowId);
		MContentBean.putValue(values, "_flag", flag);
		MContentBean.putValue(values, "_group_id", groupId);
		MContentBean.putValue(values, "_name", name);
		MContentBean.putValue(values, "_type", type);
		MContentBean.putValue(values, "_type_name", typeName);
		MContentBean.putValue(values, "_template", template);
		MContentBean.putValue(values, "_level", level);
		MContentBean.putValue(values, "_logo", logo);
		MContentBean.putValue(values, "_start_time", startTime);
		MContentBean.putValue(values, "_end_time", endTime);
		MContentBean.putValue(values, "_attribute", attribute);
		MContentBean.putValue(values, "_praise_count", praiseCount);
		return values;
	}

	@Override
	public boolean loadFrom(ActivityNewInfo activityNewInfo) {
		// A null model returns false and leaves every field untouched.
		if (activityNewInfo != null) {
			setRowId(activityNewInfo.id);
			setFlag(activityNewInfo.flag);
			setGroupId(activityNewInfo.groupId);
			// The three strings are only replaced when the model's value is non-null, so a missing
			// name, typeName or logo keeps the earlier value, while the numeric fields are always
			// overwritten.
			if (activityNewInfo.name != null)
				this.name = activityNewInfo.name;
			setType(activityNewInfo.type);
			if (activityNewInfo.typeName != null)
				this.typeName = activityNewInfo.typeName;
			setTemplate(activityNewInfo.template);
			setLevel(activityNewInfo.level);
			if (activityNewInfo.logo != null)
				this.logo = activityNewInfo.logo;
			setStartTime(activityNewInfo.startTime);
			setEndTime(activityNewInfo.endTime);
			setAttribute(activityNewInfo.attribute);
			setPraiseCount(activityNewInfo.praiseCount);
			return true;
		}
		return false;
	}

	/**
	 * Reads the cursor's current row without moving it, so the caller must position it first. A
	 * column missing from the projection gives index -1 and leaves that field as it was, so a
	 * partial query updates only the columns it selects. A null cursor changes nothing.
	 */
	public void readFromCursor(Cursor cur) {
		if (cur != null) {
			int index = cur.getColumnIndex("_id");
			if (index != -1) {
				setRowId(cur.getLong(index));
			}
			index = cur.getColumnIndex("_flag");
			if (index != -1) {
				setFlag(cur.getInt(index));
			}
			index = cur.getColumnIndex("_group_id");
			if (index != -1) {
				setGroupId(cur.getLong(index));
			}
			index = cur.getColumnIndex("_name");
			if (index != -1) {
				// Unlike loadFrom, a string read here replaces the field even when the column's
				// value is null.
				this.name = cur.getString(index);
			}
			index = cur.getColumnIndex("_type");
			if (index != -1) {
				setType(cur.getInt(index));
			}
			index = cur.getColumnIndex("_type_name");
			if (index != -1) {
				this.typeName = cur.getString(index);
			}
			index = cur.getColumnIndex("_template");
			if (index != -1) {
				setTemplate(cur.getInt(index));
			}
			index = cur.getColumnIndex("_level");
			if (index != -1) {
				setLevel(cur.getInt(index));
			}
			index = cur.getColumnIndex("_logo");
			if (index != -1) {
				this.logo = cur.getString(index);
			}
			index = cur.getColumnIndex("_start_time");
			if (index != -1) {
				setStartTime(cur.getLong(index));
			}
			index = cur.getColumnIndex("_end_time");
			if (index != -1) {
				setEndTime(cur.getLong(index));
			}
			index = cur.getColumnIndex("_attribute");
			if (index != -1) {
				setAttribute(cur.getLong(index));
			}
			index = cur.getColumnIndex("_praise_count");
			if (index != -1) {
				setPraiseCount(cur.getInt(index));
			}
		}

	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public long getGroupId() {
		return groupId;
	}

	/**
	 * Setters take primitives and box them into the nullable fields.
	 */
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getAttribute() {
		return attribute;
	}

	public void setAttribute(long attribute) {
		this.attribute = attribute;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
