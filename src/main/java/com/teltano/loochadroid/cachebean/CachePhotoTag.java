/*
 * Caches a photo tag's id, name and gender. It converts from a server PhotoTag through loadFrom,
 * to ContentValues through toContentValues, and back from a cursor through fillFromCursor, all
 * using the keys _id, _name and _gender. Equality and hashing use only tagId, so the list's
 * duplicate check treats two tags with the same id as one.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.PhotoTag;
import com.teltano.loochadroid.utils.ValueParser;

/**
 * @CacheBean for PhotoTag
 */
public class CachePhotoTag implements Cacheable<PhotoTag> {

    public long tagId;
    public String tagName;
    public String tagGender;
    /**
     * flagged and sortOrder are not written or read by any of the conversion methods here.
     */
    public boolean flagged;
    public int sortOrder;

    public ContentValues toContentValues(ContentValues values, PhotoTag tag) {
        if (values == null) {
            values = new ContentValues();
        }
        loadFrom(tag);
        MContentBean.putValue(values, "_id", tagId);
        MContentBean.putValue(values, "_name", tagName);
        MContentBean.putValue(values, "_gender", tagGender);
        return values;
    }

    /**
     * Always overwrites tagId, but keeps the current name and gender when the server sends null
     * for them.
     */
    @Override
    public boolean loadFrom(PhotoTag tag) {
        if (tag != null) {
            this.tagId = ValueParser.parseLong(tag.id);
            if (tag.name != null) {
                this.tagName = tag.name;
            }
            if (tag.gender != null) {
                this.tagGender = tag.gender;
            }
            return true;
        }
        return false;
    }

    public void fillFromCursor(Cursor cursor) {
        if (cursor != null) {
            int columnId = cursor.getColumnIndex("_id");
            if (columnId != -1) {
                this.tagId = cursor.getLong(columnId);
            }
            columnId = cursor.getColumnIndex("_name");
            if (columnId != -1) {
                this.tagName = cursor.getString(columnId);
            }
            columnId = cursor.getColumnIndex("_gender");
            if (columnId != -1) {
                this.tagGender = cursor.getString(columnId);
            }
        }
    }

    /**
     * Equality is by tagId only. hashCode is also derived from tagId, so equal tags share a
     * hash bucket.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CachePhotoTag) {
            CachePhotoTag s = (CachePhotoTag) o;
            return this.tagId == s.tagId;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return (int) (tagId ^ (tagId >>> 32));
    }

    /**
     * Returns the negated absolute value of the id hash, so the result is never positive: tagId 5
     * gives -5, and Integer.MIN_VALUE stays negative because its absolute value is itself.
     */
    public int idHash() {
        return -Math.abs((int) (tagId ^ (tagId >>> 32)));
    }
}
