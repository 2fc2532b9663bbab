/*
 * Caches campus activities from the server in the local _activities table and decides which screen
 * opens one. Server ActivityInfo objects arrive through fetchActivity or the base-class entity
 * hooks. buildContentValues maps them to columns, and they are then upserted, realtime-updated or
 * deleted. fetchActivity and disableActivity hand that work to TaskExecutor as a SaveActivityTask,
 * so the database write happens after they return. cursorToActivity maps a row back into an
 * ActivityInfo, and openActivity and the isTemplateFlag helpers read the static templateFlags
 * table that the static block fills.
 */
package com.teltano.loochadroid.provider.processor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoung;
import com.teltano.loochadroid.campuscloud.ui.UpdateTemplatesActivity;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.campus.ActivityRealtimeInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityProcessor extends BaseEntityProcessor {
	
	private static ActivityProcessor instance;
	
	@Override
	protected Class<ActivityInfo> getElementClass() {
		return ActivityInfo.class;
	}
	
	/**
	 * Base-class hook; the entity must be an ActivityInfo or the cast throws ClassCastException.
	 */
	@Override
	public void saveEntity(ServerEntity entity,SQLiteDatabase db) throws Exception {
		saveActivity((ActivityInfo) entity, db);
	}

	@Override
	public void updateEntity(ServerEntity entity,SQLiteDatabase db) throws Exception {
		updateActivity((ActivityInfo) entity, db);
	}

	@Override
	public void deleteEntity(ServerEntity entity,SQLiteDatabase db) throws Exception {
		deleteActivity((ActivityInfo) entity, db);
	}
	
	/**
	 * Lazily creates one shared instance on the first call; the nested tasks reach the processor
	 * through here.
	 */
	public static ActivityProcessor getInstance(){
		if(instance == null){
			instance = new ActivityProcessor();
		}
		return instance;
	}

	/**
	 * A null entity or an id with no stored row is a no-op. The existence check runs on
	 * DatabaseHelper's own connection, not on the db passed in.
	 */
	public void deleteActivity(ActivityInfo entity,SQLiteDatabase db) throws Exception {
		if(entity!=null){
			if(existsActivity(entity)){
				String sql = "DELETE FROM _activities WHERE _activities_id=?";
				db.execSQL(sql, new Object[] { entity.getId() });
			}
		}
	}

	/**
	 * Upsert keyed on _activities_id: an existing row is overwritten with buildContentValues,
	 * otherwise insertActivity is tried.
	 */
	public void saveActivity(ActivityInfo infoActivity,SQLiteDatabase db) throws Exception {
		boolean exist = existsActivity(infoActivity);
		if (exist) {
			updateActivity(infoActivity, db);
		} else {
			insertActivity(infoActivity, db);
		}

	}

	/**
	 * Counts matching rows through DatabaseHelper.rawQuery2 and closes the cursor itself; a null
	 * cursor reads as not existing.
	 */
	public boolean existsActivity(ActivityInfo infoActivity) throws Exception {
		String sql = "SELECT _id FROM _activities WHERE _activities_id=?";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql,
				new String[] { infoActivity.getId() });
		boolean result = false;
		if (cursor != null) {
			result = cursor.getCount() > 0;
			cursor.close();
		}
		return result;
	}

	/**
	 * Writes the full column set, so any column that buildContentValues puts unconditionally is
	 * replaced, even with null. Columns it adds only when non-empty keep their stored value.
	 */
	public void updateActivity(ActivityInfo infoActivity,SQLiteDatabase db) throws Exception {
		db.update("_activities", buildContentValues(infoActivity), "_activities_id=?",
				new String[] { infoActivity.getId() });
	}
	
	/**
	 * Only activities that carry realtimeInfo get a new row; one without it is not stored, and
	 * saveActivity reports nothing in that case.
	 */
	public void insertActivity(ActivityInfo infoActivity,SQLiteDatabase db) throws Exception {
		if(infoActivity.realtimeInfo!=null){
			db.insert("_activities", "_activities_id", buildContentValues(infoActivity));
		}
	}
	
	/**
	 * Maps an ActivityInfo to _activities columns for both insert and update. Optional values
	 * (home_page, needLogin, vote times, community name, school type) are added only when present,
	 * so an update leaves their old values in place.
	 */
	private ContentValues buildContentValues(ActivityInfo infoActivity){
		ContentValues values = new ContentValues();

		values.put("_activities_id", infoActivity.getId());
		values.put("_school_group_id", infoActivity.school_group_id);
		values.put("_group_id", infoActivity.group_id);
		values.put("_name", infoActivity.name);
		values.put("_description", infoActivity.description);
		values.put("_type", infoActivity.type);
		values.put("_address", infoActivity.address);
		values.put("_logo", infoActivity.logo);
		values.put("_page_logo", infoActivity.page_logo);
		values.put("_start_time", infoActivity.start_time);
		values.put("_end_time", infoActivity.end_time);
		values.put("_out_time", infoActivity.out_time);
		values.put("_enterprise_id", infoActivity.enterprise_id);
		values.put("_create_time", infoActivity.time);
		values.put("_update_time", infoActivity.update_time);
		values.put("_praise_count", infoActivity.getPraise_count());
		values.put("_template", infoActivity.template);
		values.put("_type_name", infoActivity.type_name);
		values.put("_interacting_end", infoActivity.interacting_end);
		if(infoActivity.home_page!=null){
			values.put("_home_page", infoActivity.home_page);
		}
		values.put("_state", infoActivity.state);
		values.put("_attribute", infoActivity.attribute);
		values.put("_only_school", infoActivity.only_school);
		// The redirect page travels in otherInfo under key 15; cursorToActivity puts it back under
		// the same key.
		values.put("_redirect_page", infoActivity.otherInfo!=null?infoActivity.otherInfo.get(15):null);
		values.put("_verifystate", infoActivity.getVerifyState());
		values.put("_scope_flag", infoActivity.scope_flag);
		values.put("_enroll_flag", infoActivity.enroll_flag);
		values.put("_result_flag", infoActivity.result_flag);
		values.put("_play_flag", infoActivity.play_flag);
		if(!TextUtils.isEmpty(infoActivity.needLogin)){
			values.put("_need_login", infoActivity.needLogin);
		}
		
		// Realtime counters are added only when realtimeInfo exists; insertActivity guarantees
		// this on insert, but an update without it leaves these columns untouched.
		if (infoActivity.realtimeInfo != null) {
			values.put("_count", infoActivity.realtimeInfo.user_sum);
			values.put("_enter_flag", infoActivity.realtimeInfo.enter_flag);
			values.put("_message_count", infoActivity.realtimeInfo.message_count);
			values.put("_image_count", infoActivity.realtimeInfo.image_count);
			if(!TextUtils.isEmpty(infoActivity.realtimeInfo.vote_start_time)){
				values.put("_voting_start", infoActivity.realtimeInfo.vote_start_time);
			}
			if(!TextUtils.isEmpty(infoActivity.realtimeInfo.vote_end_time)){
				values.put("_voting_end", infoActivity.realtimeInfo.vote_end_time);
			}
		}
		values.put("_community_group_id", infoActivity.community_group_id);
		if (!TextUtils.isEmpty(infoActivity.community_name)) {
			values.put("_community_name", infoActivity.community_name);
		}
		if (!TextUtils.isEmpty(infoActivity.school_type)){
			values.put("_school_type",infoActivity.school_type);
		}
		return values;
	}
	/**
	 * Builds a stub holding only the id and disabled="true". The queued SaveActivityTask then
	 * takes its delete branch, removing the row asynchronously.
	 */
	public void disableActivity(String activityid) {
		ActivityInfo infoActivity=new ActivityInfo();
		infoActivity.disabled=String.valueOf(true);
		infoActivity.id=activityid;
		SaveActivityTask saveActivityTask = new SaveActivityTask(infoActivity);
		TaskExecutor.getInstance().execute(saveActivityTask);
	}

	/**
	 * Touches only the realtime columns; infoActivity.realtimeInfo must be non-null, since
	 * buildRealtimeValues dereferences it.
	 */
	public void updateRealtimeInfo(ActivityInfo infoActivity,SQLiteDatabase db) throws Exception {
		db.update("_activities", buildRealtimeValues(infoActivity), "_activities_id=?",
				new String[] { infoActivity.getId() });
	}

	/**
	 * Runs synchronously on the writable database and returns true when at least one row with that
	 * id was changed, false when none matched.
	 */
	public boolean updateEnterFlag(String activityId, String enterFlag) {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("_enter_flag", enterFlag);
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		int rowCount = db.update("_activities", values, "_activities_id=?", new String[] { activityId });
		if(rowCount > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Each counter is copied only when non-null and each vote time only when non-empty, so partial
	 * realtime data leaves the other stored values as they were.
	 */
	private ContentValues buildRealtimeValues(ActivityInfo infoActivity) {
		ContentValues values = new ContentValues();

		if (infoActivity.realtimeInfo.user_sum != null)
			values.put("_count", infoActivity.realtimeInfo.user_sum);
		if (infoActivity.realtimeInfo.enter_flag != null) {
			values.put("_enter_flag", infoActivity.realtimeInfo.enter_flag);
		}
		if (infoActivity.realtimeInfo.message_count != null) {
			values.put("_message_count", infoActivity.realtimeInfo.message_count);
		}
		if (infoActivity.realtimeInfo.image_count != null) {
			values.put("_image_count", infoActivity.realtimeInfo.image_count);
		}
		if(!TextUtils.isEmpty(infoActivity.realtimeInfo.vote_start_time)){
			values.put("_voting_start", infoActivity.realtimeInfo.vote_start_time);
		}
		
		if(!TextUtils.isEmpty(infoActivity.realtimeInfo.vote_end_time)){
			values.put("_voting_end", infoActivity.realtimeInfo.vote_end_time);
		}
		
		return values;
	}

	/**
	 * Returns an open cursor over every column of the group's activities; the caller must close
	 * it.
	 */
	public Cursor queryByGroup(String group_id) {
		String sql = "SELECT * FROM _activities WHERE _group_id =? ";
		return DatabaseHelper.getInstance().rawQuery2(sql, new String[] { group_id });
	}

	/**
	 * Queries page "1" (size 1) of the space messages of the given type for this activity and
	 * builds a page address from a type-35 content entry. The suffix follows the message type:
	 * 1708 gives detail.html, 1709 result.html, 1711 game.html, 1713 lottery.html. For example,
	 * type 1709 with message "abc" yields the file server address + "abc/result.html". Any
	 * exception, including a non-numeric message type, is swallowed, and the value built so far
	 * (initially "") is returned.
	 */
	public String fetchMessageUrl(String group_id, String activity_id, String message_type) {
		String result = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		// A null or empty group id is sent as an empty string rather than left out of the
		// parameters.
		group_id = (TextUtils.isEmpty(group_id) ? "" : group_id);
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("group_id", group_id);
		params.put("activity_id", activity_id);
		params.put("message_type", message_type);
		try {
			ServerResponseSpace response = super.queryPage(params, ApiEndpoint.CampusMyspaceActivityTypeQuery, "1", null, 1,
					ServerResponseSpace.class);
			if (response != null && "0".equals(response.getStatus())) {
				SpaceMessage sm = response.spacemessage;
				if (sm != null && sm.getContent() != null) {
					List<MContent> mcontents = sm.getContent().content;
					if (mcontents != null) {
						// Every entry is scanned, so when several type-35 entries exist the last
						// one decides the address.
						for (int i = 0; i < mcontents.size(); i ++) {
							MContent _mcontent = mcontents.get(i);
							if (String.valueOf(35).equals(_mcontent.getType())) {
								int spaceMessageType = Integer.parseInt(sm.getMessage_type());
								if (spaceMessageType == 1708) {
									result = LoochaSettings.getFileServerAddress() + _mcontent.getMessage() + "/detail.html";
								} else if (spaceMessageType == 1709) {
									result = LoochaSettings.getFileServerAddress() + _mcontent.getMessage() + "/result.html";
								} else if (spaceMessageType == 1711) {
									result = LoochaSettings.getFileServerAddress() + _mcontent.getMessage() + "/game.html";
								} else if (spaceMessageType == 1713) {
									result = LoochaSettings.getFileServerAddress() + _mcontent.getMessage() + "/lottery.html";
								}
							}
						}

					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the server's ActivityInfo right away, or null when the response or its info is
	 * missing. Caching is queued on TaskExecutor, so the row may not exist yet when the caller
	 * reads it.
	 */
	public ActivityInfo fetchActivity(final String group_id, String activity_id) throws Exception {
		ActivityInfo activityInfo = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("group_id", group_id);
		params.put("activity_id", activity_id);
		ServerResponseCampusActivity responseActivity = super.requestWithParams(params,
				CampusApiPaths.activityInformation, null, ServerResponseCampusActivity.class);
		if (responseActivity != null && responseActivity.info != null) {
			SaveActivityTask saveActivityTask = new SaveActivityTask(responseActivity.info);
			TaskExecutor.getInstance().execute(saveActivityTask);
			activityInfo = responseActivity.info;
		}
		return activityInfo;
	}

	/**
	 * Background write for one activity: disabled="true" deletes the row, anything else goes
	 * through saveActivity's upsert. Exceptions are rethrown to the executor.
	 */
	private static class SaveActivityTask extends TaskExecutor.DatabaseTask {
		private ActivityInfo info;

		public SaveActivityTask(ActivityInfo infoActivity){
			info=infoActivity;
		}
		@Override
		public int getPriority() {
			return -1;
		}

		@Override
        public boolean execute() throws Exception {
			SQLiteDatabase db;
			try {
				db = DatabaseHelper.getInstance().getWritableDatabase();
				if ("true".equals(info.getDisabled())) {
					ActivityProcessor.getInstance().deleteActivity(info,db);
				}else{
					ActivityProcessor.getInstance().saveActivity(info,db);
				}
				ActivityProcessor.getInstance().existsActivity(info);
			} catch (Exception e) {
				throw e;
			}
			return false;
		}
	}
	
	/**
	 * Like SaveActivityTask, but the non-disabled branch refreshes only the realtime columns of an
	 * existing row and never inserts; info.realtimeInfo must be non-null for that branch.
	 */
	public static class ClearActivityTask extends TaskExecutor.DatabaseTask {
		private ActivityInfo info;

		public ClearActivityTask(ActivityInfo infoActivity){
			info=infoActivity;
		}
		@Override
		public int getPriority() {
			return -1;
		}

		@Override
        public boolean execute() throws Exception {
			SQLiteDatabase db;
			try {
				db = DatabaseHelper.getInstance().getWritableDatabase();
				if (String.valueOf(true).equals(info.getDisabled())) {
					ActivityProcessor.getInstance().deleteActivity(info,db);
				}else {
					ActivityProcessor.getInstance().updateRealtimeInfo(info,db);
				}
				ActivityProcessor.getInstance().existsActivity(info);
			} catch (Exception e) {
				throw e;
			}
			return false;
		}
	}
	
	// Template id to its capability bit flags.
	public static Map<Integer, Integer> templateFlags = new HashMap<Integer, Integer>();

	/**
	 * Reads the row the cursor currently points at, so the caller must have moved it onto a row
	 * first; a null cursor gives null. Only _interacting_end is checked for absence, so the other
	 * columns must be in the projection. Columns such as _message_count, _image_count and _state
	 * are not read back.
	 */
	public static ActivityInfo cursorToActivity(Cursor cursor) {
		ActivityInfo info = null;
		if (cursor != null) {
			info = new ActivityInfo();
			info.id = cursor.getString(cursor.getColumnIndex("_activities_id"));
			info.name = cursor.getString(cursor.getColumnIndex("_name"));
			info.description = cursor.getString(cursor.getColumnIndex("_description"));
			info.address = cursor.getString(cursor.getColumnIndex("_address"));
			info.start_time = cursor.getString(cursor.getColumnIndex("_start_time"));
			info.end_time = cursor.getString(cursor.getColumnIndex("_end_time"));
			info.time = cursor.getString(cursor.getColumnIndex("_create_time"));
			info.type = cursor.getInt(cursor.getColumnIndex("_type"));
			info.group_id = cursor.getString(cursor.getColumnIndex("_group_id"));
			info.school_group_id = cursor.getString(cursor.getColumnIndex("_school_group_id"));
			info.logo = cursor.getString(cursor.getColumnIndex("_logo"));
			info.page_logo = cursor.getString(cursor.getColumnIndex("_page_logo"));
			info.attribute = cursor.getString(cursor.getColumnIndex("_attribute"));
			info.template = cursor.getString(cursor.getColumnIndex("_template"));
			info.play_flag = cursor.getString(cursor.getColumnIndex("_play_flag"));
			info.type_name = cursor.getString(cursor.getColumnIndex("_type_name"));
			int column=cursor.getColumnIndex("_interacting_end");
			if (column != -1) {
				info.interacting_end = cursor.getString(column);
			}
			// A fresh realtimeInfo is always attached here, so the ActivityInfo produced here
			// passes insertActivity's realtimeInfo check.
			info.realtimeInfo = new ActivityRealtimeInfo();
			info.realtimeInfo.user_sum = cursor.getString(cursor.getColumnIndex("_count"));
			info.realtimeInfo.enter_flag = cursor.getString(cursor.getColumnIndex("_enter_flag"));
			info.realtimeInfo.vote_start_time = cursor.getString(cursor.getColumnIndex("_voting_start"));
			info.realtimeInfo.vote_end_time = cursor.getString(cursor.getColumnIndex("_voting_end"));
			info.realtimeInfo.praise_count = cursor.getString(cursor.getColumnIndex("_praise_count"));
			info.needLogin = cursor.getString(cursor.getColumnIndex("_need_login"));
			String otherInfo=cursor.getString(cursor.getColumnIndex("_redirect_page"));
			info.otherInfo=new HashMap<Integer, String>();
			info.otherInfo.put(15, otherInfo);
		}
		return info;
	}

	/**
	 * Template 0 starts ActCampusYoung directly from the fragment when one is given, otherwise
	 * from origin_activity. Every other template goes through
	 * CampusActivityManager.startForResultIfAllowed with request code 2000. Template 1, and any
	 * mapped template whose attribute has bit 0x2000000 set, opens ActCampusActivityLink. Other
	 * mapped templates open ActCampusTemplateHome; unmapped ones open UpdateTemplatesActivity. For
	 * example, template 4 with attribute "0" opens ActCampusTemplateHome with _template=4.
	 */
	public static void openActivity(Fragment activity, Activity origin_activity, ActivityInfo info, String activity_id, boolean forhome) {
		Intent intent = new Intent();
		intent.putExtra("home", forhome);
		int template = ValueParser.parseInt(info.template);
		if (template == 0) {
			intent.setClass(origin_activity, ActCampusYoung.class);
			intent.putExtra("_activity_campus", info);
			if (activity != null) {
				activity.startActivity(intent);
			} else {
				origin_activity.startActivity(intent);
			}
		} else {
			if (1 == template) {
				intent.setClass(origin_activity, ActCampusActivityLink.class);
				intent.putExtra("activity_id", info.getId());
				intent.putExtra("attribute", ValueParser.parseLong(info.attribute));
			} else if (templateFlags.containsKey(template)) {
				if ((ValueParser.parseLong(info.attribute) & 0x2000000L) != 0L) {
					intent.setClass(origin_activity, ActCampusActivityLink.class);
					intent.putExtra("activity_id", info.getId());
					intent.putExtra("attribute", ValueParser.parseLong(info.attribute));
				} else {
					intent.setClass(origin_activity, ActCampusTemplateHome.class);
					// The template home gets the activity_id argument, while the link branches use
					// info.getId().
					intent.putExtra("activity_id", activity_id);
					intent.putExtra("title", info.name);
					intent.putExtra("type", String.valueOf(info.type));
					intent.putExtra("_template", template);
				}
			} else {
				intent.setClass(origin_activity, UpdateTemplatesActivity.class);
			}
			CampusActivityManager.startForResultIfAllowed(origin_activity, intent, 2000);
		}
	}
	
	static {
		// Keys run from 4 through 53; any template outside this set, apart from 0 and 1, is routed
		// to UpdateTemplatesActivity by openActivity.
		templateFlags.put(4, 5125);
		templateFlags.put(5, 7175);
		templateFlags.put(6, 5127);
		templateFlags.put(7, 6151);
		templateFlags.put(8, 3079);
		templateFlags.put(9, 1031);
		templateFlags.put(10, 2055);
		templateFlags.put(11, 4103);
		templateFlags.put(12, 7173);
		templateFlags.put(13, 5125);
		templateFlags.put(14, 6149);
		templateFlags.put(15, 3077);
		templateFlags.put(16, 1029);
		templateFlags.put(17, 2053);
		templateFlags.put(18, 4101);
		templateFlags.put(19, 7174);
		templateFlags.put(20, 5126);
		templateFlags.put(21, 6150);
		templateFlags.put(22, 3078);
		templateFlags.put(23, 1030);
		templateFlags.put(24, 2054);
		templateFlags.put(25, 4102);
		templateFlags.put(26, 7171);
		templateFlags.put(27, 5123);
		templateFlags.put(28, 6147);
		templateFlags.put(29, 3075);
		templateFlags.put(30, 1027);
		templateFlags.put(31, 2051);
		templateFlags.put(32, 4099);
		templateFlags.put(33, 7169);
		templateFlags.put(34, 5121);
		templateFlags.put(35, 6145);
		templateFlags.put(36, 3073);
		templateFlags.put(37, 1025);
		templateFlags.put(38, 2049);
		templateFlags.put(39, 4097);
		templateFlags.put(40, 7170);
		templateFlags.put(41, 5122);
		templateFlags.put(42, 6146);
		templateFlags.put(43, 3074);
		templateFlags.put(44, 1026);
		templateFlags.put(45, 2050);
		templateFlags.put(46, 4098);
		templateFlags.put(47, 7172);
		templateFlags.put(48, 5124);
		templateFlags.put(49, 6148);
		templateFlags.put(50, 3076);
		templateFlags.put(51, 1028);
		templateFlags.put(52, 2052);
		templateFlags.put(53, 4100);
	}

	/**
	 * Each isTemplateFlag helper tests one bit of the template's entry and returns false for
	 * unmapped templates. For example, template 4 maps to 5125 = 4096 + 1024 + 4 + 1, so bits 1,
	 * 4, 1024 and 4096 are set while 2 and 2048 are not.
	 */
	public static boolean isTemplateFlag1(int template) {
		Integer flag = templateFlags.get(template);
		if (flag == null)
			return false;
		return (flag & 1) == 1;
	}

	public static boolean isTemplateFlag4(int template) {
		Integer flag = templateFlags.get(template);
		if (flag == null)
			return false;
		return (flag & 4) == 4;
	}

	public static boolean isTemplateFlag2(int template) {
		Integer flag = templateFlags.get(template);
		if (flag == null)
			return false;
		return (flag & 2) == 2;
	}

	public static boolean isTemplateFlag1024(int template) {
		Integer flag = templateFlags.get(template);
		if (flag == null)
			return false;
		return (flag & 1024) == 1024;
	}

	public static boolean isTemplateFlag4096(int template) {
		Integer flag = templateFlags.get(template);
		if (flag == null)
			return false;
		return (flag & 4096) == 4096;
	}
	
	public static boolean isTemplateFlag2048(int template) {
		Integer flag = templateFlags.get(template);
		if (flag == null)
			return false;
		return (flag & 2048) == 2048;
	}

}
