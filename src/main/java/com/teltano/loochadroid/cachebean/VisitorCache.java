/*
 * Extends the user-entity cache with visitor fields: flag, time, tag, gender, school and a
 * VisitorData bundle. loadFrom fills them from a Visitor, and toContentValues writes them as
 * columns, with the bundle as a JSON string in "_data". fromCursor reads them back. Several
 * Visitor fields land in VisitorData under other names: vote_count as title,
 * vote_compete_record_id as description, switch_value as score and birthday as address.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.utils.ValueParser;

public class VisitorCache extends UserEntityCache<Visitor> {

    private VisitorCache() {
    }

    /**
     * Field initializers run in the private constructor that this() delegates to. So data already
     * exists before flag is set here or fromCursor runs in the cursor constructor.
     */
    public VisitorCache(int flag) {
        this();
        this.flag = flag;
    }

    /**
     * Builds the cache from a row; any column missing from the cursor keeps its default.
     */
    public VisitorCache(Cursor cursor) {
        this();
        fromCursor(cursor);
    }

    public int flag;
    public String time;
    public String visitorTag;
    private Integer gender;// 性别
    public String school;// 所在学校
    /**
     * Never null: it starts as an empty bundle and setData ignores null.
     */
    private VisitorData data = new VisitorData();

    @Override
    public ContentValues toContentValues(ContentValues values, Visitor entity) {
        // The base call runs loadFrom, which dispatches to this class's override. So the visitor
        // fields are merged from the entity before any of them are written.
        values = super.toContentValues(values, entity);
        MContentBean.putValue(values, "_flag", flag);
        MContentBean.putValue(values, "_time", time);
        MContentBean.putValue(values, "_visitor_tag", visitorTag);
        MContentBean.putValue(values, "_gender", gender);
        MContentBean.putValue(values, "_school", school);
        MContentBean.putValue(values, "_data", JsonSerializer.toJsonSafe(data));
        return values;
    }

    @Override
    public boolean loadFrom(Visitor visitor) {
        // Visitor fields are copied only after the base accepts a non-null visitor. Null fields
        // keep their earlier values, except gender, which is always set.
        if (super.loadFrom(visitor)) {
            if (visitor.time != null)
                time = visitor.time;
            if (visitor.visitorTag != null)
                visitorTag = visitor.visitorTag;
            if (visitor.vote_count != null)
                setTitle(visitor.vote_count);
            if (visitor.vote_compete_record_id != null)
                setDescription(visitor.vote_compete_record_id);
            if (visitor.school != null)
                school = visitor.school;

            setGender(visitor.gender);


            // switch_value is parsed with ValueParser.parseInt before being stored as the score.
            if (visitor.switch_value != null)
                setScore(ValueParser.parseInt(visitor.switch_value));

            if (visitor.birthday != null)
                setAddress(visitor.birthday);
            return true;
        }
        return false;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor == null) return;
        super.fromCursor(cursor);
        int index = cursor.getColumnIndex("_flag");
        if (index != -1)
            flag = cursor.getInt(index);
        index = cursor.getColumnIndex("_time");
        if (index != -1)
            time = cursor.getString(index);
        index = cursor.getColumnIndex("_visitor_tag");
        if (index != -1)
            visitorTag = cursor.getString(index);
        index = cursor.getColumnIndex("_gender");
        if (index != -1)
            setGender(cursor.getInt(index));
        index = cursor.getColumnIndex("_school");
        if (index != -1)
            school = cursor.getString(index);

        // If parsing fails, the error is printed and the existing bundle is kept; a null result is
        // also ignored by setData.
        index = cursor.getColumnIndex("_data");
        if (index != -1) {
            try {
                VisitorData data = JsonSerializer.fromJsonString(cursor.getString(index), VisitorData.class);
                setData(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getGender() {
        return ValueParser.unboxInt(gender);
    }

    public void setGender(int gender) {
        this.gender = gender;
    }


    public void setTitle(String title) {
        data.title = title;
    }

    public void setDescription(String description) {
        data.description = description;
    }

    public int getScore() {
        return ValueParser.unboxInt(data.score);
    }

    public void setScore(int score) {
        data.score = score;
    }

    public String getAddress() {
        return data.address;
    }

    public void setAddress(String address) {
        data.address = address;
    }

    public void setData(VisitorData data) {
        if (data != null)
            this.data = data;
    }

    /**
     * Serialized whole into the "_data" column. score is boxed, so it stays null until set, and
     * getScore unboxes it through ValueParser.
     */
    public static class VisitorData {
        private String title;
        private String description;
        private Integer score;
        private String address;
    }
}
