/*
 * Adds a status integer to the message cache bean for space messages. Each override runs the
 * superclass step first and then handles _status, so the base fields are filled or loaded before
 * the status is added.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.utils.ValueParser;

public abstract class  CacheSpaceStatus<S extends SpaceMessageBase, E extends MContentBean> extends MessageCacheBean<S, E> {
	/**
	 * Boxed so that null means no status has been loaded; getStatus unboxes it.
	 */
	private Integer status;

	public CacheSpaceStatus(int listType, int messageType) {
		super(listType, messageType);
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, S entity) {
		values = super.fillContentValues(values, entity);
		MContentBean.putValue(values, "_status", status);
		return values;
	}

	/**
	 * The status is copied only when the base load succeeds, so a rejected entity leaves the
	 * status unchanged.
	 */
	@Override
	public boolean loadFrom(S entity) {
		if (super.loadFrom(entity)) {
			setStatus(entity.getStatus());
			return true;
		}
		return false;
	}

	@Override
	public void loadFromCursor(Cursor mCursor) {
		super.loadFromCursor(mCursor);
		if (mCursor != null) {
			int columnId = mCursor.getColumnIndex("_status");
			if (columnId != -1) {
				this.setStatus(mCursor.getInt(columnId));
			}
		}
	}

	@Deprecated
	@Override
	public void loadLegacyCursor(Cursor mCursor) {
		super.loadLegacyCursor(mCursor);
		if (mCursor != null) {
			int columnId = mCursor.getColumnIndex("_status");
			if (columnId != -1) {
				this.setStatus(mCursor.getInt(columnId));
			}
		}
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return ValueParser.unboxInt(status);
	}
}
