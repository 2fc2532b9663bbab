/*
 * Keeps the local _app_info table in step with the server's application list and serves it back as
 * a cursor. fetchAppInfos pages through the list using per-type sync marks from SyncTimesManager.
 * It hands the received rows to AppInfoSaveTask, which writes them and the new marks inside one
 * transaction on DatabaseHelper's async executor. The save, skip and delete hooks inherited from
 * BaseEntityProcessor route to this class's SQL helpers. notifyChanged uses the Context stored by
 * the last fetch, query or client call to tell observers of CampusUris.APPINFO_QUERY to reload, so
 * no notification goes out before one of those calls has run.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.model.server.campus.AppInfos;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInfoProcessor extends BaseEntityProcessor {

    /**
     * Created lazily on the first getInstance call and shared from then on, including by the save
     * task.
     */
    private static AppInfoProcessor instance = null;
    
    public static AppInfoProcessor getInstance() {
        if(instance == null) {
            instance = new AppInfoProcessor();
        }
        return instance;
    }
    
    /**
     * Overwritten by each fetch, query and client call, and null until one of them runs.
     */
    private Context context;
	@Override
	protected Class<AppInfo> getElementClass() {
		return AppInfo.class;
	}

	@Override
	public void saveEntity(ServerEntity appInfo, SQLiteDatabase database) throws Exception {
	    saveAppInfo((AppInfo) appInfo, database);
	}

	/**
	 * notifyChanged always returns false, so no entity is ever skipped. Each call here only fires
	 * a change notification, and only when a context is set.
	 */
	@Override
	public boolean shouldSkip(ServerEntity appInfo) throws Exception {
	    return notifyChanged((AppInfo) appInfo);
	}
	
    @Override
    public void deleteEntity(ServerEntity appInfo, SQLiteDatabase database) throws Exception {
    	AppInfo ob = (AppInfo)appInfo;
        deleteAppInfo(ob, database);
    }
	
    /** update lastin app store from remote by login user. **/
    public int fetchAppInfos(final Context context, String flag, String type, String version) {
        // Flag "0" fetches newer entries from the stored after mark, defaulting to "1" when none
        // is stored. Any other flag fetches older entries before the stored before mark. Returns
        // -3 when no before mark is recorded, 0 when it is blank, and 0 on failure. Otherwise it
        // returns the number of entries received, counted before the async save has run.
        this.context = context;
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_id", LoochaSettings.getLoginUserId());
        String after = null;
        String before = null;
        // Marks are kept per type, so type "2" reads and writes the key "App_info_time_stamp_2",
        // and a null type gives "App_info_time_stamp_null".
        String SYNC_KEY = "App_info_time_stamp_" + type;
        if("0".equals(flag)) {
            after = SyncTimesManager.getInstance().getAfter(SYNC_KEY);
            if(TextUtils.isEmpty(after)) {
                after = "1";
            }
        } else {
            SyncTimesManager.SyncFlag flagOK = new SyncTimesManager.SyncFlag();
            before = SyncTimesManager.getInstance().getBeforeFlagged(SYNC_KEY, flagOK);
            if(!flagOK.found) {
                return -3;
            }
            if(StringUtils.isBlank(before)) {
                return 0;
            }
        }

        try {
            List<FormField> params = new ArrayList<FormField>();
            FormField param = new StringFormField();
            param.setName("limit");
            // Each page asks for at most 24 entries. The flag form field is always "1", whatever
            // the method's flag argument is.
            param.setBody(String.valueOf(24));
            params.add(param);
            
            param = new StringFormField();param.setName("flag");
            param.setBody(String.valueOf(1));
            params.add(param);
            
            if(!StringUtils.isBlank(before)) {
                param = new StringFormField();
                param.setName("before");
                param.setBody(before);
                params.add(param);
            }
            if(!StringUtils.isBlank(after)) {
                param = new StringFormField();
                param.setName("after");
                param.setBody(after);
                params.add(param);
            }
            if(!TextUtils.isEmpty(type)) {
            	param = new StringFormField();
            	param.setName("type");
            	param.setBody(type);
            	params.add(param);
            }
            if(!TextUtils.isEmpty(version))
            {
            	param = new StringFormField();
            	param.setName("v");
            	param.setBody(version);
            	params.add(param);
            }
            
            CampusServerResponse serverResponse;
            serverResponse =  requestWithParams(requestParams, CampusApiPaths.campusApplications, params, CampusServerResponse.class);
                        
            if(serverResponse != null && serverResponse.appInfos != null) {
                // The new marks are written in the same transaction as the rows, so a failed save
                // leaves the marks where they were.
                AppInfoSaveTask saveTask = new AppInfoSaveTask(serverResponse.appInfos,flag);
                saveTask.syncKey = SYNC_KEY;

                DatabaseHelper.getInstance().runAsync(saveTask);
                return serverResponse.appInfos.infos.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Runs on DatabaseHelper's async executor. endTransaction sits in the finally block, so the
     * transaction is closed even when clearing, saving or writing the marks throws.
     */
    private static class AppInfoSaveTask extends TaskExecutor.DatabaseTask {
        private AppInfos appInfos;
        private  String flag;
        private String syncKey;
        
        public AppInfoSaveTask(AppInfos appInfos,String flag) {
            this.appInfos = appInfos;
            this.flag=flag;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().beginTransaction();
                // The table is emptied first only for a newer-entries fetch whose response sets
                // all to "false". Fetches of older pages just add rows.
                if("0".equals(flag) && String.valueOf(false).equals(appInfos.all)) {
                    AppInfoProcessor.getInstance().clearAppInfos(db);
                } 
                AppInfoProcessor.getInstance().saveEntities(db, appInfos.infos);
                SyncTimesManager.getInstance().writeBatch(db, syncKey, appInfos.after, appInfos.before);
                DatabaseHelper.getInstance().markTransactionSuccessful(db);
                // Sent after the transaction is marked successful but before endTransaction closes
                // it. It reaches observers only if a context has been stored.
                AppInfoProcessor.getInstance().notifyChanged(null);
            } finally {
                if (db != null) {
                    DatabaseHelper.getInstance().endTransaction(db);
                }
            }
            return  false;
        }
    }

    /**
     * SQLiteDatabase.replace inserts the row, replacing any row it conflicts with, so refetched
     * entries overwrite stored ones instead of failing.
     */
    public void saveAppInfo(AppInfo appInfo, SQLiteDatabase database) throws Exception {
        database.replace("_app_info", null,toContentValues(appInfo));
    }

    private  ContentValues toContentValues(AppInfo appInfo) {
	    ContentValues values = new ContentValues();
	    values.put("_id", appInfo.getId());
	    values.put("_name", appInfo.name);
	    values.put("_desc", appInfo.desc);
	    values.put("_icon", appInfo.icon);
	    values.put("_link", appInfo.link);
	    values.put("_version", appInfo.version);
	    values.put("_package_name", appInfo.package_name);
	    values.put("_phone_flag", appInfo.phone_flag);
	    values.put("_app_flag", appInfo.app_flag);
	    values.put("_type", appInfo.type);
	    values.put("_time", appInfo.time);
	    values.put("_update_time", appInfo.update_time);
	    values.put("_open_class_name", appInfo.open_class_name);
	    values.put("_max_score", appInfo.maxScore);
	    values.put("_user_count", appInfo.userCount);
        values.put("_rank_type", appInfo.rankType);
    // _data_buf is set only when the entity serializes to a non-empty string. Because replace
    // writes a whole new row, an entry without it loses any value stored earlier.
    String dataBuff = JsonSerializer.toJsonSafe(appInfo.entity);
	if(!TextUtils.isEmpty(dataBuff)) {
	    values.put("_data_buf", dataBuff);
	}
	return values;
	}

    public void deleteAppInfo(AppInfo appInfo, SQLiteDatabase database) throws Exception {
	String whereClause = "_id=?";
	String[] whereArgs = new String[] { appInfo.getId() };
        database.delete("_app_info",whereClause,whereArgs);
    };
    
    public void clearAppInfos(SQLiteDatabase database) throws Exception {
        // A where clause of "1" is always true, so every row is deleted.
        database.delete("_app_info", "1", null);
    }

    public boolean notifyChanged(AppInfo appInfo) throws Exception {
        if(context != null) {
            context.getContentResolver().notifyChange(CampusUris.APPINFO_QUERY, null);
        }
        return false;
    }

    /**
     * Returns null without querying when the type is blank. Type "0" returns all of its rows; any
     * other type also drops rows whose _app_flag is '1'. For example, type "3" gives WHERE _type =
     * '3'  AND _app_flag != '1'.
     */
    public Cursor queryAppInfos(final Context context,String type) {
        this.context = context;
        Cursor cursor = null;
        if(StringUtils.isBlank(type)) {
            return cursor;
        }
        // quotes in the type are doubled so it stays a single SQL literal
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append("*").append(" FROM ")
                .append("_app_info")
                .append(" WHERE ").append("_type")
                .append(" = '").append(type.replace("'", "''")).append("' ");
        if (!"0".equals(type)) {
            sql.append(" AND ").append("_app_flag")
             .append(" != '1' ");
           }
        cursor = DatabaseHelper.getInstance().query(sql.toString());
        return cursor;
    }

    /**
     * Sends the client id with no form fields and returns the server's raw response text. Returns
     * null when that text is empty or missing, and request errors propagate to the caller.
     */
    public String fetchClientResponse(final Context context,String clientID) throws Exception {
        this.context = context;
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_id", LoochaSettings.getLoginUserId());
        requestParams.put("client_id",clientID);
        List<FormField> params = new ArrayList<FormField>();
        BaseServerResponse serverResponse=requestWithParams(requestParams, CampusApiPaths.applicationByClient, params, BaseServerResponse.class);
        if (serverResponse != null && !TextUtils.isEmpty(serverResponse.response)){
            return  serverResponse.response;
        }else{
            return  null;
        }
    }
    }
