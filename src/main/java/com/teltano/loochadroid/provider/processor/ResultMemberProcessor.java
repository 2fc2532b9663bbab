/*
 * Keeps a local table of members tied to one message in step with the server. syncMembers reads
 * the stored paging cursor kept under "result_member_" plus the message id, asks the server for
 * every user after it, and passes the returned list to cacheMembers. cacheMembers queues a
 * MemberCacheTask on the database helper's async runner. That task turns each user into an
 * ActivityMember, writes the new after/before cursor through SyncTimesManager, upserts all members
 * in one transaction and notifies observers of the result-member URI. The base-class save, update
 * and delete hooks cast to ActivityMember and route to the methods here, which key rows by message
 * id plus user id.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.constellation.ActivityMember;
import com.teltano.loochadroid.database.LoochaDatabaseHelper;
import com.teltano.loochadroid.error.ServerResponseException;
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

public class ResultMemberProcessor extends BaseEntityProcessor{
	/**
	 * Created by getInstance on first use and reused by MemberCacheTask when saving.
	 */
	public static ResultMemberProcessor instance;

	@Override
	public void saveEntity(ServerEntity ent, SQLiteDatabase db) throws Exception { save((ActivityMember)ent, db); }

	@Override
	public void updateEntity(ServerEntity ent, SQLiteDatabase db) throws Exception { update((ActivityMember)ent, db); }

	@Override
	public void deleteEntity(ServerEntity ent, SQLiteDatabase db) throws Exception { delete((ActivityMember)ent, db); }

	public static ResultMemberProcessor getInstance() {
		if(instance == null) instance = new ResultMemberProcessor();
		return instance;
	}
	/**
	 * Upsert: exists4 looks for a row with the same user id and message id, and update or insert
	 * is chosen from that. The check opens its own readable database from LoochaDatabaseHelper
	 * rather than using db.
	 */
	public void save(ActivityMember activityMember, SQLiteDatabase db) throws Exception {

		boolean is = exists4(activityMember);

		if(is) update(activityMember, db);
		else insert(activityMember, db);
	}
	public void update(ActivityMember activityMember, SQLiteDatabase db) throws Exception {
		// Matching on both message id and user id means only this member's row for this message is
		// overwritten.
		db.update("_activity_result_member",  toContentValues(activityMember), "_message_id=? and _user_id=?", new String[]{activityMember.messageId,activityMember.getUserId()});
	}
	public void insert(ActivityMember activityMember, SQLiteDatabase db) throws Exception {
		// "_user_id" is only the null-column hint for an empty insert; toContentValues always puts
		// eight keys, even when their values are null.
		db.insert("_activity_result_member", "_user_id", toContentValues(activityMember));
	}
	public void delete(ActivityMember activityMember, SQLiteDatabase db) throws Exception {
		db.delete("_activity_result_member", "_user_id=? and _message_id=?",new String[]{activityMember.getUserId(), activityMember.messageId});
	}
	/**
	 * Every stored column is filled from the entity. The message id is what ties a row to one
	 * message; MemberCacheTask never sets type, so it is stored as whatever default ActivityMember
	 * gives it.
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
		values.put("_message_id", messagesEntity.messageId);
		return values;
	}
	/**
	 * Counts matching rows. An exception while reading the cursor is printed and leaves the count
	 * at 0, so save falls back to insert.
	 */
	public boolean exists4(ActivityMember activityMember) throws Exception {

		SQLiteDatabase db = LoochaDatabaseHelper.getInstance().getReadableDatabase();
		Cursor cursor = db.query("_activity_result_member", null, "_user_id=? and _message_id=?",new String[]{activityMember.getUserId(),activityMember.messageId}, null, null, null);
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
	 * Posts a request about another user (other_user_id) for this activity and message, sent as
	 * the logged-in user, and caches nothing. It returns the server status as a string. A
	 * ServerResponseException yields its status message and any other failure yields "-1", so
	 * callers never see an exception.
	 */
	public String sendMemberRequest(String activityId, String messageId, String userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("activity_id", activityId);
		params.put("message_id", messageId);
		params.put("other_user_id", userId);
		ApiEndpoint endPoint = CampusApiPaths.activityResultByOther;
		String status;
		try {
			status = postRequest(params, endPoint).getStatus();
		} catch (ServerResponseException e) {
			e.printStackTrace();
			status = e.getStatusMessage();
		} catch (Exception e) {
			e.printStackTrace();
			status = "-1";
		}
		return status;
	}

	public int syncMembers(String activityId, String messageId){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("activity_id",activityId);
		params.put("message_id",messageId);
		ApiEndpoint endPoint = CampusApiPaths.activityResult;
		// One cursor per message, so each message's member list pages independently.
		String dbKey="result_member_"+messageId;
		String after = SyncTimesManager.getInstance().getAfter(dbKey);
		// With no stored cursor, or a blank one, paging starts from "1".
		if (StringUtils.isBlank(after)) {
			after = "1";
		}
		List<FormField> formFields = new ArrayList<FormField>();
		StringFormField afterFiled = new StringFormField();
		afterFiled.setName("after");
		afterFiled.setBody(after);
		formFields.add(afterFiled);
		StringFormField limitFiled = new StringFormField();
		limitFiled.setName("limit");
		// Integer.MAX_VALUE - 1 is 2147483646, which asks for every remaining member in a single
		// page.
		limitFiled.setBody(String.valueOf(Integer.MAX_VALUE - 1));
		formFields.add(limitFiled);
		try {
			ServerResponseCampusUser serverResponseCampusUser = requestWithParams(params, endPoint, formFields,ServerResponseCampusUser.class);
			if (serverResponseCampusUser != null) {
				UserInfoes  userInfoes = serverResponseCampusUser.users;
				// Caching runs asynchronously, so the count returned below is the number of users
				// received, known before any row is written.
				cacheMembers(userInfoes,messageId);
				return userInfoes.users.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for a null response or any exception, so 0 means both "nothing new" and
		// "failed".
		return 0;
	}

	public void cacheMembers(final UserInfoes userInfoes,final String message_id){
		LoochaDatabaseHelper.getInstance().runAsync(new MemberCacheTask(userInfoes,message_id));
	}

	/**
	 * Converts one server user list into rows for a single message; it runs on the helper's
	 * background runner and holds no state beyond its two fields.
	 */
	public static class MemberCacheTask implements Runnable{
		private UserInfoes infoes;
		private String messageId;
		public MemberCacheTask(UserInfoes infoes, String message_id) {
			this.infoes = infoes;
			this.messageId = message_id;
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
					member.messageId = this.messageId;
					member.verifyState = userEntity.getVerifyState();
					members.add(member);
				}
			}
			final SQLiteDatabase db =LoochaDatabaseHelper.getInstance().getWritableDatabase();
			String dbKey="result_member_"+this.messageId;
			// The cursor is written before the members are saved and outside their transaction, so
			// it advances even when saving fails.
			SyncTimesManager.getInstance().writeBatch(db, dbKey, infoes.getAfter(), infoes.getBefore());
			// An empty list skips the transaction and sends no change notification.
			if(members.size() > 0){
				db.beginTransaction();
				try {
					ResultMemberProcessor.getInstance().saveEntities(db, members);
					db.setTransactionSuccessful();
					// The notification is sent only when saveEntities did not throw.
					BaseApplication.getInstance().getContentResolver().notifyChange(CampusUris.RESULT_MEMBER_QUERY, null);
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					db.endTransaction();
				}
			}
		}
	}
}
