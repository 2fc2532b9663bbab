/*
 * Keeps the local _proposers table in step with an activity's participant list from the server.
 * syncProposers fetches one page through fetchProposers and queues a ProposerSyncTask. That task
 * replaces the table's contents inside a transaction, sets activityId, and runs the base-class
 * saveEntities, which reaches saveIfAbsent and insertProposer through the saveEntity hook. The
 * static context, stored by syncProposers or queryProposers, is what lets notifyProposersChanged
 * signal content-resolver observers, and queryProposers reads the rows back joined with friends.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.DownloadException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.campus.ActivityUserInfoes;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashMap;

public class ActivityProposerProcessor extends BaseEntityProcessor {

	private static ActivityProposerProcessor instance;
	/**
	 * Shared across calls and set by the last syncProposers or queryProposers; until then no
	 * change notification is sent.
	 */
	private static Context context;
	/**
	 * Activity the rows being saved belong to; set by ProposerSyncTask before saving, and both
	 * existsProposer and insertProposer depend on it.
	 */
	private String activityId = "";

	@Override
	protected Class<UserEntity> getElementClass() {
		return UserEntity.class;
	}

	@Override
	public void saveEntity(ServerEntity entity,SQLiteDatabase db) throws Exception {
		saveIfAbsent((UserEntity) entity,db);
	}
	
	/**
	 * Sends the proposer change notification and returns true whenever a context has been stored,
	 * false otherwise.
	 */
	@Override
	public boolean shouldSkip(ServerEntity entity)
			throws Exception {
		return notifyProposersChanged((UserEntity)entity);
	}

	public static ActivityProposerProcessor getInstance(){
		if(instance == null){
			instance =new ActivityProposerProcessor();
		}
		return instance;
	}

	/**
	 * Fetches only the first page of up to 100 proposers and returns that page's size without
	 * waiting for the queued database write. It returns -1 when anything fails, for example when
	 * the server gives no user list.
	 */
	public int syncProposers(Context ctx, String user_id, String group_id, String activity_id) {
		context = ctx;
		int count = -1;
		try {
			ActivityUserInfoes proposers = fetchProposers(group_id, activity_id, "1", "0", 100);
			executeSync(proposers);
			count = proposers.getList().size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * The join shows a friend's non-blank alias first, then the friend's name, then the proposer's
	 * own name. WHERE 1=1 lets the optional filter be appended, so a blank activity_id returns
	 * proposers of every activity.
	 */
	public Cursor queryProposers(Context ctx, String activity_id) {
		context = ctx;
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT a.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias"
		+" when f._name is not null then f._name else a._name  end _name  FROM ").append("_proposers").append(
				" a left join  _friends f  on a._user_id = f._friend_id   WHERE 1=1");
		String[] args = null;
		if (!StringUtils.isBlank(activity_id)) {
			sb.append(" AND a._activity_id=?");
			args = new String[] { activity_id };
		}
		return DatabaseHelper.getInstance().rawQuery2(sb.toString(), args);
	}
	
	public void saveIfAbsent(UserEntity userInfo,SQLiteDatabase db)
			throws Exception {
		boolean exist = existsProposer(userInfo);
		if (!exist) {
			insertProposer(userInfo,db);
		}
	}

	public void insertProposer(UserEntity userInfo,SQLiteDatabase db) throws Exception {
		// _create_time is stored as "0", and _activity_id comes from the activityId field rather
		// than from userInfo.
		db.execSQL("INSERT INTO _proposers (_user_id,_name,_avatar,_enterprise_id,_create_time,_activity_id) values (?,?,?,?,?,?)",
				new Object[] { userInfo.getId(), userInfo.getName(), userInfo.getAvatar(), userInfo.getEnterprise_id(), "0", activityId });
		
		AppLogger.debug("devuser", "insert into _proposer data is ",userInfo.getName());
	}
	
	public boolean existsProposer(UserEntity userInfo) throws Exception {
		String sql = "SELECT _id FROM _proposers WHERE 1=1 AND _user_id = ? AND _activity_id=?";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql,
				new String[] { String.valueOf(userInfo.getId()), String.valueOf(activityId) });
		boolean result = false;
		if (cursor != null) {
			result = cursor.getCount() > 0;
			cursor.close();
		}
		return result;
	}
	
	/**
	 * userInfo is ignored; the notification goes to CampusUris.ACTIVITY_PROPOSER observers.
	 */
	public boolean notifyProposersChanged(UserEntity userInfo) throws Exception {
		if (context != null) {
			context.getContentResolver().notifyChange(CampusUris.ACTIVITY_PROPOSER, null);
			return true;
		}
		return false;
	}
	
	public ActivityUserInfoes fetchProposers(String group_id, String activity_id, String page_flag, String offset,
			int pageSize) throws Exception {
		// Without a logged-in user id, a DownloadException is thrown before any request is sent.
		if (StringUtils.isBlank(LoochaSettings.getLoginUserId())) {
			throw new DownloadException();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("group_id", group_id);
		params.put("activity_id", activity_id);

		ServerResponseCampusActivity response = super.queryPage(params, ApiEndpoint.CampusActivityUsersQuery, page_flag,
				offset, pageSize, ServerResponseCampusActivity.class);

		return response.users;
	}
	
	/**
	 * A blank group_id returns false without a request; otherwise the result is true only when the
	 * server status is "0".
	 */
	public boolean quitActivity(String group_id, String activity_id) throws Exception {
		boolean result = false;

		if (!StringUtils.isBlank(group_id)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("group_id", group_id);
			params.put("user_id", LoochaSettings.getLoginUserId());
			params.put("activity_id", activity_id);
			params.put("enterprise_id", LoochaSettings.getDefaultEnterprise());

			ServerResponse response = postRequest(params, ApiEndpoint.CampusActivityQuitDelete);
			if (response != null && "0".equals(response.getStatus())) {
				result = true;
			}
		}

		return result;
	}
	
	private void executeSync(ActivityUserInfoes proposers) throws Exception {
		ProposerSyncTask task = new ProposerSyncTask(proposers);
		TaskExecutor.getInstance().execute(task);
	}
	
	private class ProposerSyncTask extends TaskExecutor.DatabaseTask {
		ActivityUserInfoes infoes = null;

		public ProposerSyncTask(ActivityUserInfoes infoes) {
			this.infoes = infoes;
		}

		@Override
		public int getPriority() {
			// Priority 1 here; the activity tasks in ActivityProcessor use -1.
			return 1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = null;
			try {
				// A null or empty list leaves the stored proposers untouched and sends no
				// notification.
				if (infoes != null && infoes.getList() != null && !infoes.getList().isEmpty()) {
					db = DatabaseHelper.getInstance().beginTransaction();
					// Clears rows for all activities, not only this one, so the table holds just
					// the latest synced activity's proposers.
					db.execSQL("DELETE FROM _proposers WHERE 1=1");
					activityId = infoes.activity_id;
					saveEntities(db, infoes.getList());
					infoes.getList().clear();
					infoes = null;
					// If anything throws before this point, the transaction is never marked
					// successful when the finally block ends it, and the exception is rethrown.
					DatabaseHelper.getInstance().markTransactionSuccessful(db);
					notifyProposersChanged(null);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if(db != null) {
					DatabaseHelper.getInstance().endTransaction(db);
				}
			}
			return false;
		}
	}

}
