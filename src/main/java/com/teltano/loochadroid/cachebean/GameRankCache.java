/*
 * Holds one game ranking entry with its player and converts it between the server GameRank model
 * and database rows. loadFrom builds a new user cache from the rank's entity and copies score,
 * school, gender and birthday, and toContentValues calls it first, then writes the user's columns
 * and its own into one value map. fromCursor reads the same columns back, including the user's,
 * from a single row.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.campus.GameRank;
import com.teltano.loochadroid.model.server.campus.GameUserEntity;

public class GameRankCache implements Cacheable<GameRank> {

    public UserEntityCache<GameUserEntity> user;
    public long updateTime;
    public String type;
    public int score;
    public String school;
    public int gender;
    public String birthday;

    public ContentValues toContentValues(ContentValues contentValues, GameRank gameRank) {
        if(contentValues==null){
            contentValues = new ContentValues();
        }
        loadFrom(gameRank);
        if(user!=null){
            user.toContentValues(contentValues,null);
        }
        MContentBean.putValue(contentValues,"_type",type);
        MContentBean.putValue(contentValues,"_score",score);
        MContentBean.putValue(contentValues,"_school",school);
        MContentBean.putValue(contentValues,"_gender",gender);
        MContentBean.putValue(contentValues,"_birthday",birthday);
        // Update time is stored as a string, while fromCursor reads it back with getLong.
        MContentBean.putValue(contentValues,"_update_time",String.valueOf(updateTime));
        return contentValues;
    }

    @Override
    public boolean loadFrom(GameRank gameRank) {
        if(gameRank!=null){
            // A new user cache is made on each load, so user data from an earlier entry is not
            // carried over.
            user = new UserEntityCache<GameUserEntity>();
            user.loadFrom(gameRank.entity);
            if(gameRank.user_id !=null){
                try{
                    // An unparsable user_id is ignored, keeping whatever id the entity load
                    // produced; score and gender below follow the same rule and keep their
                    // previous values, 0 on a new object.
                    user.id = Long.parseLong(gameRank.user_id);
                }catch(Exception e){

                }
            }
            updateTime = gameRank.update_time;
            type = gameRank.type;
            if(!TextUtils.isEmpty(gameRank.score)){
                try{
                    score = Integer.parseInt(gameRank.score);
                }catch(Exception e){

                }
            }
            if(gameRank.entity!=null){
                school = gameRank.entity.school_name;
                if(!TextUtils.isEmpty(gameRank.entity.gender)){
                    try{
                        gender = Integer.parseInt(gameRank.entity.gender);
                    }catch(Exception e){

                    }
                }
                birthday =gameRank.entity.birthday;
            }
            return true;
        }
        return false;
    }

    public void fromCursor(Cursor cursor) {
        // User fields come from the same row as the rank columns.
        user = new UserEntityCache<GameUserEntity>();
        user.fromCursor(cursor);
        int index;
        index = cursor.getColumnIndex("_type");
        if(index!=-1){
            type = cursor.getString(index);
        }
        index = cursor.getColumnIndex("_score");
        if(index!=-1){
            score = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("_school");
        if(index!=-1){
            school = cursor.getString(index);
        }
        index = cursor.getColumnIndex("_gender");
        if(index!=-1){
            gender = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("_birthday");
        if(index!=-1){
            birthday = cursor.getString(index);
        }
        index = cursor.getColumnIndex("_update_time");
        if(index!=-1){
            updateTime = cursor.getLong(index);
        }
    }
}
