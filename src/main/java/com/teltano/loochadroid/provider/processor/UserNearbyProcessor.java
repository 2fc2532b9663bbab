/*
 * Syncs nearby-user lists from the campus server into the _USER_NEARBY SQLite table and reads them
 * back one page at a time. Rows carry a type. syncNearbyUsers replaces all type-0 rows from a
 * location query. loadUsers fetches avatar pages with before/after cursors that SyncTimesManager
 * keeps per sex and enterprise, then hands the result to UserSyncTask, which upserts those users
 * as type 1 on the LoochaDatabaseHelper executor. Each write path ends by notifying a content URI
 * so observers requery. uploadLocation posts the position only after it moves more than 200 m from
 * the last stored one.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.LoochaDatabaseHelper;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.PointDouble;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.model.server.UsersNearBy;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;
import com.teltano.loochadroid.utils.location.LocationInfo;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserNearbyProcessor extends BaseEntityProcessor<UserNearBy> {

	private static UserNearbyProcessor instance;
    /**
     * Cached page size; null until getLimit first reads it from resources.
     */
    private Integer limit = null;

    /**
     * Reads the grid column count once and multiplies it by 6. With lbs_grid_cols = 4 the limit is
     * 24, and later calls reuse that cached value.
     */
    private int getLimit(){
        if (limit == null){
            limit = BaseApplication.getInstance().getResources().getInteger(R.integer.lbs_grid_cols)*6;
        }
        return limit;
    }
	public static UserNearbyProcessor getInstance() {
		if (instance == null) {
			instance = new UserNearbyProcessor();
		}
		return instance;
	}

	@Override
	public void saveEntity(UserNearBy user, SQLiteDatabase db) throws Exception {
		// exists2 matches on user id and type together, so the same user can hold one row for each
		// type. The update matches on _USER_ID and _TYPE as well, so it rewrites only the row of
		// that type.
		if (exists2(user)) {
			updateEntity(user, db);
		} else {
			insertUser(user, db);
		}
	}

	@Override
	public void updateEntity(UserNearBy user, SQLiteDatabase db)
			throws Exception {
		// The argument array must follow the placeholder order. user.type appears twice: once as
		// the new _TYPE value and once in the where clause.
		db.execSQL(
				" update  _USER_NEARBY set _DEPART_NAME=?,_SCHOOL_NAME=?,_DISTANCE=?,_NAME=?,_NUMBER=?,_AVATAR=?,_ENTERPRISE_ID=?,_SEX=?,_TIME=?,_TYPE=? ,_VERIFY_STATE=?,_AUDIO=? where _USER_ID=? and _TYPE=?",
				new Object[] { user.depart_name, user.school_name,
						user.distance, user.getName(), user.getName(),
						user.getAvatar(), user.getEnterprise_id(), user.sex,
						user.time, user.type,
						user.getVerifyState(),user.audio, user.getId(), user.type });
	}

	public void insertUser(UserNearBy user, SQLiteDatabase db) throws Exception {
		// The value array mirrors this column list, with the user id ninth, between sex and time.
		// Keep both in step when adding a column.
		db.execSQL(
				" insert into _USER_NEARBY(_DEPART_NAME,_SCHOOL_NAME,_DISTANCE,_NAME,_NUMBER,_AVATAR,_ENTERPRISE_ID,_SEX,_USER_ID,_TIME,_TYPE,_VERIFY_STATE,_AUDIO) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { user.depart_name, user.school_name,
						user.distance, user.getName(), user.getName(),
						user.getAvatar(), user.getEnterprise_id(), user.sex,
						user.getId(), user.time, user.type,
						user.getVerifyState(),user.audio });
	}

	public void deleteByType(SQLiteDatabase db, int type) throws Exception {
		// Removes every row of the given type, whatever its sex.
		db.execSQL(" delete from _user_nearby  where _type=?",
				new String[] { "" + type });
	}

	public boolean exists2(UserNearBy user) throws Exception {
		Cursor cursor = DatabaseHelper
				.getInstance()
				.rawQuery2(
                        "select * from  _user_nearby where _user_id=? and _type=?",
                        new String[] { user.getId(), "" + user.type });
		// A null cursor counts as "not present". The cursor is closed before returning.
		boolean found = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return found;
	}

	public boolean notifyChange2(Uri uri) throws Exception {
		// Passing null as the observer means every observer registered for this URI is told. The
		// return value is always false.
		BaseApplication.getInstance().getContentResolver().notifyChange(uri, null);
		return false;
	}

    /**
     * Returns the number of users received, 0 when nothing was stored or a failure occurred, or -2
     * when the server error's status message is "441".
     */
    public int syncNearbyUsers(Context context,int sex,double longitude,double latitude){

        int result = 0;
        Map<String, String> queryParamsMap = new HashMap<String, String>();
        queryParamsMap.put("user_id", LoochaSettings.getLoginUserId());//登陆用户id
        ApiEndpoint endpoint = ApiEndpoint.TracPersonQuery;
        //请求参数
        List<FormField> fields = new ArrayList<FormField>();
        StringFormField sex_field = new StringFormField();
        sex_field.setName("sex");
        sex_field.setBody(String.valueOf(sex));
        fields.add(sex_field);
        StringFormField lng_field = new StringFormField();
        lng_field.setName("lng");
        lng_field.setBody(String.valueOf(longitude));
        fields.add(lng_field);
        StringFormField lat_field = new StringFormField();
        lat_field.setName("lat");
        lat_field.setBody(String.valueOf(latitude));
        fields.add(lat_field);

        try {
            CampusServerResponse response = getInstance().requestWithParams(queryParamsMap, endpoint, fields, CampusServerResponse.class);
            if (response != null ) {
                UsersNearBy usersNearBy = response.usersNearBy;
                // An empty or missing list leaves the existing type-0 rows untouched; only a
                // non-empty response clears them.
                if (usersNearBy != null && !usersNearBy.users.isEmpty()) {
                    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                    try {
                        db.beginTransaction();
                        // The delete and all inserts share one transaction, so the old list is
                        // replaced only if every insert succeeds. Otherwise endTransaction rolls
                        // back to the previous rows.
                        deleteByType(db, 0);
                        List<UserNearBy> userList = usersNearBy.users;

                        int size = userList.size();
                        result = size;
                        for (int i = 0; i < size; i++) {
                            UserNearBy user = userList.get(i);
                            // The type is forced to 0 whatever the server sent, so
                            // deleteByType(db, 0) on the next sync finds these rows.
                            user.type = 0;
                            insertUser(user, db);
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception ex){
                        ex.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if(ex instanceof ServerResponseException){
                String errorCode =  ((ServerResponseException) ex).getStatusMessage();
                if(String.valueOf(441).equals(errorCode)){
                    result = -2;
                }
            }

        }finally {
            try {
                // Runs in finally, so observers are notified even when the request or the database
                // write failed.
                notifyChange2(CampusUris.LBS_QUERY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the count received, 0 for a blank index or no older page, -1 on ConnectException, -2
     * for server status "441", or -3 when SyncTimesManager has no before record for the key. Index
     * "0" asks for newer data after the stored cursor (default "1"). Any other index asks for
     * older data, and afterId stays "1", so both cursors are sent. Example: index "2", stored
     * before "57" sends sex, limit, before=57, after=1.
     */
    public int loadUsers(Context context,String index,int sex){
        int result = 0;
        do{
            if(StringUtils.isBlank(index)){
                AppLogger.warn("LBSProcessor", "campus index.");
                break;
            }
            // Cursors are kept per sex and default enterprise. For sex 1 and enterprise E the key
            // is "_user_nearby_1_E".
            String type = "_user_nearby_"+ sex +  "_"+ LoochaSettings.getDefaultEnterprise();
            String beforeId = null, afterId = "1";
            if ("0".equals(index)) {
                afterId = SyncTimesManager.getInstance().getAfter(type);
                if (StringUtils.isBlank(afterId)) {
                    afterId = "1";
                }
            } else {
                SyncTimesManager.SyncFlag flag = new SyncTimesManager.SyncFlag();
                beforeId = SyncTimesManager.getInstance().getBeforeFlagged(type, flag);
                if (!flag.found) {
                    result = -3;
                    break;
                }
                // A blank or "0" before cursor means there is no older page, so the method returns
                // 0 without calling the server.
                if (StringUtils.isBlank(beforeId) || "0".equals(beforeId)) {
                    break;
                }
            }
            Map<String, String> queryParamsMap = new HashMap<String, String>();
            queryParamsMap.put("user_id", LoochaSettings.getLoginUserId());//登陆用户id
            ApiEndpoint endpoint = ApiEndpoint.TracPersonAvatarQuery;
            //请求参数
            List<FormField> fields = new ArrayList<FormField>();
            StringFormField sex_field = new StringFormField();
            sex_field.setName("sex");
            sex_field.setBody(String.valueOf(sex));
            fields.add(sex_field);

            StringFormField limit_field = new StringFormField();
            limit_field.setName("limit");
            limit_field.setBody(String.valueOf(getLimit()));
            fields.add(limit_field);

            if (!StringUtils.isBlank(beforeId)) {
                StringFormField before_field = new StringFormField();
                before_field.setName("before");
                before_field.setBody(beforeId);
                fields.add(before_field);
            }
            if (!StringUtils.isBlank(afterId)) {
                StringFormField after_field = new StringFormField();
                after_field.setName("after");
                after_field.setBody(afterId);
                fields.add(after_field);
            }
            try {
                CampusServerResponse response = getInstance().requestWithParams(queryParamsMap, endpoint, fields, CampusServerResponse.class);
                if (response != null){
                    UsersNearBy usersNearBy = response.usersNearBy;
                    if(usersNearBy != null && usersNearBy.users != null){
                        // The count is returned at once, but the rows are written later by the
                        // queued task. They may not be in the table yet when the caller reads it.
                        result = usersNearBy.users.size();
                        UserSyncTask task = new UserSyncTask(usersNearBy ,sex, type);
                        LoochaDatabaseHelper.getInstance().addTask(task);
                    }
                }
            } catch (ConnectException e1) {
                result = -1;
                e1.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
                if(ex instanceof ServerResponseException){
                    String errorCode =  ((ServerResponseException) ex).getStatusMessage();
                    if(String.valueOf(441).equals(errorCode)){
                        result = -2;
                    }
                }
                break;
            }

        } while(false);
        return result;
    }

    /**
     * Compares the new fix with the last uploaded coordinates stored in preferences, measuring the
     * distance in meters with DistanceUtil. The new coordinates are saved before the request is
     * sent, so the next 200 m check measures from here whether or not the upload succeeds.
     */
    public void uploadLocation(LocationInfo locationInfo) throws Exception{
        BaseApplication context = BaseApplication.getInstance();
        double latitude = ValueParser.parseDouble(AppHelper.getStringPref(context, "lbs_latitude"));
        double longitude = ValueParser.parseDouble(AppHelper.getStringPref(context, "lbs_longitude"));
        LatLng local = new LatLng(latitude, longitude);
        double distance = DistanceUtil.getDistance(local, locationInfo.toLatLng());
        if(distance>200.0){//200m
            AppHelper.setStringPref(context, "lbs_latitude", String.valueOf(locationInfo.latitude));
            AppHelper.setStringPref(context, "lbs_longitude", String.valueOf(locationInfo.longitude));
            Map<String, String> queryParamsMap = new HashMap<String, String>();
            queryParamsMap.put("user_id", LoochaSettings.getLoginUserId());//登陆用户id
            ApiEndpoint endpoint = ApiEndpoint.TracPersonCreate;
            PointDouble pointDouble = new PointDouble();
            // In this payload x carries latitude and y carries longitude.
            pointDouble.x = locationInfo.latitude;
            pointDouble.y = locationInfo.longitude;
            StatusEntityPair pair = HttpManager.executeJson(endpoint, queryParamsMap, JsonSerializer.toJsonSafe(pointDouble), null, true);
            if(pair != null){
                AppLogger.info("ActCampusLBS",HttpUtils.entityToString((pair.getEntity())));
            }
        }
    }


    /**
     * start is a zero-based page index and a negative value returns every matching row. With limit
     * 24 and start 2 the clause is "limit 48 ,24", rows 49 to 72. Sex and type are bound as
     * strings.
     */
    public Cursor queryUsers(String sex,String type,int start,boolean isOrderByTime) {
        String sql = "select * from _user_nearby where _sex =? and _type=? ";
        if(isOrderByTime){
            sql += " order by _time desc ";
        }
        if(start >= 0){
            sql +=  " limit " +  getLimit() * start + " ," + getLimit();
        }

        return DatabaseHelper.getInstance().rawQuery2(sql, new String[]{sex,type});
    }


	/**
	 * Runs on the round-robin executor. It stamps each received user with the requested sex and
	 * type 1, upserts it through saveEntity, and stores the new after/before cursors under key.
	 * All of this happens in one transaction, so the cursors move only when the rows commit.
	 */
	public class UserSyncTask extends LoochaExecutor.RoundRobinTask {
		private int sex;
		private String key;
		private UsersNearBy usersNearBy;
		UserSyncTask(UsersNearBy usersNearBy,int sex,String key){
            this.usersNearBy = usersNearBy;
            this.sex = sex;
            this.key = key;
		}

		@Override
		public boolean doWork() throws Exception {
			// An empty list writes nothing and sends no change notification.
			if(usersNearBy != null && !usersNearBy.users.isEmpty()) {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				try {
					db.beginTransaction();
					List<UserNearBy> userList = usersNearBy.users;
					int size = userList.size();
					for (int i = 0; i < size; i++) {
						UserNearBy user = userList.get(i);
                        user.sex = sex;
                        user.type = 1;
						UserNearbyProcessor.this.saveEntity(user, db);
					}
					if (!StringUtils.isBlank(usersNearBy.getAfter())) {
						SyncTimesManager.getInstance().saveSyncAfter(db, key, usersNearBy.getAfter());
					}
					if (!StringUtils.isBlank(usersNearBy.getBefore())) {
						SyncTimesManager.getInstance().saveSyncBefore(db, key, usersNearBy.getBefore());
					}
					db.setTransactionSuccessful();
				} catch (Exception ex) {
					// failures are dropped silently; the transaction is rolled back
				} finally {
					// The notification follows endTransaction, so observers requery after the
					// commit, or after the rollback when an exception was swallowed.
					db.endTransaction();
					try {
						UserNearbyProcessor.this.notifyChange2(CampusUris.LBS_NEW_PERSON_QUERY);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	}
}
