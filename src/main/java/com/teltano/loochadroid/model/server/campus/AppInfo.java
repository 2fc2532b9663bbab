/*
 * App or game-square entry that is filled either from server JSON, with unknown keys skipped, or
 * from a local database row. The one public constructor takes a Cursor and copies named columns
 * into fields through private setters. The _data_buf column holds JSON for the related pk friend,
 * which is rebuilt into a UserEntity. The constants label app versus website, Android versus iOS,
 * category, and jump type.
 */
package com.teltano.loochadroid.model.server.campus;

import android.database.Cursor;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 游戏广场
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppInfo extends BaseServerEntity {

    public static final int APP_FLAG_APP = 1;
    public static final int APP_FLAG_WEBSITE = 2;

    public static final int PHONE_FLAG_ANDROID = 1;
    public static final int PHONE_FLAG_IOS = 2;

    public static final int CATEGORY_NORMAL = 0;
    public static final int CATEGORY_STUDY = 1;

    public static final int TYPE_THIRD_GAME = 2;
    public static final int TYPE_INNER_JUMP = 3;
    public String name;
    public String package_name;
    public String desc;
    public String icon;
    public String link;
    public String app_flag;
    public String phone_flag;
    public String open_class_name;
    public String open_id;
    public String version;
    public String time;
    public String type;

    public boolean force;//是否强制游戏升级
    public UserEntity entity;//所属pk朋友
    public String maxScore;//pk记录 分数
    public String userCount;//pk记录 游戏参与人数
    public String rankType;//游戏排名顺序 1：升序  2：降序
    public String update_time;

    /**
     * Private, so outside code cannot build an empty instance. The Cursor constructor chains to
     * it, and the JSON reader can still use it.
     */
    private AppInfo() {
    }

    public AppInfo(Cursor cursor) {
        this();
        fillFromCursor(cursor);
    }

    /**
     * 本地化app相关信息
     * @param cursor
     */
    private void fillFromCursor(Cursor cursor) {
        // A null cursor leaves every field at its default.
        if (cursor != null) {
            setName(cursor.getString(cursor.getColumnIndex("_name")));
            setDesc(cursor.getString(cursor.getColumnIndex("_desc")));
            setIcon(cursor.getString(cursor.getColumnIndex("_icon")));
            setLink(cursor.getString(cursor.getColumnIndex("_link")));
            setPackageName(cursor.getString(cursor.getColumnIndex("_package_name")));
            setAppFlag(cursor.getString(cursor.getColumnIndex("_app_flag")));
            setType(cursor.getString(cursor.getColumnIndex("_type")));
            setTime(cursor.getString(cursor.getColumnIndex("_time")));
            setOpenClassName(cursor.getString(cursor.getColumnIndex("_open_class_name")));
            setMaxScore(cursor.getString(cursor.getColumnIndex("_max_score")));
            setUserCount(cursor.getString(cursor.getColumnIndex("_user_count")));
            setRankType(cursor.getString(cursor.getColumnIndex("_rank_type")));
            setEntity(cursor.getString(cursor.getColumnIndex("_data_buf")));
        }
    }

    private void setEntity(String entity) {
        // The friend is stored as JSON text in the row and parsed back here.
        this.entity = JsonSerializer.fromJsonSafe(entity, UserEntity.class);
    }

    private void setRankType(String rankType) {
        this.rankType = rankType;
    }

    private void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    private void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    private void setOpenClassName(String openClassName) {
        this.open_class_name = openClassName;
    }

    private void setTime(String time) {
        this.time = time;
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setAppFlag(String app_flag) {
        this.app_flag = app_flag;
    }

    private void setPackageName(String package_name) {
        this.package_name = package_name;
    }

    private void setLink(String link) {
        this.link = link;
    }

    private void setIcon(String icon) {
        this.icon = icon;
    }

    private void setDesc(String desc) {
        this.desc = desc;
    }

    private void setName(String name) {
        this.name = name;
    }
}
