/*
 * Fetches a group's member list from the server in pages, mirrors it into the local _group_members
 * table, and serves cursors that join those rows with friend and group data. fetchMemberCount and
 * fetchAllMembers both go through requestMembers, which picks a down or up load, queries one page
 * and runs GMemberSyncTask on the calling thread. That task rewrites the rows and the sync markers
 * inside one transaction. The markers sit in SyncTimesManager under a per-group key, and a stored
 * before of "0" is what stops further up loads. Change notifications need the context field, which
 * only the fetch and query methods set; disableMembers posts a kick request and re-saves the
 * members asynchronously on success.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.GMembers;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseGMember;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class GMemberProcessor extends BaseEntityProcessor {

	private static GMemberProcessor instance;

	/**
	 * Last context given to a fetch or query method; notifyMemberChanged reads it, so
	 * notifications are silent until one of those methods has run.
	 */
	protected Context context;

	protected GMemberProcessor() {
	}

	/**
	 * Lazily creates the one shared instance; the static nested sync task reaches the processor
	 * through this method.
	 */
	public static GMemberProcessor getInstance() {
		if (instance == null) {
			instance = new GMemberProcessor();
		}
		return instance;
	}

	/**
	 * 拉取一页群成员（返回用户数）
	 * 
	 * @param method
	 *            加载方式 0：down 1:up ;
	 */
	public int fetchMemberCount(Context context, String method, String organize_id, String group_id, String sync_key) {
		// Returns the number of members in one fetched page, or 0 on any error. The rows are
		// written before it returns.
		int count = 0;
		this.context = context;
		try {
			GMembers members = requestMembers(context, method, organize_id, group_id, sync_key);
			if (members != null && members.members != null) {
				count = members.members.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 拉取所有数据（返回用户数）
	 */
	public int fetchAllMembers(Context context, String organize_id, String group_id, String sync_key) {
		this.context = context;
		int count = 0;
		// The first pass uses method "0", a down load that clears and rewrites the group. Later
		// passes use "1", "2" and so on, which requestMembers treats alike as up loads from the
		// stored before marker.
		String method = "0";
		try {
			while (true) {
				GMembers members = requestMembers(context, method, organize_id, group_id, sync_key);
				if (members != null && members.members != null) {
					count += members.members.size();
					// Boolean.parseBoolean is true only for "true" in any case; null or any other
					// value keeps the loop paging.
					if (Boolean.parseBoolean(members.all)) {
						break;
					}
					method = String.valueOf(Integer.parseInt(method) + 1);
				} else {
					// A null page ends the loop, e.g. once the sync task has stored before "0" and
					// requestMembers stops asking the server.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards the partial total and reports 0, even though pages already
			// synced stay in the database.
			count = 0;
		}
		return count;
	}

	/**
	 * 请求群成员
	 */
	private GMembers requestMembers(Context context, String method, String organize_id, String group_id, String sync_key) throws Exception {
		// Without a group id nothing is requested, and the null result ends fetchAllMembers' loop.
		if (StringUtils.isBlank(group_id)) {
			return null;
		}
		HashMap<String, String> ids = new HashMap<String, String>();
		ids.put("user_id", LoochaSettings.getLoginUserId());
		ids.put("enterprise_id", organize_id);
		ids.put("group_id", group_id);
		// Per-group sync key; organize "7" and group "42" give "_gmember_7_42".
		String tableName = "_gmember_" + organize_id + "_" + group_id;
		String after = "1";
		String before;
		boolean fresh;
		// Down load: before stays null and fresh false, so the sync task deletes the group's rows
		// first. Any other method is an up load that continues from the stored before marker.
		if ("0".equals(method)) {
			if (StringUtils.isBlank(after)) {
				after = "1";
			}
			before = null;
			fresh = false;
		} else {
			before = SyncTimesManager.getInstance().getBefore(tableName);
			// The sync task writes "0" once an up load has reached the last page, so "0" means
			// nothing older is left to fetch.
			if (StringUtils.isBlank(before) || "0".equals(before)) {
				return null;
			}
			fresh = true;
		}
		try {
			// Asks for up to 1000 members per page.
			ServerResponseGMember gmembers = queryPage(ids, ApiEndpoint.EnterpriseGroupQuery, after, before, 1000, ServerResponseGMember.class);
			if (gmembers != null && gmembers.gmembers != null) {
				// Calling execute() directly writes the rows and markers before this method
				// returns, and sync_key becomes the task's user_id. The member-count update, by
				// contrast, is queued with runAsync.
				new GMemberSyncTask(group_id, gmembers.gmembers, tableName, sync_key, fresh).execute();
				if (!StringUtils.isBlank(gmembers.gmembers.member_count)) {
					DatabaseHelper.getInstance().runAsync(new GroupProcessor.MemberCountUpdateTask(group_id, gmembers.gmembers.member_count));
				}
				return gmembers.gmembers;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after logging, so both fetch methods turn the failure into a 0 result.
			throw e;
		}
	}

	protected static class GMemberSyncTask extends TaskExecutor.DatabaseTask {
		private String group_id;
		private String tableName;

		protected GMembers members;
		private boolean fresh = false;
		private String user_id;

		public GMemberSyncTask(String groupId, GMembers members, String tableName, String user_id, boolean fresh) {
			this.group_id = groupId;
			this.members = members;
			this.tableName = tableName;
			this.fresh = fresh;
			this.user_id = user_id;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if (members != null) {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				// endTransaction is called in the finally block, even if saveEntities throws.
				db.beginTransaction();
				try {
				// On a down load needsSave() is always true, so the group's old rows are deleted
				// first and members the server no longer lists disappear.
				if (!fresh) {
					if (needsSave()) {
						GMemberProcessor.getInstance().deleteByGroup(group_id, db);
					}
				} else if (String.valueOf(true).equals(members.all)) {
					// An up load that gets the last page stores before "0", so the next up-load
					// request returns null without calling the server.
					members.before = "0";
				}
				if (!StringUtils.isBlank(user_id) && members != null) {
					for (GMember member : members.members) {
						if (member.member != null && user_id.equals(member.member.getId())) {
							// The member whose id equals user_id gets the largest long as update
							// time, so it sorts ahead of normal timestamps in queryByGroup's
							// _update_time DESC order.
							member.update_time = String.valueOf(Long.MAX_VALUE);
						}
					}
				}
				GMemberProcessor.getInstance().saveEntities(db, members.members);
				if (!StringUtils.isBlank(members.after)) {
					SyncTimesManager.getInstance().saveSyncAfter(db, tableName, members.after);
				}
				if (!StringUtils.isBlank(members.before)) {
					SyncTimesManager.getInstance().saveSyncBefore(db, tableName, members.before);
				}
				// Reached only after the rows and both markers are written; if any step throws,
				// all of it rolls back and the exception skips notifyDone.
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				notifyDone();
			}
			return false;
		}

		protected void notifyDone() throws Exception {
			GMemberProcessor.getInstance().notifyMemberChanged(null);
		}

		/**
		 * False only for an up load whose page has all equal to "true"; execute consults it only
		 * on down loads, where it is always true.
		 */
		protected boolean needsSave() {
			return !String.valueOf(true).equals(members.all) || !fresh;
		}
	}

	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		saveMember((GMember) entity, db);
	}

	/**
	 * Upsert keyed by _member_id: an existing row is updated in place, otherwise a new one is
	 * inserted.
	 */
	public void saveMember(GMember model, SQLiteDatabase db) throws Exception {
		boolean exist = existsMember(model);
		if (exist) {
			updateMember(model, db);
		} else {
			insertMember(model, db);
		}
	}

	/**
	 * Rewrites every column except _member_id, which selects the row; a null member object stores
	 * empty strings for name, avatar and user id.
	 */
	public void updateMember(GMember member, SQLiteDatabase db) throws Exception {
		ContentValues values = new ContentValues();
		values.put("_group_id", member.group_id);
		values.put("_member_name", member.member != null ? member.member.getName() : "");
		values.put("_member_avatar", member.member != null ? member.member.getAvatar() : "");
		values.put("_user_id", member.member != null ? member.member.getId() : "");
		values.put("_create_time", member.time);
		values.put("_update_time", member.update_time);
		values.put("_privilege", member.privilege);
		values.put("_school_name", member.school_name);
		db.update("_group_members", values, "_member_id= ?", new String[] { member.getId() });
	}

	public void insertMember(GMember member, SQLiteDatabase db) throws Exception {
		ContentValues values = new ContentValues();
		values.put("_member_id", member.getId());
		values.put("_group_id", member.group_id);
		values.put("_member_name", member.member != null ? member.member.getName() : "");
		values.put("_member_avatar", member.member != null ? member.member.getAvatar() : "");
		values.put("_user_id", member.member != null ? member.member.getId() : "");
		values.put("_create_time", member.time);
		values.put("_update_time", member.update_time);
		values.put("_privilege", member.privilege);
		values.put("_school_name", member.school_name);
		db.insert("_group_members", "_member_id", values);
	}

	public void deleteMember(GMember member, SQLiteDatabase db) throws Exception {
		db.execSQL("DELETE FROM _group_members WHERE _member_id= ?", new Object[] { String.valueOf(member.getId()) });
	}

	public void deleteByGroup(String group_id, SQLiteDatabase db) throws Exception {
		db.execSQL("DELETE FROM _group_members WHERE _group_id= ?", new Object[] { String.valueOf(group_id) });
	}

	/**
	 * Queries through DatabaseHelper.rawQuery2 rather than a passed handle; a null cursor counts
	 * as not found.
	 */
	public boolean existsMember(GMember entity) throws Exception {
		boolean ret = false;
		String sql = "SELECT _id FROM _group_members WHERE 1=1 AND _member_id = ?";
		Cursor c = DatabaseHelper.getInstance().rawQuery2(sql, new String[] { String.valueOf(entity.getId()) });
		if (c != null) {
			ret = c.getCount() > 0;
			c.close();
		}
		return ret;
	}

	@Override
	public boolean shouldSkip(ServerEntity item) throws Exception {
		// Only fires change notifications; notifyMemberChanged always returns false, so no item is
		// ever reported as skipped.
		return notifyMemberChanged((GMember) item);
	}

	@Override
	protected Class<GMember> getElementClass() {
		return GMember.class;
	}

	@Override
	public void updateEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		updateMember((GMember) entity, db);
	}

	@Override
	public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		deleteMember((GMember) entity, db);

	}

	public Cursor queryByGroup(Context ctx, String group_id) {
		this.context = ctx;
		// Display name comes from a non-blank friend alias, then the friend's name, else the
		// stored member name. Newest update time first.
		String sql = "SELECT g.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else g._member_name  end _member_name FROM _group_members g  left join _friends f  on g._user_id = f._friend_id where _group_id = ?"
				+ " ORDER BY _update_time DESC";
		return DatabaseHelper.getInstance().rawQuery2(sql, new String[] { String.valueOf(group_id) });
	}

	public Cursor queryGroupMembersSorted(Context ctx, String group_id) {
		this.context = ctx;
		// Same display-name rule as queryByGroup. _friend_state is 1 only when the friend's
		// _user_state and _friend_state are both '2', and _admin is 1 for the group owner, which
		// the ordering puts first; other rows have no defined order.
		String sql = "SELECT m.* , CASE WHEN (f._alias is not null AND length(trim(f._alias))>0) THEN f._alias WHEN f._name is not null THEN f._name ELSE m._member_name END _member_name,  CASE WHEN f._user_state = '2' AND f._friend_state = '2' THEN 1 ELSE 0 END _friend_state, CASE WHEN m._user_id = g._owner_id THEN 1 ELSE 0 END _admin FROM _group_members m LEFT JOIN _groups g ON m._group_id = g._group_id LEFT JOIN _friends f ON m._user_id = f._friend_id WHERE m._group_id = ?"
				+ " ORDER BY _admin DESC";
		return DatabaseHelper.getInstance().rawQuery2(sql, new String[] { String.valueOf(group_id) });
	}

	/**
	 * The member argument is never read; both group-member URIs are notified whenever a context is
	 * set.
	 */
	public boolean notifyMemberChanged(GMember member) throws Exception {
		if (context != null) {
			context.getContentResolver().notifyChange(ContentUris2.groupMemberQueryUri, null);
			context.getContentResolver().notifyChange(CampusUris.NEW_GROUP_MEMBER_QUERY, null);
		}
		return false;
	}

	/**
	 * 禁用群成员
	 */
	public int disableMembers(List<GMember> gmembers) {
		int ret = 0;
		if (gmembers != null && !gmembers.isEmpty()) {
			// The request names only the first member's group and the default enterprise.
			GMember head = gmembers.get(0);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", LoochaSettings.getLoginUserId());
			params.put("enterprise_id", LoochaSettings.getDefaultEnterprise());
			params.put("group_id", head.group_id);

			RecordIDList ids = new RecordIDList();
			for (int i = 0; i < gmembers.size(); i++) {
				RecordPair recordPair = new RecordPair();
				// Sends the user id from member.getId(); a null member object throws here, before
				// the try, so the exception reaches the caller.
				recordPair.server = gmembers.get(i).member.getId();
				ids.addRecordPair(recordPair);
			}
			try {
				ServerResponse response = postJson(params, ApiEndpoint.EnterpriseGroupKickUpdate, ids);
				// Only status "0" counts as success and leaves 0. A null response, another status,
				// an exception, or a null or empty list all give -1.
				if (response != null && "0".equals(response.getStatus())) {
					for (int i = 0; i < gmembers.size(); i++) {
						gmembers.get(i).disable = "true";
					}
					// Queued on the database executor, so the rows may be written after this
					// method has returned 0.
					DatabaseHelper.getInstance().runAsync(new GMemberDisableTask(gmembers));
				} else {// 禁用失败
					ret = -1;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				ret = -1;
			}
		} else {
			ret = -1;
		}
		return ret;
	}

	/**
	 * Inner rather than static so it can call this processor's saveEntities and
	 * notifyMemberChanged directly.
	 */
	private class GMemberDisableTask extends TaskExecutor.DatabaseTask {
		private List<GMember> members = null;

		public GMemberDisableTask(List<GMember> gMembers) {
			super();
			members = gMembers;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().beginTransaction();
			try {
				GMemberProcessor.this.saveEntities(db, members);
				DatabaseHelper.getInstance().markTransactionSuccessful(db);
			} catch (Exception e) {
				// A failed save is logged and rolled back; listeners are still notified below.
				e.printStackTrace();
			} finally {
				DatabaseHelper.getInstance().endTransaction(db);
			}
			GMemberProcessor.this.notifyMemberChanged(null);
			return false;
		}
	}
}
