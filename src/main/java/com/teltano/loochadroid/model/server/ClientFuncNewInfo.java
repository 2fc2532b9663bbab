/*
 * Record of an id, a count c and a time t that is stored in and loaded from a database.
 * getContentValues writes them under _function_id, _click_count and _remain_time, and fromCursor
 * reads the same columns back.
 */
package com.teltano.loochadroid.model.server;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.cachebean.MContentBean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientFuncNewInfo implements ServerEntity<String>, Serializable {

    private static final long serialVersionUID = 4577786792497004410L;
    public static final int PHOTO_FLAG_ANDROID = 1;
    public long id;
    public int c;
    public long t;

    public ClientFuncNewInfo() {
    }


    public ClientFuncNewInfo(Cursor cursor) {
        fromCursor(cursor);
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        MContentBean.putValue(values, "_function_id", id);
        MContentBean.putValue(values, "_click_count", c);
        MContentBean.putValue(values, "_remain_time", t);

        return values;
    }

    /**
     * A null cursor leaves the fields unchanged. So does a column missing from the cursor, for
     * which getColumnIndex gives -1, so a fresh object keeps 0 in that field.
     */
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            int index = -1;
            index = cursor.getColumnIndex("_function_id");
            if (index != -1)
                id = cursor.getLong(index);
            index = cursor.getColumnIndex("_click_count");
            if (index != -1)
                c = cursor.getInt(index);
            index = cursor.getColumnIndex("_remain_time");
            if (index != -1)
                t = cursor.getLong(index);

        }
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Always reports "false", so no record of this type is ever flagged disabled.
     */
    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }


}
