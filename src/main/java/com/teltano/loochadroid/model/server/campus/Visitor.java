/*
 * Client-side model of one visitor entry. It can be read from JSON that may carry extra keys,
 * built from an activity participant, or rebuilt from a local database row. Each way of building
 * it fills different fields: the activity constructor copies vote data, while fromCursor fills
 * only identity, avatar, time, school and gender and leaves the vote fields and disabled null.
 */
package com.teltano.loochadroid.model.server.campus;

import android.database.Cursor;
import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped rather than making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Visitor extends UserEntity {

    public static final String TAG_VISITOR = "visitor";
    public static final String TAG_PRAISED = "praised";
    public static final String TAG_ACTIVITY_NORMAL_APPLY = "activity_normal_apply";
    public static final String TAG_ACTIVITY_NORMAL_CONTESTANT = "activity_normal_contestant";
    public static final String TAG_ACTIVITY_PRAISED = "activity_praised";


    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_LOGIN_ON = 1;
    public static final int SWITCH_DISTANCE_ON = 2;

    //是否可选: true 禁选   false 可选
    public String disabled;
    //是否置顶或则顶在队尾（新人） 0 or 1
    public String type;
    public String visitorTag;
    public String time;
    public String school;

    public int gender;
    public String birthday;
    //投票数
    public String vote_count;
    //参赛记录ID
    public String vote_compete_record_id;
    //投票开关
    public String switch_value;

    public Visitor(){

    }

    /**
     * The participant's activity_record_id is stored as vote_compete_record_id, and school, gender
     * and birthday are left unset.
     */
    public Visitor(ActivityUserEntity entity){
        super(entity.getId(), entity.getName());
        setAvatar(entity.getAvatar());
        setEnterprise_id(entity.getEnterprise_id());
        setVerifyState(entity.getVerifyState());

        this.vote_count = entity.vote_count;
        this.vote_compete_record_id = entity.activity_record_id;
        this.time = entity.time;
    }



    /**
     * A null or empty value reads as "false", so callers always get a non-empty string.
     */
    @Override
    public String getDisabled(){
        return TextUtils.isEmpty(disabled) ? "false" : disabled;
    }
    /**
     * Expects the cursor to be on a row that has all six underscored columns already; type,
     * disabled and the vote fields are not restored from the row.
     */
    public static Visitor fromCursor(Cursor cursor) {
        String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String time = cursor.getString(cursor.getColumnIndex("_time"));
        String user_id = cursor.getString(cursor.getColumnIndex("_user_id"));
        int gender = cursor.getInt(cursor.getColumnIndex("_gender"));
        String school = cursor.getString(cursor.getColumnIndex("_school"));

        Visitor visitor = new Visitor();
        visitor.time = time;
        visitor.school = school;
        visitor.gender = gender;
        visitor.name = name;
        visitor.id = user_id;
        visitor.avatar = avatar;

        return visitor;
    }

}
