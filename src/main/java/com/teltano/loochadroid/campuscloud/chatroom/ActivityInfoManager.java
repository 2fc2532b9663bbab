/*
 * Keeps a local table of campus activities in step with the server. Each fetch method posts the
 * login user's id to one activity endpoint, stamps the returned ActivityNewInfo items with a list
 * flag, and hands them to the inherited enqueueQuery with a selection naming that list's rows. The
 * flag splits the table into lists: 2 for the home feed, 1 for the typed lists, 0 for level pages
 * and 3 for history. saveEntity and deleteEntity address a row by both _id and _flag, so one
 * activity can sit in several lists at once. queryByGroup and queryByKey read rows back as
 * cursors, and the realtime fetches patch the praise count into stored rows, then notify observers
 * through hasData.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ActivityNewCache;
import com.teltano.loochadroid.campuscloud.dao.ActivityInfoDao;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.database.UserDatabase;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfoes;
import com.teltano.loochadroid.model.server.campus.ActivityRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.SyncTimesManager;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityInfoManager extends EntityProcessor2<ActivityNewInfo> implements ActivityInfoDao {
    @Override
    protected void saveEntity(ActivityNewInfo entity, SQLiteDatabase db) throws Exception {
        // The id and flag pair matches the where clause below, so the same activity id under
        // another flag is a different row and is left untouched.
        String[] args = {
                entity.getId(),
                String.valueOf(entity.flag)
        };
        // The column values come from ActivityNewCache, so that class decides which entity fields
        // are stored and under which column names.
        UserDatabase.upsertWhere(db, getTableName(), toContentValues(entity), "_id=? AND _flag=?", args);
    }

    private ContentValues toContentValues(ActivityNewInfo entity) {
        // A fresh converter and ContentValues are built for each save; nothing carries over
        // between entities.
        ActivityNewCache cache = new ActivityNewCache();
        return cache.toContentValues(new ContentValues(), entity);
    }

    @Override
    protected void deleteEntity(ActivityNewInfo entity, SQLiteDatabase db) throws Exception {
        // Removes only the copy stored under the entity's own flag; copies of the same activity in
        // other lists remain.
        db.delete(getTableName(), "_id=? AND _flag=?", new String[]{entity.getId(),
                String.valueOf(entity.flag)});
    }

    @Override
    public boolean hasData() {
        // Tells observers of activityInfoUri to reload; the result is true whatever the table
        // holds, so this signals a change rather than checking for rows.
        BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.activityInfoUri, null);
        return true;
    }

    @Override
    protected String getTableName() {
        return "_activity_info";
    }

    @Override
    public int countAll() throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        // The home feed request carries no form body and no paging index.
        ServerResponseCampusActivity responseActivity = requestWithParams(params, CampusApiPaths.newActivityHome, null, ServerResponseCampusActivity.class);
        if (responseActivity != null && responseActivity.activityNewInfoes != null) {
            Iterator<ActivityNewInfo> iterator = responseActivity.activityNewInfoes.getList().iterator();
            // Flag 2 must be set on every item before enqueueQuery, because saveEntity keys each
            // row on entity.flag.
            while (iterator.hasNext()) {
                iterator.next().flag = 2;
            }
            // The selection "_flag=2" names the home list's rows; no sync key is passed and the
            // index is 0.
            enqueueQuery(responseActivity.activityNewInfoes, null, 0, null, "_flag=" + 2, ActivityInfoDao.class);
            // Returns the number of items received, or 0 when the response or its list is missing.
            return responseActivity.activityNewInfoes.getList().size();
        }
        return 0;
    }

    @Override
    public Map<Integer, Integer> countByType() throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        // Same pattern as countAll against newActivityList with flag 1, but the result is the
        // response's map field as it arrived, or null when nothing came back.
        ServerResponseCampusActivity responseActivity = requestWithParams(params, CampusApiPaths.newActivityList, null, ServerResponseCampusActivity.class);
        if (responseActivity != null && responseActivity.activityNewInfoes != null) {
            Iterator<ActivityNewInfo> iterator =  responseActivity.activityNewInfoes.getList().iterator();
            while (iterator.hasNext()) {
                iterator.next().flag = 1;
            }
            enqueueQuery(responseActivity.activityNewInfoes, null, 0, null, "_flag=" + 1, ActivityInfoDao.class);
            return responseActivity.activityNewInfoes.map;
        }
        return null;
    }

    @Override
    public int updateStatus(int levelId, String activityId, String queueFlag) throws ConnectException, ResponseCodeException, ServerResponseException {
        // Each level has its own paging key, e.g. levelId 3 gives "_activity_level_3".
        String key = "_activity_level_" + levelId;
        // queueFlag "0" requests the first page; any other value is replaced by the index stored
        // under the key (pair.second), or "0" when none is stored, e.g. passing "1" with "24"
        // stored sends index 24.
        if (!String.valueOf(0).equals(queueFlag)) {
            Pair<String, String> pair = SyncTimesManager.getInstance().parseKey(key);
            queueFlag = TextUtils.isEmpty(pair.second) ? "0" : pair.second;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> body = new ArrayList<FormField>();
        StringFormField levelBody = new StringFormField();
        levelBody.setName("level");
        levelBody.setBody(String.valueOf(levelId));
        body.add(levelBody);
        // obj_id is sent only for a non-empty activityId, while level, index and limit always go.
        if (!TextUtils.isEmpty(activityId)) {
            StringFormField activityIdBody = new StringFormField();
            activityIdBody.setName("obj_id");
            activityIdBody.setBody(activityId);
            body.add(activityIdBody);
        }
        StringFormField indexBody = new StringFormField();
        indexBody.setName("index");
        indexBody.setBody(queueFlag);
        body.add(indexBody);
        StringFormField limitBody = new StringFormField();
        limitBody.setName("limit");
        // Pages hold 12 items, the same limit the history and search requests use.
        limitBody.setBody(String.valueOf(12));
        body.add(limitBody);
        ServerResponseCampusActivity responseActivity = requestWithParams(params, CampusApiPaths.newActivityLevel, body, ServerResponseCampusActivity.class);
        if (responseActivity != null && responseActivity.activityNewInfoes != null) {
            Iterator<ActivityNewInfo> iterator = responseActivity.activityNewInfoes.getList().iterator();
            while (iterator.hasNext()) {
                // Flag 0 together with the level column keeps each level's rows apart from the
                // others.
                iterator.next().flag = 0;
            }
            // Unlike the other lists, this passes the sync key, the numeric start index,
            // SyncTimesManager and a trailing true, and the selection narrows to one level, e.g.
            // "_flag=0 AND _level=3".
            enqueueQuery(responseActivity.activityNewInfoes, key, ValueParser.parseInt(queueFlag), SyncTimesManager.getInstance(), "_flag=0 AND _level=" + levelId, ActivityInfoDao.class, true);
            return responseActivity.activityNewInfoes.getList().size();
        }
        return 0;
    }

    @Override
    public int countByGroup(String queueFlag) throws ConnectException, ResponseCodeException, ServerResponseException {
        // Same paging rule as updateStatus, with the single key "_activity_history" for all
        // history pages.
        if (!String.valueOf(0).equals(queueFlag)) {
            Pair<String, String> pair = SyncTimesManager.getInstance().parseKey("_activity_history");
            queueFlag = TextUtils.isEmpty(pair.second) ? "0" : pair.second;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> body = new ArrayList<FormField>();
        StringFormField indexBody = new StringFormField();
        indexBody.setName("index");
        indexBody.setBody(queueFlag);
        body.add(indexBody);
        StringFormField limitBody = new StringFormField();
        limitBody.setName("limit");
        limitBody.setBody(String.valueOf(12));
        body.add(limitBody);
        ServerResponseCampusActivity responseActivity = requestWithParams(params, CampusApiPaths.newActivityOld, body, ServerResponseCampusActivity.class);
        if (responseActivity != null && responseActivity.activityNewInfoes != null) {
            Iterator<ActivityNewInfo> iterator = responseActivity.activityNewInfoes.getList().iterator();
            while (iterator.hasNext()) {
                // Flag 3 marks these items as history rows.
                iterator.next().flag = 3;
            }
            enqueueQuery(responseActivity.activityNewInfoes, "_activity_history", ValueParser.parseInt(queueFlag), SyncTimesManager.getInstance(), "_flag=" + 3, ActivityInfoDao.class);
            return responseActivity.activityNewInfoes.getList().size();
        }
        return 0;
    }

    @Override
    public ActivityNewInfoes fetchNewInfoes(String type, String queueFlag) throws ConnectException, ResponseCodeException, ServerResponseException {
        // An empty or null type means no request and a null result.
        if (TextUtils.isEmpty(type)) return null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> body = new ArrayList<FormField>();
        StringFormField typeBody = new StringFormField();
        typeBody.setName("name");
        typeBody.setBody(type);
        body.add(typeBody);
        StringFormField indexBody = new StringFormField();
        indexBody.setName("index");
        // queueFlag is sent as the index unchanged; no stored index is read and nothing is written
        // to the table, so paging the search is up to the caller.
        indexBody.setBody(queueFlag);
        body.add(indexBody);
        StringFormField limitBody = new StringFormField();
        limitBody.setName("limit");
        limitBody.setBody(String.valueOf(12));
        body.add(limitBody);
        ServerResponseCampusActivity responseActivity = requestWithParams(params, CampusApiPaths.newActivitySearch, body, ServerResponseCampusActivity.class);
        if (responseActivity != null && responseActivity.activityNewInfoes != null) {
            return responseActivity.activityNewInfoes;
        }
        return null;
    }

    @Override
    public Cursor queryByGroup(String queryFlag, String key, int queryLimit) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        String selection;
        // A positive queryLimit is appended as a LIMIT clause after the bound selection; zero or
        // less returns every matching row.
        if (queryLimit > 0) {
            selection = "_level =? AND _flag =?  LIMIT " + String.valueOf(queryLimit);
        } else {
            selection = "_level =? AND _flag =? ";
        }
        // Arguments bind in order, so queryFlag fills _level and key fills _flag.
        String[] args = {queryFlag, key};
        // Returns all columns with no ordering; the caller owns the cursor and must close it.
        return db.query(getTableName(), null, selection, args, null, null, null);
    }

    @Override
    public Cursor queryByKey(String key) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        String[] args = {key};
        // Reads one whole list by its flag value, e.g. "3" for history rows.
        return db.query(getTableName(), null, "_flag =? ", args, null, null, null);
    }

    /**
     * This returns null without a request when either id is empty. On success it clears the cached
     * activity asynchronously and queues its praise count for the activity's stored list rows.
     */
    @Override
    public ActivityRealtimeInfo fetchRealtimeInfo(String groupId, String activityId) throws ConnectException, ResponseCodeException, ServerResponseException {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(activityId)) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("activity_id", activityId);
        ServerResponseCampusActivity response = requestWithParams(params, ApiEndpoint.CampusActivityRealtimeInfoQuery, null, ServerResponseCampusActivity.class);
        if (response != null && response.realtimeInfo != null) {
            // ClearActivityTask gets an ActivityInfo holding only the id, the realtime block and
            // its disabled state; its other fields stay at their defaults.
            ActivityInfo activityInfo = new ActivityInfo();
            activityInfo.id = activityId;
            activityInfo.realtimeInfo = response.realtimeInfo;
            activityInfo.disabled = response.realtimeInfo.disabled;
            DatabaseHelper.getInstance().runAsync(new ActivityProcessor.ClearActivityTask(activityInfo));
            updatePraiseCount(activityId, ValueParser.parseInt(response.realtimeInfo.praise_count));
            return response.realtimeInfo;
        }
        return null;
    }

    @Override
    public ActivityRealtimeInfo fetchRealtimeById(String activityId) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("activity_id", activityId);
        // There is no empty-id guard here, and the call goes through requestServer to
        // CampusActivityPraiseCreate; the handling of realtimeInfo below matches
        // fetchRealtimeInfo.
        ServerResponseCampusActivity response = requestServer(params, ApiEndpoint.CampusActivityPraiseCreate, null, ServerResponseCampusActivity.class);
        if (response != null && response.realtimeInfo != null) {
            ActivityInfo activityInfo = new ActivityInfo();
            activityInfo.id = activityId;
            activityInfo.realtimeInfo = response.realtimeInfo;
            activityInfo.disabled = response.realtimeInfo.disabled;
            DatabaseHelper.getInstance().runAsync(new ActivityProcessor.ClearActivityTask(activityInfo));
            updatePraiseCount(activityId, ValueParser.parseInt(response.realtimeInfo.praise_count));
            return response.realtimeInfo;
        }
        return null;
    }

    /**
     * The realtime praise count goes into the activity's row in each stored list (every flag),
     * as a column of its own: the rest of each row stays as its list stored it.
     */
    private void updatePraiseCount(final String activityId, final int praiseCount) {
        // The write is wrapped in a DatabaseTask and handed to runOnDbThread rather than done
        // inline.
        runOnDbThread(new TaskExecutor.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                ContentValues values = new ContentValues();
                values.put("_praise_count", praiseCount);
                DatabaseHelper2.getInstance().getWritableDatabase().update(getTableName(), values, "_id=?", new String[]{activityId});
                // Notifying after the update lets cursors watching activityInfoUri pick up the new
                // count.
                hasData();
                return false;
            }
        });
    }

    @Override
    public String createRecord(String groupId, String activityId, UserEntity userEntity) throws ConnectException, ResponseCodeException, ServerResponseException {
        // Only groupId is checked; activityId is sent as given.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("activity_id", activityId);
        ServerResponse response = requestServer(params, ApiEndpoint.CampusActivityCreate, userEntity);
        if (response != null && response.response != null) {
            // A response of "2" also sets the activity's enter flag to "true" through
            // ActivityProcessor; any non-null response, including "2", is returned as the raw
            // string.
            if (String.valueOf(2).equals(response.response)) {
                ActivityProcessor.getInstance().updateEnterFlag(activityId, String.valueOf(true));
            }
            return response.response;
        }
        return null;
    }

    @Override
    public String lookupName(String activityId) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("activity_id", activityId);
        // Returns the raw response string from CampusActivityGrabCreate, or null when the response
        // object is null.
        BaseServerResponse response = requestServer(params, ApiEndpoint.CampusActivityGrabCreate, null, BaseServerResponse.class);
        if (response != null) {
            return response.response;
        }
        return null;
    }

    @Override
    public void deleteByGroup(String activityId) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("activity_id", activityId);
        // The casts select the requestServer overload that takes an object, a form list and a
        // response class; the parsed response is dropped, so failure reaches the caller only as a
        // thrown exception.
        requestServer(params, ApiEndpoint.CampusActivityDonationCreate, (Object) null, (List<FormField>) null, BaseServerResponse.class);
    }
}
