/*
 * Loads a school's profile from the campus API, stores it in the _school_info table on a
 * background database task when it has content, and reads it back as a cursor. One shared instance
 * is used; the context from the last load or query call is kept so the save task can notify
 * observers of the school info URI once the row is written.
 */
package com.teltano.loochadroid.provider.processor.space;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.campus.SchoolInfo;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.BaseEntityProcessor;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolInfoProcessor extends BaseEntityProcessor<SchoolInfo> {

	/**
	 * Context from the last loadSchoolInfo or querySchoolInfo call; while null, saves send no
	 * change notification.
	 */
	private Context context;
	private static SchoolInfoProcessor instance;
	
	/**
	 * Created on first call and reused afterwards.
	 */
	public static SchoolInfoProcessor getInstance() {
		if (instance == null) {
			instance = new SchoolInfoProcessor();
		}
		return instance;
	}
	
	/**
	 * Returns 1 when info came back, 0 for a blank id or no info, the server status message parsed
	 * as an int for ServerResponseException, and -1 for any other error.
	 */
	public int loadSchoolInfo(final Context context, final String school_id) {
		this.context = context;
		int retCode = 0;
		try {
			retCode = fetchSchoolInfo(school_id) == null ? 0 : 1;
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof ServerResponseException) {
				retCode = Integer.valueOf(((ServerResponseException) e).getStatusMessage());
			} else {
				retCode = -1;
			}
		}
		return retCode;
	}
	
	public SchoolInfo fetchSchoolInfo(final String school_id) throws Exception {
		SchoolInfo schoolInfo = null;
		Map<String,String> params = new HashMap<String,String>();
		// A blank id returns null without a request, which loadSchoolInfo reports as 0.
		if(StringUtils.isBlank(school_id))
			return null;
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("school_id", school_id);
		List<FormField> fieldList = new ArrayList<FormField>();
		FormField versionField = new StringFormField();
		versionField.setName("version");
		versionField.setBody("1");
		fieldList.add(versionField);
		CampusServerResponse response = requestWithParams(params, CampusApiPaths.schoolInfo, fieldList, CampusServerResponse.class);
		if (response != null) {
			SaveSchoolInfoTask saveSchoolInfoTask;
			schoolInfo = response.schoolInfo; 
			// Saved only when desc, bg_img or street_img has content; the save runs
			// asynchronously, so the result returns before the row may exist.
			if(schoolInfo!=null&&!StringUtils.allBlank(new String[]{schoolInfo.desc,schoolInfo.bg_img,schoolInfo.street_img})){
				saveSchoolInfoTask = new SaveSchoolInfoTask(response.schoolInfo);
				DatabaseHelper.getInstance().runAsync(saveSchoolInfoTask);
			}
		}
		return schoolInfo;
	}
	
	private static class SaveSchoolInfoTask extends DatabaseTask {

		private SchoolInfo schoolInfo;
		
		public SaveSchoolInfoTask(final SchoolInfo schoolInfo) {
			this.schoolInfo = schoolInfo;
		}
		
		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			SchoolInfoProcessor.getInstance().saveEntity(schoolInfo, db);
			// Called only for its notification side effect, after the row is written.
			SchoolInfoProcessor.getInstance().shouldSkip((SchoolInfo) null);
			return false;
		}
	}
	
	@Override
	public void saveEntity(SchoolInfo schoolInfo, SQLiteDatabase db) throws Exception {
		// replace inserts the row, and on a unique-key conflict the old row is dropped instead of
		// the insert failing.
		db.replace("_school_info", null, toContentValues(schoolInfo));
	}
	
	private ContentValues toContentValues(SchoolInfo info) {
		ContentValues values = new ContentValues();
		values.put("_id", info.getId());
		values.put("_school_name", info.school_name);
		values.put("_logo", info.logo);
		values.put("_desc", info.desc);
		values.put("_bg_img", info.bg_img);
		values.put("_street_img", info.street_img);
		return values;
	}
	
	@SuppressWarnings("deprecation")
    public boolean isSchoolCached(final String school_id) throws Exception {
        boolean hasResult = false;
        // Counts as cached only when a row exists with at least one of the three content columns
        // non-null; the cursor is closed here.
        final String school_info_sql = "SELECT * FROM _school_info WHERE _id = ? " +
                "AND (_desc IS NOT NULL or _bg_img IS NOT NULL or _street_img IS NOT NULL)";
        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(school_info_sql, new String[]{school_id});
        if (cursor != null) {
            hasResult = cursor.moveToFirst();
            cursor.close();
        }
        return hasResult;
    }
	
	@Override
	public boolean shouldSkip(SchoolInfo result) throws Exception {
		// Always returns false; the change notification is sent only when a context has been
		// stored.
		if(context != null)
			context.getContentResolver().notifyChange(CampusUris.SCHOOLINFO_QUERY, null);
		return false;
	}

	@Override
	protected Class<SchoolInfo> getElementClass() {
		return SchoolInfo.class;
	}
	
	@SuppressWarnings("deprecation")
	public Cursor querySchoolInfo(final Context context,final String school_id){
		this.context = context;
		// The cursor is returned open; the caller must close it.
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2("SELECT * FROM _school_info WHERE _id = ?", new String[]{school_id});
		return cursor;
	}

}
