/*
 * Fetches paged lists of recommended people from three server calls and caches them in
 * _friend_recommend, with each list under its own _type value. Each sync method sends a limit of
 * 20, a paging index and a type or flag. It resolves that index against the next index stored in
 * SyncTimesManager and queues the rows in a RecommendBatchTask. The task may clear that type,
 * inserts the rows in one transaction and then notifies the two recommend URIs. The bind and
 * invite lists are stored under "10"+flag and "20"+flag, which are the types that
 * queryRecommendStudents and queryInviteRecommendStudents read.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.AuthUserInfo;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.DeviceInfo;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendStudentProcessor extends BaseEntityProcessor<RecommendStudent> {

	private static RecommendStudentProcessor sInstance;
	private static final String TAG = RecommendStudentProcessor.class.getSimpleName();
	/**
	 * An index equal to this value marks a first-page request; the batch task then clears the type
	 * before inserting.
	 */
	private String initialIndex = "0";
	/**
	 * Set only by queryRecommendStudentsByType; until then shouldSkip sends no notifications.
	 */
	private Context context;

	private RecommendStudentProcessor() {
	}

	public static RecommendStudentProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new RecommendStudentProcessor();
		}
		return sInstance;
	}

	/**
	 * Writes one page of recommendations for one _type value on the DatabaseHelper task thread.
	 */
	private static class RecommendBatchTask extends TaskExecutor.DatabaseTask {

		private List<RecommendStudent> students;
		private boolean reSync;
		private String type;

		public RecommendBatchTask(List<RecommendStudent> students, String type, boolean reSync) {
			this.students = students;
			this.type = type;
			this.reSync = reSync;
		}

		@Override
		public int getTaskType() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls
			// back, so the delete is undone as well and the previous rows of the type stay.
			db.beginTransaction();
			try {
				// True only for first pages, so later pages are added to the rows already stored.
				if (reSync) {
					db.delete("_friend_recommend", "_type=?", new String[] { type });
				}
				for (RecommendStudent student : students) {
					RecommendStudentProcessor.getInstance().insertRecommendStudent(student, type,db);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// Sits in finally so that observers are told even after a rollback; the null
				// argument is ignored.
				RecommendStudentProcessor.getInstance().shouldSkip(null);
			}
			return false;
		}
	}

	/**
	 * Returns the number of students received, 0 on an empty response or a non-connection error,
	 * and -1 on ConnectException.
	 */
	public int syncRecommendStudents(String index, String type) {
		int count = 0;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("type", type);
		try {
			String key = "_friend_recommend_" + type;
			// A caller index other than "0" is replaced by the stored next index for this type
			// when one exists. For example, caller "1" with stored "40" requests "40", while
			// caller "0" always requests "0".
			if (!initialIndex.equals(index)) {
				String retVal = SyncTimesManager.getInstance().getAfter(key);
				if (!StringUtils.isBlank(retVal)) {
					index = retVal;
				}
			}
			List<FormField> formFieldList = new ArrayList<>();
			FormField formLimit = new StringFormField();
			formLimit.setName("limit");
			int limit = 20;
			formLimit.setBody(limit + "");
			formFieldList.add(formLimit);
			FormField formIndex = new StringFormField();
			formIndex.setName("index");
			formIndex.setBody(index);
			formFieldList.add(formIndex);
			FormField formKey = new StringFormField();
			formKey.setName("key");
			formKey.setBody(DeviceInfo.getDeviceFingerprint(BaseApplication.getInstance()));
			formFieldList.add(formKey);

			ServerResponseCampusUser responseCampusUser = requestWithParams(params, ApiEndpoint.CampusStudentSearchQuery, formFieldList, ServerResponseCampusUser.class);
			if (responseCampusUser != null && responseCampusUser.recommends != null && !responseCampusUser.recommends.students.isEmpty()) {
				DatabaseHelper.getInstance().runAsync(
						new RecommendBatchTask(responseCampusUser.recommends.students, type, initialIndex.equals(index)));
				// The next index from the response is saved on the calling thread, while the rows
				// are still queued.
				SyncTimesManager.getInstance().saveSyncAfter(DatabaseHelper.getInstance().getWritableDatabase(), key, String.valueOf(responseCampusUser.recommends.index));
				count = responseCampusUser.recommends.students.size();
			} else {
				// An empty answer still queues a task. On a first page this clears the stored list
				// for the type and notifies observers; on later pages it only notifies.
				List<RecommendStudent> recommendStudents = new ArrayList<>();
				DatabaseHelper.getInstance().runAsync(new RecommendBatchTask(recommendStudents, type, initialIndex.equals(index)));
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ConnectException) {
				count = -1;
			}
			return count;
		}
		return count;
	}

	/**
	 * Returns the number of students received or 0 if none came. It returns -2 when the server
	 * status message is "455", -3 for "451", and -1 for any other failure, including other server
	 * errors.
	 */
	public int syncBindAccountFriends(String index, String flag) {
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		try {
			String key = "bind_account_friends_" + flag;
			String retVal = SyncTimesManager.getInstance().getAfter(key);
			// The request restarts at "0" when the caller passes a blank index or "0", or when
			// nothing is stored. For example, caller "1" with nothing stored sends "0", and the
			// batch task then clears type "10"+flag.
			if (StringUtils.isBlank(index) || "0".equals(index) || StringUtils.isBlank(retVal))
				index = "0";
			else
				index = retVal;
			List<FormField> formFieldList = new ArrayList<>();
			FormField formLimit = new StringFormField();
			formLimit.setName("limit");
			int limit = 20;
			formLimit.setBody(limit + "");
			formFieldList.add(formLimit);
			FormField formIndex = new StringFormField();
			formIndex.setName("index");
			formIndex.setBody(index);
			formFieldList.add(formIndex);
			FormField formFlag = new StringFormField();
			formFlag.setName("flag");
			formFlag.setBody(flag);
			formFieldList.add(formFlag);
			ServerResponseCampusUser responseCampusUser = requestWithParams(params, CampusApiPaths.authRecommend, formFieldList, ServerResponseCampusUser.class);
			if (responseCampusUser != null && responseCampusUser.recommends != null && !responseCampusUser.recommends.students.isEmpty()) {
				SyncTimesManager.getInstance().saveSyncAfter(DatabaseHelper.getInstance().getWritableDatabase(), key, String.valueOf(responseCampusUser.recommends.index));
				DatabaseHelper.getInstance().runAsync(
						new RecommendBatchTask(responseCampusUser.recommends.students, "10" + flag, "0".equals(index)));
				return responseCampusUser.recommends.students.size();
			}
			return 0;

		} catch (ServerResponseException ex) {
			String error = ex.getStatusMessage();
			// The status message is compared as text, so only the exact strings "455" and "451"
			// map to their codes.
			if (String.valueOf(455).equals(error)) {
				return -2;
			} else if (String.valueOf(451).equals(error)) {
				return -3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}


	public int syncInviteBindAccountFriends(String index, String flag) {
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		try {
			String key = "invite_bind_account_friends_" + flag;
			String retVal = SyncTimesManager.getInstance().getAfter(key);
			// Unlike syncBindAccountFriends, the stored text "null" is also treated as having
			// nothing stored.
			if (StringUtils.isBlank(index) || "0".equals(index) || StringUtils.isBlank(retVal)||"null".equals(retVal))
				index = "0";
			else
				index = retVal;
			List<FormField> formFieldList = new ArrayList<>();
			FormField formLimit = new StringFormField();
			formLimit.setName("limit");
			int limit = 20;
			formLimit.setBody(limit + "");
			formFieldList.add(formLimit);
			FormField formIndex = new StringFormField();
			formIndex.setName("index");
			formIndex.setBody(index);
			formFieldList.add(formIndex);
			FormField formFlag = new StringFormField();
			formFlag.setName("flag");
			formFlag.setBody(flag);
			formFieldList.add(formFlag);
			ServerResponseCampusUser responseCampusUser = requestWithParams(params, CampusApiPaths.authFriends, formFieldList, ServerResponseCampusUser.class);
			// An empty infos list still counts as a response here: the next index is saved and an
			// empty task is queued, which on a first page clears type "20"+flag.
			if (responseCampusUser != null && responseCampusUser.authUserInfos != null && responseCampusUser.authUserInfos. infos != null) {
				SyncTimesManager.getInstance().saveSyncAfter(DatabaseHelper.getInstance().getWritableDatabase(), key, String.valueOf(responseCampusUser.authUserInfos.index));
				List<AuthUserInfo> infos = responseCampusUser.authUserInfos.infos;
				List<RecommendStudent> recommendStudents = new ArrayList<>();
				for (AuthUserInfo info : infos) {
					RecommendStudent student = new RecommendStudent();
					// The display name is the nick unless it is blank, and school_name is the name
					// unless it is null. For example, nick "" with name "A" gives "A" for both,
					// and nick "N" with name null gives "N" for both.
					student.setId(info.openid);
					student.setName(StringUtils.isBlank(info.nick) ? info.name : info.nick);
					student.school_name = info.name == null ? info.nick : info.name;
					student.setAvatar(info.url);
					recommendStudents.add(student);
				}
				DatabaseHelper.getInstance().runAsync(
						new RecommendBatchTask(recommendStudents, "20" + flag, "0".equals(index)));
				return  recommendStudents.size();
			}
			return 0;

		} catch (ServerResponseException ex) {
			String error = ex.getStatusMessage();
			if (String.valueOf(455).equals(error)) {
				return -2;
			} else if (String.valueOf(451).equals(error)) {
				return -3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Does nothing; rows are written only through insertRecommendStudent from the batch task.
	 */
	@Override
	public void saveEntity(RecommendStudent entity, SQLiteDatabase db) throws Exception {

	}

	public void insertRecommendStudent(RecommendStudent entity, String type, SQLiteDatabase database) throws Exception {
		// _reason is filled from the entity's own type field, while _type gets the list type
		// passed in by the caller.
		String sql = "INSERT OR REPLACE INTO _friend_recommend (_id, _name, _avatar, _enterprise_id, _school_name, _faculty_name, _reason, _province, _count, _type, _verify_state) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
		database.execSQL(sql, new String[] { entity.getId(), entity.getName(), entity.getAvatar(), entity.getEnterprise_id(),
				entity.school_name, entity.depart_name, entity.type, entity.province, entity.count, type,entity.getVerifyState() });
	}

	@Override
	public void updateEntity(RecommendStudent entity, SQLiteDatabase db) throws Exception {

	}

	@Override
	public void deleteEntity(RecommendStudent entity, SQLiteDatabase db) throws Exception {
		db.execSQL("DELETE FROM _friend_recommend WHERE _id= ?", new String[] { String.valueOf(entity.getId()) });
	}

	@Override
	public boolean shouldSkip(RecommendStudent entity) throws Exception {
		if(context!=null){
			context.getContentResolver().notifyChange(CampusUris.FRIEND_RECOMMEND_QUERY,null);
			context.getContentResolver().notifyChange(CampusUris.BIND_RECOMMEND_QUERY,null);
		}

		return false;
	}

	@Override
	protected Class<RecommendStudent> getElementClass() {
		return RecommendStudent.class;
	}

	public Cursor queryRecommendStudents(Context context,String type){
		return this.queryRecommendStudentsByType(context,"10"+type,0);
	}
	public Cursor queryInviteRecommendStudents(Context context, String type){
		return this.queryRecommendStudentsByType(context,"20"+type,0);
	}
	/**
	 * The table argument is the _type value to match. The given context is also kept so that later
	 * batch tasks can notify observers.
	 */
	public Cursor queryRecommendStudentsByType(Context context,String table,int ignoreMesId) {
		this.context=context;
		String _sql = "SELECT * FROM _friend_recommend WHERE _type=? ";
		return DatabaseHelper.getInstance().rawQuery2(_sql, new String[] { table });
	}
}
