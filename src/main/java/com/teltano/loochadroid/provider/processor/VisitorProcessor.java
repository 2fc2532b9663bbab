/*
 * Fetches visitor, praise and activity-participant lists from the campus server, caches them in
 * the _visitor table, and reads them back as cursors joined with _friends. Each fetch method
 * builds the login user id and other path values in a map plus a list of form fields, calls the
 * base processor's request helpers, and hands the parsed result to a DatabaseTask run through
 * DatabaseHelper.runAsync. Those tasks reach back into the singleton for their SQL helpers. The
 * context field, shared by all callers of the singleton, is what notifyChanged uses to alert
 * observers of the three visitor URIs.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor.DatabaseTask;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.campus.ActivityUserEntity;
import com.teltano.loochadroid.model.server.campus.ActivityUserInfoes;
import com.teltano.loochadroid.model.server.campus.Visitor;
import com.teltano.loochadroid.model.server.campus.Visitors;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** for visitors and praised*/
public class VisitorProcessor extends BaseEntityProcessor {

	/**
	 * Set by every fetch and query method, and never cleared; while it is still null,
	 * notifyChanged sends no notification.
	 */
	private Context context;
	private static VisitorProcessor instance;

	/**
	 * Creates the instance lazily on first call; every task and caller then shares this one object
	 * and its context field.
	 */
	public static VisitorProcessor getInstance() {
		if (instance == null) {
			instance = new VisitorProcessor();
		}
		return instance;
	}

	/**
	 * Writes one page of visitors in the background; offset decides whether the page replaces the
	 * cached list or is appended to it.
	 */
	private static class SaveVisitorsTask extends DatabaseTask {
		private Visitors visitors;
		private String tag;
		private int offset;
		private String extendId;
		private String ownerId;
		public SaveVisitorsTask(Visitors visitors, String tag, int offset, String extendId,String ownerId) {
			this.visitors = visitors;
			this.tag = tag;
			this.offset = offset;
			this.extendId = extendId;
			this.ownerId = ownerId;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			// An empty extendId means a plain visitor or praise list. Those rows are stored with
			// extend id "" and checked for duplicates by user, tag and time only.
			if (TextUtils.isEmpty(extendId)) {
				// Only the first page (offset 0 or below) clears the cache, here every row with
				// this tag whatever its extend id or owner, so later pages add to the list instead
				// of wiping it.
				if (offset <= 0)
					VisitorProcessor.getInstance().deleteVisitorsByTag(db, tag);
				for (Visitor visitor : visitors.getVisitors()) {
					// The tag is set before the existence check because existsVisitor and
					// existsVisitorForExtend match on it.
					visitor.visitorTag = tag;
					if (!VisitorProcessor.getInstance().existsVisitorForExtend(visitor, extendId))
						VisitorProcessor.getInstance().insertVisitor(visitor, "", db,
								ownerId);
				}
			} else {
				// For an activity list only rows with both this tag and this extend id are
				// cleared, leaving other activities' rows in place.
				if (offset <= 0)
					VisitorProcessor.getInstance().deleteVisitorsByTagAndExtend(db, tag, extendId);
				for (Visitor visitor : visitors.getVisitors()) {
					visitor.visitorTag = tag;
					if (!VisitorProcessor.getInstance().existsVisitorForExtend(visitor, extendId))
						VisitorProcessor.getInstance().insertVisitor(visitor, extendId, db,
								ownerId);
				}
			}
			VisitorProcessor.getInstance().notifyChanged(null);
			return false;
		}

	}

	/**
	 * Saves activity participants and the server's paging token together on the database thread,
	 * so the cached rows and the stored token are written by the same task.
	 */
	private static class SaveActivityUsersTask extends DatabaseTask{

		private ActivityUserInfoes activityUsers;
		private String tag;
		private String cacheKey;
		private boolean force;
		public SaveActivityUsersTask(ActivityUserInfoes activityUsers, String tag,String cacheKey,boolean force) {
			this.activityUsers = activityUsers;
			this.tag = tag;
			this.cacheKey = cacheKey;
			this.force = force;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			// A blank activity id or a null user list skips all writes, the token save and the
			// notification.
			if(!StringUtils.isBlank(activityUsers.activity_id) && activityUsers.users != null){
				// force is true when fetchActivityUsers started from the first page, so the old
				// participants of this activity and tag are dropped before the new ones go in.
				if (force)
					VisitorProcessor.getInstance().deleteVisitorsByTagAndExtend(db,tag,activityUsers.activity_id);
				for(ActivityUserEntity item :activityUsers.users){
					Visitor visitor = new Visitor(item);
					visitor.visitorTag = tag;
					if (!VisitorProcessor.getInstance().existsVisitorForExtend(visitor, activityUsers.activity_id))
						VisitorProcessor.getInstance().insertVisitor(visitor, activityUsers.activity_id, db,"");
				}
				// The token is stored only after the rows are inserted; fetchActivityUsers reads
				// it back under the same key to request the next older page.
				if(!StringUtils.isBlank(cacheKey)){
					SyncTimesManager.getInstance().saveSyncBefore(db,cacheKey,activityUsers.getBefore());
				}
				VisitorProcessor.getInstance().notifyChanged(null);
			}
			return false;
		}
	}

	/**
	 * Returns the number of users the server sent, -1 on ConnectException, or 0 on any other
	 * failure or empty response. The count is returned before the async save has finished.
	 */
	public int fetchActivityUsers(Context context,String tag,String before,String groupId,String activityId){
		this.context = context;
		int result = 0;
		Map<String, String> deviceId = new HashMap<String, String>();
		deviceId.put("user_id", LoochaSettings.getLoginUserId());
		deviceId.put("group_id", groupId);
		deviceId.put("activity_id",activityId);
		try {
			List<FormField> formFields = new ArrayList<FormField>();
			FormField p = new StringFormField();
			p.setName("limit");
			p.setBody(String.valueOf(20));
			formFields.add(p);

			// The key joins activity and tag, so each activity and list type keeps its own paging
			// token, for example activity_participants_42_activity_normal_apply.
			String key = "activity_participants_"+activityId+"_"+tag;
			String bt = SyncTimesManager.getInstance().getBefore(key);
			// With no caller token, a "0" token, or no stored token, the request asks for the
			// first page with after=1 and before is forced to "0", which later makes the save task
			// clear old rows. Otherwise the stored token bt is sent rather than the caller's
			// value.
			if (StringUtils.isBlank(before) || "0".equals(before) || StringUtils.isBlank(bt)) {
				before = "0";
				p = new StringFormField();
				p.setName("after");
				p.setBody("1");
				formFields.add(p);
			}else if (!StringUtils.isBlank(before) && !StringUtils.isBlank(bt)) {
				p = new StringFormField();
				p.setName("before");
				p.setBody(bt);
				formFields.add(p);
			}

			p = new StringFormField();
			p.setName("type");
			// The tag "activity_normal_apply" maps to type "0"; every other tag maps to "1".
			p.setBody("activity_normal_apply".equals(tag) ? "0":"1");
			formFields.add(p);

			ServerResponseCampusActivity responseCampusActivity = super.requestWithParams(deviceId,CampusApiPaths.activityUsersInGroup, formFields, ServerResponseCampusActivity.class);
			if(responseCampusActivity != null && responseCampusActivity.users != null){
				SaveActivityUsersTask saveTask = new SaveActivityUsersTask(responseCampusActivity.users, tag,key,"0".equals(before));
				DatabaseHelper.getInstance().runAsync(saveTask);
				result = responseCampusActivity.users.users.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = e instanceof ConnectException ? -1 : 0;
		}
		return result;
	}

	/**
	 * Fetches one page of the login user's own visitor, praise or activity-praise list. It returns
	 * the page size, -1 on ConnectException, and 0 otherwise, including for an unrecognised tag,
	 * which sends no request.
	 */
	public int fetchVisitors(Context context, String tag,String activityId, int offset) {
		this.context = context;
		int result = 0;
		Map<String, String> deviceId = new HashMap<String, String>();
		deviceId.put("user_id", LoochaSettings.getLoginUserId());
		try {
			List<FormField> formFields = new ArrayList<FormField>();
			FormField p = new StringFormField();
			p.setName("limit");
			p.setBody(String.valueOf(20));
			formFields.add(p);

			// Pages are 20 long, so the offset becomes a page number: an offset of 45 gives index
			// 2, and any offset from 0 to 19 gives index 0.
			int index = offset / 20;
			p = new StringFormField();
			p.setName("index");
			p.setBody(String.valueOf(index));
			formFields.add(p);

			p = new StringFormField();
			p.setName("v");
			p.setBody(String.valueOf(1));
			formFields.add(p);
			ServerResponseCampusUser responseVisitor = null;
			if ("visitor".equals(tag)){ //查询访客
				responseVisitor = super.requestWithParams(deviceId,ApiEndpoint.CampusSearchVisitorQuery, formFields, ServerResponseCampusUser.class);
			}else if ("praised".equals(tag)){ //查询赞过我的
				responseVisitor = super.requestWithParams(deviceId,ApiEndpoint.CampusMyspacePraiseUserQuery, formFields, ServerResponseCampusUser.class);
			}else if ("activity_praised".equals(tag)){ //查询点赞的用户返回
				deviceId.put("activity_id",activityId);
				responseVisitor = super.requestWithParams(deviceId,ApiEndpoint.CampusActivityPraiseUsersQuery,formFields,ServerResponseCampusUser.class);
			}
			if (responseVisitor != null && responseVisitor.visitors != null) {
				// The owner id saved with each row is the login user, matching queryVisitorsByTag
				// when it is called with that user's id.
				SaveVisitorsTask task = new SaveVisitorsTask(responseVisitor.visitors, tag, offset, activityId,
						LoochaSettings.getLoginUserId());
				DatabaseHelper.getInstance().runAsync(task);
				result = responseVisitor.visitors.getVisitors().size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = e instanceof ConnectException ? -1 : 0;
		}
		return result;
	}
	/**
	 * 查询访客列表
	 */
	public Visitors fetchVisitorList(Context context, String tag, String otherUserId,String activityId, int offset) {
		this.context = context;
		Visitors result = null;
		Map<String, String> deviceId = new HashMap<String, String>();
		deviceId.put("user_id", LoochaSettings.getLoginUserId());
		try {
			List<FormField> formFields = new ArrayList<FormField>();
			FormField p = new StringFormField();
			p.setName("limit");
			p.setBody(String.valueOf(20));
			formFields.add(p);

			int index = offset / 20;
			p = new StringFormField();
			p.setName("index");
			p.setBody(String.valueOf(index));
			formFields.add(p);
			ServerResponseCampusUser responseVisitor = null;
			// The "v" field is sent only for the visitor tag in this method.
			if ("visitor".equals(tag)){ //查询访客
				p = new StringFormField();
				p.setName("v");
				p.setBody(String.valueOf(1));
				formFields.add(p);
				// With another user's id the id is added to the path values and the "Other"
				// endpoint is chosen; without it the login user's own endpoint is used.
				if (!TextUtils.isEmpty(otherUserId))
					deviceId.put("otherUserId", otherUserId);
				responseVisitor = super.requestWithParams(deviceId,!TextUtils.isEmpty(otherUserId)?
				ApiEndpoint.CampusSearchOtherVisitorQuery:ApiEndpoint.CampusSearchVisitorQuery, formFields, ServerResponseCampusUser.class);
			}else if ("praised".equals(tag)){ //查询赞过我的
				if (!TextUtils.isEmpty(otherUserId))
					deviceId.put("otherUserId", otherUserId);
				responseVisitor = super.requestWithParams(deviceId,!TextUtils.isEmpty(otherUserId)?
				ApiEndpoint.CampusSearchOtherPraiseQuery : ApiEndpoint.CampusMyspacePraiseUserQuery, formFields, ServerResponseCampusUser.class);
			}else if ("activity_praised".equals(tag)){ //查询点赞的用户
				deviceId.put("activity_id",activityId);
				responseVisitor = super.requestWithParams(deviceId,ApiEndpoint.CampusActivityPraiseUsersQuery,
						formFields,ServerResponseCampusUser.class);
			}
			if (responseVisitor != null && responseVisitor.visitors != null) {
				// Rows are owned by otherUserId, which may be empty. queryVisitorsByTag with an
				// empty owner id matches exactly those rows, because it compares _owner_id with
				// ''.
				SaveVisitorsTask task = new SaveVisitorsTask(responseVisitor.visitors, tag, offset, activityId,otherUserId);
				DatabaseHelper.getInstance().runAsync(task);
				result = responseVisitor.visitors;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Applies the result of a vote or vote removal to the one cached row whose _user_id and
	 * _extend_id match the given group and activity ids.
	 */
	private static class VoteRecordTask extends DatabaseTask {
		private String groupId;
		private String activityId;
		private String response;
		private boolean delete;

		public VoteRecordTask(String groupId,String activityId,String response,boolean delete) {
			this.groupId = groupId;
			this.activityId = activityId;
			this.response = response;
			this.delete = delete;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			// When delete is false the response string becomes the new _vote_count; when it is
			// true the row is removed and the response is ignored.
			if (!delete) {
				VisitorProcessor.getInstance().updateVoteCount(groupId, activityId, response, db);
			} else {
				VisitorProcessor.getInstance().deleteVisitor(groupId,activityId,response,db);
			}
			VisitorProcessor.getInstance().notifyChanged(null);
			return false;
		}

	}
	/**点赞*/
	public String requestActivityRecord(String activeId,String userId,String groupId,boolean isUpdate)throws Exception{
		Map<String, String> deviceId = new HashMap<String, String>();
		deviceId.put("user_id", LoochaSettings.getLoginUserId());
		deviceId.put("activity_id", activeId);
		deviceId.put("activity_record_id", userId);
		deviceId.put("school_group_id", "0");

		List<FormField> formFields = new ArrayList<FormField>();

		FormField p = new StringFormField();
		p.setName("type");
		p.setBody(String.valueOf(1));
		formFields.add(p);

		String responseStr = null;
		try{
			ServerResponse response = postJson(deviceId, ApiEndpoint.CampusActivityVoteCreate, null, formFields, ServerResponse.class);
			if (response != null){
				responseStr = response.response;
				if (isUpdate) {
					DatabaseHelper.getInstance().runAsync(new VoteRecordTask(groupId, activeId, responseStr,false));
				}
			}
		}catch(Exception e){
			// When the server answers with status message "4", the matching cached row is deleted.
			// The exception is always rethrown, so callers still see every failure.
			if(e instanceof ServerResponseException && "4".equals(((ServerResponseException)e).getStatusMessage())){
				DatabaseHelper.getInstance().runAsync(new VoteRecordTask(groupId, activeId, "0",true));
			}
			throw e;
		}

		return responseStr;
	}

	/////////////cancel praise/////////////////////
	public void deleteActivityRecord(String activeId,String userId,String groupId)throws Exception{
		Map<String, String> deviceId = new HashMap<String, String>();
		deviceId.put("user_id", LoochaSettings.getLoginUserId());
		deviceId.put("activity_id", activeId);
		deviceId.put("activity_record_id", userId);
		ServerResponse response = null;
		String responseStr = null;
		response = postRequest(deviceId, CampusApiPaths.deleteActivityPlayer,ServerResponse.class);
		if (response != null) {
			responseStr = response.response;
			DatabaseHelper.getInstance().runAsync(new VoteRecordTask(groupId, activeId, responseStr,true));
		}
	}

	/**
	 * Binds twelve values in column order; gender goes through String.valueOf. extendId is "" for
	 * plain visitor lists and the activity id for activity lists.
	 */
	public void insertVisitor(Visitor visitor, String extendId, SQLiteDatabase db,String ownerId) throws Exception {
		db.execSQL(
				"INSERT INTO _visitor (_user_id, _name, _avatar, _enterprise_id, _time, _tag, _extend_id, _vote_count, _exten_record_id," +
						" _gender, _school, _owner_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
				new String[] { visitor.getId(), visitor.getName(), visitor.getAvatar(),
						visitor.getEnterprise_id(), visitor.time, visitor.visitorTag, extendId ,
						visitor.vote_count, visitor.vote_compete_record_id,String.valueOf(visitor.gender),visitor.school,ownerId});
	}

	/**
	 * groupId is matched against _user_id and activityId against _extend_id, the same pairing
	 * VoteRecordTask passes in.
	 */
	public void updateVoteCount(String groupId,String activityId,String count,SQLiteDatabase db) throws Exception{
		db.execSQL("UPDATE _visitor set _vote_count = ? where _user_id = ? AND _extend_id = ?",
				new String[] { count,groupId,activityId });
	}

	public void deleteVisitor(String groupId,String activityId,String voteId,SQLiteDatabase db) throws Exception{
		db.delete("_visitor",
				"_user_id = ? AND _extend_id = ?", new String[] { groupId,activityId});
	}

	// delete visitors by user id
	public void deleteVisitorById(Visitor visitor, SQLiteDatabase db) throws Exception {
		// Removes every row for this user across all tags, extend ids and owners.
		db.execSQL("DELETE FROM _visitor WHERE _user_id= ?", new Object[] { visitor.getId() });
	}

	@Override
	public boolean shouldSkip(ServerEntity entity) throws Exception {
		// notifyChanged always returns false, so this never asks for the entity to be skipped;
		// calling it only sends the change notifications.
		return notifyChanged((Visitor) entity);
	}

	@Override
	public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		deleteVisitorById((Visitor) entity, db);
	}

	/**
	 * Duplicate check for activity lists: the same user, tag and time within one extend id. A
	 * blank extendId falls back to existsVisitor, which ignores the extend column.
	 */
	public boolean existsVisitorForExtend(Visitor visitor, String extendId) throws Exception {
		boolean result = false;
		if (StringUtils.isBlank(extendId))
			return existsVisitor(visitor);
		String sql = "SELECT _id FROM _visitor WHERE _user_id = ? and _tag = ? and _time = ? and _extend_id = ?";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql,
				new String[] { String.valueOf(visitor.getId()), String.valueOf(visitor.visitorTag),
						String.valueOf(visitor.time), String.valueOf(extendId) });
		// The cursor is closed here because only its row count is needed.
		if (cursor != null) {
			result = cursor.getCount() > 0;
			cursor.close();
		}
		return result;
	}

	public boolean existsVisitor(Visitor visitor) throws Exception {
		boolean result = false;
		String sql = "SELECT _id FROM _visitor WHERE _user_id = ? and _tag = ? and _time = ?";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql,
				new String[] { String.valueOf(visitor.getId()), String.valueOf(visitor.visitorTag),
						String.valueOf(visitor.time) });
		if (cursor != null) {
			result = cursor.getCount() > 0;
			cursor.close();
		}

		return result;
	}

	// delete visitors by tag
	public void deleteVisitorsByTag(SQLiteDatabase db, String tag) {
		// Clears the tag across every extend id and owner, not only the rows stored with extend id
		// "".
		db.delete("_visitor", "_tag = ?", new String[] { String.valueOf(tag) });
	}

	public void deleteVisitorsByTagAndExtend(SQLiteDatabase db, String tag, String extendId) throws Exception {
		db.delete("_visitor", "_tag = ? AND _extend_id = ?",
				new String[] { String.valueOf(tag), String.valueOf(extendId) });
	}

	/**
	 * Always notifies all three URIs, whichever list changed, so observers of any visitor list
	 * reload; the visitor argument is not used.
	 */
	public boolean notifyChanged(Visitor visitor) throws Exception {
		if (context != null) {
			context.getContentResolver().notifyChange(CampusUris.VISITOR_QUERY, null);
			context.getContentResolver().notifyChange(CampusUris.PRAISED_QUERY, null);
			context.getContentResolver().notifyChange(CampusUris.PRAISED_ACTIVITY_QUERY, null);
		}
		return false;
	}

	@Override
	protected Class<Visitor> getElementClass() {
		return Visitor.class;
	}

	/**
	 * query visitors by tag and ownerId
	 * @param ownerId 拥有者的ID，有权查看访客
	 */
	public Cursor queryVisitorsByTag(Context context, String tag,String ownerId){
		this.context = context;
		Cursor cursor;
		String sql;

		sql = "SELECT v.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else v._name end " +
				"_name  FROM _visitor v left join _friends f on  v._user_id = f._friend_id where  _tag = '" + tag;
		// An empty ownerId still adds an owner condition, comparing _owner_id with an empty string
		// instead of leaving the owner unfiltered.
		if(!TextUtils.isEmpty(ownerId))
			sql+="' AND _owner_id = '"+ownerId;
		else
			sql+="' AND _owner_id = '";
		sql += "' order by _time DESC";

		cursor = DatabaseHelper.getInstance().query(sql);
		return cursor;
	}

	/**
	 * Unlike queryVisitorsByTag this ignores the owner. orderBy is prefixed with "v.", so it must
	 * name a _visitor column, optionally followed by a direction.
	 */
	public Cursor queryVisitorsByTagAndExtend(Context context, String tag, String extendId, String orderBy){
		this.context = context;
		Cursor cursor;
		String sql = "SELECT v.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else v._name  end"
				+ " _name FROM _visitor v left join _friends f "
				+ " on v._user_id = f._friend_id "
				+ "  WHERE v._tag = '" + tag + "' AND v._extend_id = '" + extendId
				+"'";
		if (!StringUtils.isBlank(orderBy))
			sql += "order by v." + orderBy;

		cursor = DatabaseHelper.getInstance().query(sql);
		return cursor;
	}
	/**
	 * Unlike fetchVisitorList, failures are thrown to the caller. The before value is sent as the
	 * page index as it is, and offset only decides whether the save task clears the cached list.
	 */
	public Visitors fetchVisitorsFromServer(String otherUserId, String before, int offset) throws Exception {
		Visitors result = null;
		Map<String, String> deviceId = new HashMap<String, String>();
		deviceId.put("user_id", LoochaSettings.getLoginUserId());
		List<FormField> formFields = new ArrayList<FormField>();
		FormField p = new StringFormField();
		p.setName("limit");
		p.setBody(String.valueOf(20));
		formFields.add(p);
		p = new StringFormField();
		p.setName("index");
		p.setBody(before);
		formFields.add(p);
		p = new StringFormField();
		p.setName("v");
		p.setBody(String.valueOf(1));
		formFields.add(p);
		if (!TextUtils.isEmpty(otherUserId))
			deviceId.put("otherUserId", otherUserId);
		ServerResponseCampusUser response = super
				.requestWithParams(deviceId,!TextUtils.isEmpty(otherUserId)?
						ApiEndpoint.CampusSearchOtherVisitorQuery:ApiEndpoint.CampusSearchVisitorQuery, formFields, ServerResponseCampusUser.class);
		if (response != null && response.visitors != null) {
			// Saved under the fixed tag "visitor" with extend id "", so duplicates are checked by
			// user, tag and time only, and rows are owned by otherUserId.
			SaveVisitorsTask task = new SaveVisitorsTask(response.visitors, "visitor", offset, "",otherUserId);
			DatabaseHelper.getInstance().runAsync(task);
			result = response.visitors;
		}
		return result;
	}

}
