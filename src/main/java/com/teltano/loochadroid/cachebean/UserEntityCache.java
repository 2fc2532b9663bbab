/*
 * Caches the common fields of a UserEntity: id, name, avatar, enterprise id and verify state.
 * loadFrom merges an entity into these fields. toContentValues merges first and then writes them
 * as columns, and fromCursor reads the same columns back. Subclasses extend all three to add their
 * own columns.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.ValueParser;

public class UserEntityCache <E extends UserEntity> implements Cacheable<E> {

    public long id;
    public String name;
    public String avatar;
    public String enterpriseId;
    public String verifyState;

    /**
     * Calls loadFrom first, which may be a subclass override, and then writes the current fields.
     * With a null entity the fields are written as they already are. A null values argument gets a
     * fresh ContentValues.
     */
    public ContentValues toContentValues(ContentValues values, E entity) {
        if (values == null)
            values = new ContentValues();
        loadFrom(entity);
        MContentBean.putValue(values, "_id", id);
        MContentBean.putValue(values, "_name", name);
        MContentBean.putValue(values, "_avatar", avatar);
        MContentBean.putValue(values, "_enterprise_id", enterpriseId);
        MContentBean.putValue(values, "_verifyState", verifyState);
        return values;
    }

    @Override
    public boolean loadFrom(E entity) {
        if (entity != null) {
            // id is always overwritten, while the other fields change only when the entity has a
            // non-null value, so earlier values survive a partial entity.
            id = ValueParser.parseLong(entity.id);
            if (entity.name != null)
                name = entity.name;
            if (entity.avatar != null)
                avatar = entity.avatar;
            if (entity.enterprise_id!=null)
                enterpriseId = entity.enterprise_id;
            if (entity.verifyState!=null)
                verifyState = entity.verifyState;
            return true;
        }
        return false;
    }

    /**
     * Absent columns (index -1) leave fields unchanged, so a partial projection updates only what
     * it selects.
     */
    public void fromCursor(Cursor cursor) {
        if (cursor == null) return;
        int index = cursor.getColumnIndex("_id");
        if (index != -1)
            id = cursor.getLong(index);
        index = cursor.getColumnIndex("_name");
        if (index != -1)
            name = cursor.getString(index);
        index = cursor.getColumnIndex("_avatar");
        if (index != -1)
            avatar = cursor.getString(index);
        index = cursor.getColumnIndex("_enterprise_id");
        if (index != -1)
            enterpriseId = cursor.getString(index);
        index = cursor.getColumnIndex("_verifyState");
        if (index != -1)
            verifyState = cursor.getString(index);
    }


}
