/*
 * Caches who published an item: id, name and avatar. loadFrom copies them from a UserEntity,
 * toContentValues loads and then writes them under the _publisher_ keys, fillFromCursor reads
 * those keys back, and toPublisherInfo packs them into a MediaResource.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.io.Serializable;

public class CachePublisher implements Cacheable<UserEntity>,Serializable {

    public String publisherId;
    public String publisherName;
    public String publisherAvatar;

    public MediaResource toPublisherInfo(){
        MediaResource info = new MediaResource(publisherId, publisherName, publisherAvatar);
        return info;
    }

    /**
     * Reuses the given values object or creates one, then writes the bean's fields after loading
     * the publisher, so with a null publisher the previous fields are written.
     */
    public ContentValues toContentValues(ContentValues values, UserEntity publisher){
        if(values == null){
            values = new ContentValues();
        }
        loadFrom(publisher);
        MContentBean.putValue(values, "_publisher_id", publisherId);
        MContentBean.putValue(values, "_publisher_name", publisherName);
        MContentBean.putValue(values, "_publisher_avatar", publisherAvatar);
        return values;
    }

    /**
     * Unlike the other cache beans, all three fields are overwritten even when the entity returns
     * null for them; only a null entity is rejected, with false.
     */
    @Override
    public boolean loadFrom(UserEntity publisher) {
        if(publisher != null){
            this.publisherId = publisher.getId();
            this.publisherName = publisher.getName();
            this.publisherAvatar = publisher.getAvatar();
            return true;
        }
        return false;
    }

    /**
     * A column missing from the cursor is skipped, leaving that field's earlier value.
     */
    public void fillFromCursor(Cursor cursor){
        if(cursor != null){
            int columnId = cursor.getColumnIndex("_publisher_id");
            if(columnId != -1){
                this.publisherId = cursor.getString(columnId);
            }
            columnId = cursor.getColumnIndex("_publisher_name");
            if(columnId != -1){
                this.publisherName = cursor.getString(columnId);
            }
            columnId = cursor.getColumnIndex("_publisher_avatar");
            if(columnId != -1){
                this.publisherAvatar = cursor.getString(columnId);
            }
        }
    }

    /**
     * Reads the same three _publisher_ columns as fillFromCursor.
     */
    @Deprecated
    public void fillFromCursorLegacy(Cursor cursor){
        if(cursor != null){
            int columnId = cursor.getColumnIndex("_publisher_id");
            if(columnId != -1){
                this.publisherId = cursor.getString(columnId);
            }
            columnId = cursor.getColumnIndex("_publisher_name");
            if(columnId != -1){
                this.publisherName = cursor.getString(columnId);
            }
            columnId = cursor.getColumnIndex("_publisher_avatar");
            if(columnId != -1){
                this.publisherAvatar = cursor.getString(columnId);
            }
        }
    }
}
