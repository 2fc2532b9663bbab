/*
 * Maps a HomeHtmls server model to and from database rows. toContentValues first copies the model
 * into the bean's fields through loadFrom, then writes each field to a ContentValues under
 * underscore-prefixed column names, with the htmls list stored as one JSON string. loadFromCursor
 * reads the same columns back. One bean can be filled from a model and from a cursor in turn, and
 * a field that neither source supplies keeps its earlier value.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.model.server.campus.HomeHtmls;
import com.teltano.loochadroid.utils.ValueParser;

public class HomeHtmlsCacheBean implements Cacheable<HomeHtmls> {
    public long id;
    /**
     * Boxed so that type and identity can stay unset until a setter runs; getType turns the box
     * into an int through ValueParser.
     */
    private Integer type;
    public String title;
    private Long identity;
    public String link;
    public HomeHtmlCache.HomeHtmlCacheFactory factory;

    /**
     * A null values argument gets a fresh ContentValues, so a caller can pass an existing one to
     * add columns to. The model is loaded before any column is written, so the columns hold the
     * model merged over whatever the bean held before.
     */
    public ContentValues toContentValues(ContentValues values, HomeHtmls model) {
        if (values == null) {
            values = new ContentValues();
        }
        loadFrom(model);
        MContentBean.putValue(values, "_id", id);
        MContentBean.putValue(values, "_type", type);
        MContentBean.putValue(values, "_title", title);
        MContentBean.putValue(values, "_identity", identity);
        MContentBean.putValue(values, "_link", link);
        // No _htmls column is written while no htmls list has been loaded, so an update built here
        // leaves that stored column out.
        if (factory != null) {
            MContentBean.putValue(values, "_htmls",
                    JsonSerializer.toJsonSafe(factory));
        }
        return values;
    }

    @Override
    public boolean loadFrom(HomeHtmls model) {
        if (model != null) {
            this.id = model.id;
            setType(model.type);
            // A null title or link in the model keeps the previous value instead of clearing it,
            // while id, type and identity are overwritten whenever the model is non-null.
            if (model.title != null) {
                this.title = model.title;
            }
            setIdentity(model.identity);
            if (model.link != null) {
                this.link = model.link;
            }
            if (model.htmls != null) {
                // A new factory replaces the old one rather than adding to it, so the cached list
                // matches the htmls of the latest model.
                HomeHtmlCache.HomeHtmlCacheFactory homeHtmlCacheFactory = new HomeHtmlCache.HomeHtmlCacheFactory();
                homeHtmlCacheFactory.addAll(model.htmls);
                this.factory = homeHtmlCacheFactory;
            }
        }
        // The result is false in every case, whether or not a model was copied.
        return false;
    }

    public void loadFromCursor(Cursor cursor) {
        if (cursor != null) {
            int dataIndex = cursor.getColumnIndex("_id");
            if (dataIndex != -1) {
                this.id = cursor.getLong(dataIndex);
            }

            dataIndex = cursor.getColumnIndex("_type");
            if (dataIndex != -1) {
                setType(cursor.getInt(dataIndex));
            }

            dataIndex = cursor.getColumnIndex("_title");
            if (dataIndex != -1) {
                this.title = cursor.getString(dataIndex);
            }

            dataIndex = cursor.getColumnIndex("_identity");
            if (dataIndex != -1) {
                setIdentity(cursor.getLong(dataIndex));
            }

            dataIndex = cursor.getColumnIndex("_link");
            if (dataIndex != -1) {
                this.link = cursor.getString(dataIndex);
            }

            dataIndex = cursor.getColumnIndex("_htmls");
            if (dataIndex != -1) {
                // JSON that fails to parse is printed and ignored, leaving factory as it was.
                try {
                    this.factory = JsonSerializer.fromJsonString(cursor.getString(dataIndex), HomeHtmlCache.HomeHtmlCacheFactory.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getType() {
        return ValueParser.unboxInt(type);
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setIdentity(long identity) {
        this.identity = identity;
    }
}
