/*
 * Keeps a local table of the players in an activity, tagged by a numeric type, in step with the
 * server. syncPlayers reads the cursor stored under "result_player_" + activityId + "_" + type,
 * asks the by-group endpoint for users after it, and passes the result to cachePlayers.
 * cachePlayers queues a PlayerCacheTask, which builds one ActivityMember per user tagged with the
 * type and writes the new cursor. The task then upserts all players in one transaction and
 * notifies the result-player URI. Rows are keyed by user id plus activity id; neither type nor
 * group is part of the key.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.constellation.ActivityMember;
import com.teltano.loochadroid.database.LoochaDatabaseHelper;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.model.server.campus.UserInfoes;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResultPlayerProcessor extends BaseEntityProcessor {
    /**
     * Created by getInstance on first use and reused by PlayerCacheTask when saving.
     */
    public static ResultPlayerProcessor instance;

    @Override
    public void saveEntity(ServerEntity ent, SQLiteDatabase db) throws Exception { save((ActivityMember) ent, db); }

    @Override
    public void updateEntity(ServerEntity ent, SQLiteDatabase db) throws Exception { update((ActivityMember)ent, db); }

    @Override
    public void deleteEntity(ServerEntity ent, SQLiteDatabase db) throws Exception { delete((ActivityMember)ent, db); }

    public static ResultPlayerProcessor getInstance() {
        if(instance == null) instance = new ResultPlayerProcessor();
        return instance;
    }
    /**
     * Upsert on user id plus activity id, chosen through exists5. If user U in activity A is
     * synced with type 1 and then type 2, the second save updates the same row and leaves _type as
     * 2.
     */
    public void save(ActivityMember activityMember, SQLiteDatabase db) throws Exception {

        boolean is = exists5(activityMember);

        if(is) update(activityMember, db);
        else insert(activityMember, db);
    }
    public void update(ActivityMember activityMember, SQLiteDatabase db) throws Exception {
        // The WHERE clause takes user id first and then activity id, in the same order as the
        // argument array.
        db.update("_activity_result_player",  toContentValues(activityMember), "_user_id=? and _activity_id=?", new String[]{activityMember.getUserId(),activityMember.activityId});
    }
    public void insert(ActivityMember activityMember, SQLiteDatabase db) throws Exception {
        // "_user_id" is only the null-column hint for an empty insert; toContentValues always puts
        // seven keys.
        db.insert("_activity_result_player", "_user_id", toContentValues(activityMember));
    }
    public void delete(ActivityMember activityMember, SQLiteDatabase db) throws Exception {
        db.delete("_activity_result_player", "_user_id=? and _activity_id=?",new String[]{activityMember.getUserId(), activityMember.activityId});
    }
    /**
     * Same mapping as the member table minus the message id, since player rows belong to an
     * activity, not a message.
     */
    public ContentValues toContentValues(ActivityMember messagesEntity) {
        ContentValues values = new ContentValues();
        values.put("_avatar", messagesEntity.avatar);
        values.put("_activity_id",messagesEntity.activityId);
        values.put("_enterprise_id",messagesEntity.enterpriseId);
        values.put("_name",messagesEntity.name);
        values.put("_user_id",messagesEntity.getUserId());
        values.put("_verifyState",messagesEntity.verifyState);
        values.put("_type", messagesEntity.type);
        return values;
    }
    /**
     * Counts rows for this user and activity. A cursor error is printed and treated as 0, so save
     * inserts.
     */
    public boolean exists5(ActivityMember activityMember) throws Exception {

        SQLiteDatabase db = LoochaDatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("_activity_result_player", null, "_user_id=? and _activity_id=?",new String[]{activityMember.getUserId(),activityMember.activityId}, null, null, null);
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount(); // 获取到结果
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count > 0;
    }
    @Override
    protected Class<ActivityMember> getElementClass() {
        return ActivityMember.class;
    }

    /**
     * Returns the number of users received, or 0 on a null response or any exception. Writing to
     * the database happens later, on the async runner.
     */
    public int syncPlayers(String activityId, String groupId, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("activity_id",activityId);
        params.put("group_id",groupId);
        ApiEndpoint endPoint = CampusApiPaths.activityUsersByGroup;
        // The cursor key covers activity and type but not group, so two groups synced with the
        // same activity and type share one cursor.
        String dbKey="result_player_"+activityId+"_"+type;
        String after = SyncTimesManager.getInstance().getAfter(dbKey);
        if (StringUtils.isBlank(after)) {
            after = "1";
        }
        List<FormField> formFields = new ArrayList<FormField>();
        StringFormField typeFiled = new StringFormField();
        typeFiled.setName("type");
        // The type is sent to the server as a form field and is also carried into the cache task
        // to tag each row.
        typeFiled.setBody(type+"");
        formFields.add(typeFiled);
        StringFormField afterFiled = new StringFormField();
        afterFiled.setName("after");
        afterFiled.setBody(after);
        formFields.add(afterFiled);
        StringFormField limitFiled = new StringFormField();
        limitFiled.setName("limit");
        // 2147483646 asks for every remaining player in a single page.
        limitFiled.setBody(String.valueOf(Integer.MAX_VALUE - 1));
        formFields.add(limitFiled);
        try {
            ServerResponseCampusUser serverResponseCampusUser = requestWithParams(params, endPoint, formFields,ServerResponseCampusUser.class);
            if (serverResponseCampusUser != null) {
                UserInfoes  userInfoes = serverResponseCampusUser.users;
                // Only the type is passed on; the task takes the activity id from the response,
                // not from the activityId argument.
                cachePlayers(userInfoes,type);
                return userInfoes.users.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void cachePlayers(final UserInfoes userInfoes,final int type){

        LoochaDatabaseHelper.getInstance().runAsync(new PlayerCacheTask(userInfoes, type));
    }

    /**
     * Converts one server user list into player rows tagged with a type; it runs on the helper's
     * background runner.
     */
    public static class PlayerCacheTask implements Runnable{

        private UserInfoes infoes;
        private int type;
        public PlayerCacheTask(UserInfoes infoes,int type) {
            this.infoes = infoes;
            this.type = type;
        }

        @Override
        public void run(){
            List<ActivityMember> members = new ArrayList<>();
            if (this.infoes!=null && this.infoes.users!=null){
                for (UserEntity userEntity:infoes.users){
                    ActivityMember member = new ActivityMember();
                    member.activityId = infoes.activity_id;
                    member.avatar = userEntity.getAvatar();
                    member.enterpriseId = userEntity.getEnterprise_id();
                    member.userId = userEntity.getId();
                    member.name = userEntity.getName();
                    member.type = this.type;
                    member.verifyState = userEntity.getVerifyState();
                    members.add(member);
                }
            }
            final SQLiteDatabase db =LoochaDatabaseHelper.getInstance().getWritableDatabase();
            // The key is built from the response's activity id, while syncPlayers reads it using
            // its own argument. The two keys agree only when the server returns the same activity
            // id.
            String dbKey="result_player_"+infoes.activity_id+"_"+this.type;
            // The cursor is written before the players are saved and outside their transaction, so
            // it advances even when saving fails.
            SyncTimesManager.getInstance().writeBatch(db, dbKey, infoes.getAfter(), infoes.getBefore());
            // An empty list skips the transaction and sends no change notification.
            if(members.size() > 0){
                db.beginTransaction();
                try {
                    ResultPlayerProcessor.getInstance().saveEntities(db, members);
                    db.setTransactionSuccessful();
                    BaseApplication.getInstance().getContentResolver().notifyChange(CampusUris.RESULT_PLAYER_QUERY, null);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    db.endTransaction();
                }
            }
        }
    }
}
