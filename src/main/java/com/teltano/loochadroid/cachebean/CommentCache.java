/*
 * Maps a Comment onto a flat cache row and back. The comment body and the publisher are kept in
 * nested beans whose columns share the same row. loadFrom fills the fields from the model,
 * toContentValues calls it and writes the result, and loadFromCursor restores the fields, plus
 * failJobId, from whichever columns the cursor has.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.Serializable;

public class CommentCache<E extends Comment> implements Cacheable<E>, Serializable {

	public String failJobId;
	public String id;
	public String repliedMsgId;
	public String createTime;
	public MContentBean content;
	public CachePublisher publisher;

	private Integer status;
	private Integer floor;

	public CommentCache(){
		content = new MContentBean(true);
		content.setRepliedEnabled(true);
		publisher = new CachePublisher();
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFloor() {
		return ValueParser.unboxInt(floor);
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	/**
	 * Equality rests on id alone. When this id is null, the result is false.
	 */
	@Override
	public boolean equals(Object o) {
		if(id != null && o instanceof CommentCache) {
			return id.equals(((CommentCache) o).id);
		}
		return false;
	}

	/**
	 * Calls loadFrom(e) first, so content and publisher are refreshed as well. failJobId is only
	 * read from a cursor and is not written here.
	 */
	public ContentValues toContentValues(ContentValues values, E e) {
		if (values == null) {
			values = new ContentValues();
		}
		loadFrom(e);
		MContentBean.putValue(values, "_id", id);
		MContentBean.putValue(values, "_replied_msg_id", repliedMsgId);
		MContentBean.putValue(values, "_create_time", createTime);
		MContentBean.putValue(values, "_floor", floor);
		content.fillContentValues(values, null);
		publisher.toContentValues(values, null);
		MContentBean.putValue(values, "_status", status);
		return values;
	}

	@Override
	public boolean loadFrom(E e) {
		return loadFrom(e, true);
	}
	/**
	 * With fillComment false, content and publisher keep their previous state and only the scalar
	 * fields change. floor keeps its old value unless the model supplies one. Returns true only
	 * for a non-null comment.
	 */
	protected boolean loadFrom(E e, boolean fillComment) {
		boolean bSuccess = false;
		if(e != null) {
			bSuccess = true;
			id = e.getId();
			repliedMsgId = e.relatedSpaceMessageId;
			createTime = e.time;
			if(e.floor != null) {
				setFloor(ValueParser.parseInt(e.floor));
			}
			if(fillComment) {
				content.loadFrom(e.comment);
				UserEntity user = new UserEntity(e.publisher, e.name, e.avatar);
				publisher.loadFrom(user);
			}
			setStatus(e.status);
		}
		return bSuccess;
	}

	/**
	 * Each column is read only when it is present in the projection. A missing column leaves its
	 * field unchanged.
	 */
	public void loadFromCursor(Cursor cursor) {
		if(cursor != null) {
			int index = -1;
			index = cursor.getColumnIndex("_id");
			if(index != -1) {
				id = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_replied_msg_id");
			if(index != -1) {
				repliedMsgId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_create_time");
			if(index != -1) {
				createTime = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_floor");
			if(index != -1) {
				setFloor(cursor.getInt(index));
			}
			content.readFromCursor(cursor);
			publisher.fillFromCursor(cursor);
			index = cursor.getColumnIndex("_status");
			if(index != -1) {
				setStatus(cursor.getInt(index));
			}
			index = cursor.getColumnIndex("_fail_job_id");
			if(index != -1) {
				failJobId = cursor.getString(index);
			}
		}
	}
}
