/*
 * Keeps the signed-in user's friends in the _friends table and an in-memory map from friend id to
 * alias, which is saved as JSON in an app preference file. Friend JSON goes through fetchFriend,
 * which updates the alias map and then upserts the row. A cloud refresh runs FriendsSyncTask,
 * which pages friends from the server into the table. After rows are saved it calls reloadFriends
 * and syncCookieFriends, which rebuild the alias map and admin set from the table. Writes to the
 * alias map take the instance lock and are followed by saveAliasMap, while getFriendName and
 * isBlocked read it without locking.
 */
package com.teltano.loochadroid.provider.processor.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.TaskExecutor.DatabaseTask;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.FriendStatus;
import com.teltano.loochadroid.model.server.Friends;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.SingleRoundRobinLoader;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.RoundRobinUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;
import com.teltano.loochadroid.utils.executor.LoochaExecutor.RoundRobinTask;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendProcessor extends EntityProcessor2<Friend> implements FriendProcessor2<Friend> {

	private static final String TAG = FriendProcessor.class.getSimpleName();
	/**
	 * Sent as the "version" form field on every friend query; it is static, so every instance
	 * sends the same value.
	 */
	private static String version = "1";
	/**
	 * Friend id to alias. refreshFriends replaces it from preferences, fetchFriend and
	 * saveFriendList add or remove single entries, and syncCookieFriends rebuilds it from the
	 * database.
	 */
	private Map<String, String> aliasMap = new HashMap<>();
	/**
	 * Created lazily by onRefresh and reused by later refreshes, so its page counters carry over
	 * between runs; clear2 drops it so the next refresh gets a new task.
	 */
	private FriendsSyncTask asyncLoader;

	/**
	 * Delegates to fetchFriend, so the key is the JSON text of a friend, not an id.
	 */
	@Override
	public Object load(String key) {
		return fetchFriend(key);
	}

	@Override
	protected void deleteEntity(Friend entity, SQLiteDatabase writableDb) throws Exception {
		deleteFromDatabase(entity, writableDb);
	}

	@Override
	protected void saveEntity(Friend entity, SQLiteDatabase writableDb) throws Exception {
		saveToDatabase(entity, writableDb);
	}

	/**
	 * Runs only when logged in. A stored value that fails to parse is printed and the previous map
	 * is kept. A holder whose map is null leaves aliasMap null, and the check below then swaps in
	 * an empty map, so readers never get a null map.
	 */
	@Override
	public void refreshFriends() {
		synchronized (this) {
		if (LoochaSettings.isLoggedIn()) {
			String storeXml = AppHelper.getStringPrefInFile(BaseApplication.getInstance(), "key_friend_alias_map", "storexml", "");
			try {
				AliasMapHolder holder = JsonSerializer.fromJsonString(storeXml, AliasMapHolder.class);
				aliasMap = holder.aliasMap;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (aliasMap == null) {
			aliasMap = new HashMap<>();
		}
		}
	}

	/**
	 * Wrapper serialized by saveAliasMap and read back by refreshFriends. The no-argument
	 * constructor leaves aliasMap null, which refreshFriends guards against.
	 */
	public static class AliasMapHolder implements Serializable {
		public Map<String, String> aliasMap;

		public AliasMapHolder() {
		}

		public AliasMapHolder(Map<String, String> aliasMap) {
			this.aliasMap = aliasMap;
		}
	}

	/**
	 * Persists an empty map, so a later refreshFriends also reads back no aliases.
	 */
	@Override
	public void clearFriends() {
		synchronized (this) {
			aliasMap = new HashMap<>();
			saveAliasMap();
		}
	}

	/**
	 * Returns null when no alias has been recorded for the id.
	 */
	@Override
	public String getFriendName(String friendId) {
		return aliasMap.get(friendId);
	}

	/**
	 * Being a synchronized method, it holds the same monitor as the synchronized(this) blocks
	 * elsewhere, so it cannot interleave with them.
	 */
	private synchronized void removeAlias(String friendId) {
		aliasMap.remove(friendId);
		saveAliasMap();
	}

	/**
	 * Parses the JSON, then records the alias only when both fstate and ustate are "2" and
	 * otherwise removes the id. The map is saved before add2 writes the row. For example, fstate
	 * "2" with ustate "1" removes the entry. Any exception, including one from add2, makes the
	 * method return null even though the alias change was already saved.
	 */
	public Friend fetchFriend(String json) {
		Friend friend = null;
		com.teltano.loochadroid.provider.processor.FriendProcessor.getInstance().getFriend(json);
		try {
			// convert to friend object
			friend = JsonSerializer.fromJsonSafe(json, getElementClass());
			if (friend != null) {
				// change alias
				synchronized (this) {
					if ("2".equals(friend.fstate) && "2".equals(friend.ustate)) {
						aliasMap.put(friend.friend, friend.alias);
					} else {
						aliasMap.remove(friend.friend);
					}
					saveAliasMap();
				}
				// update database
				add2(friend);
			}

		} catch (Exception e) {
			e.printStackTrace();
			friend = null;
		}
		return friend;
	}

	/**
	 * The upsert is keyed on _friend_id, so saving the same friend twice updates one row instead
	 * of adding a duplicate.
	 */
	protected void saveToDatabase(Friend entity, SQLiteDatabase writableDb) throws Exception {
		DatabaseHelper2.upsertWhere(writableDb, getTableName(), toContentValues(entity), "_friend_id = ?",
				new String[] { entity.friend });
	}

	protected ContentValues toContentValues(Friend entity) {
		return new FriendCache2().toContentValues(new ContentValues(), entity);
	}

	/**
	 * Deletes by row id when one is present and otherwise by friend id. When both are empty it
	 * only logs a warning and removes nothing.
	 */
	protected void deleteFromDatabase(Friend entity, SQLiteDatabase writableDb) throws Exception {
		if (!TextUtils.isEmpty(entity.getId())) {
			writableDb.delete(getTableName(), "_id=?", new String[] { entity.getId() });
		} else if (!TextUtils.isEmpty(entity.friend)) {
			writableDb.delete(getTableName(), "_friend_id=?", new String[] { entity.friend });
		} else {
			AppLogger.warn(TAG, "onDeleteFromDatabase null key");

		}
	}

	/**
	 * Notifies observers of URI_FRIENDS so cursors on the friend list re-query, and always returns
	 * true. Several write paths call it after changing rows.
	 */
	@Override
	public boolean hasData() {
		BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_FRIENDS, null);
		return true;
	}

	@Override
	public Friend loadEntity(String key) {
		return fetchFriend(key);
	}

	@Override
	protected String getTableName() {
		return "_friends";
	}

	@Override
	protected Class<Friend> getElementClass() {
		return Friend.class;
	}

	/**
	 * A null friend returns false without a request. Otherwise it posts the user id, record id and
	 * friend id to ApiEndpoint.SmsFriendDelete and returns true; request failures surface as the
	 * declared exceptions.
	 */
	@Override
	public boolean addFriend(Friend obj) throws ConnectException, ResponseCodeException, ServerResponseException {
		if (obj == null) {
			return false;
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("user_id", LoochaSettings.getLoginUserId());
		param.put("friend_record_id", obj.getId());
		param.put("friend_id", obj.friend);
		requestServer(param, ApiEndpoint.SmsFriendDelete);
		return true;
	}

	@Override
	public boolean isFriend(String friendId) {
		return String.valueOf(1).equals(friendId);
	}

	/**
	 * Synchronized so concurrent refreshes cannot create two tasks. Each call hands the same task
	 * instance to the executor again.
	 */
	@Override
	public synchronized void onRefresh() {
		AppLogger.debug(TAG, "friends asyncQueryFromCloud");
		if (asyncLoader == null) {
			asyncLoader = new FriendsSyncTask();
		}
		LoochaExecutor.getInstance().execute(asyncLoader);
	}

	@Override
	public void clear2() {
		asyncLoader = null;
	}

	/**
	 * A limit of -1 omits the limit field, and empty strings omit the paging fields. For example,
	 * limit 20, before "x" and an empty after give the fields limit=20, after=x and version. The
	 * version field is always sent.
	 */
	private Friends requestFriends(final String before, final String after, final int limit) throws ConnectException, ResponseCodeException,
			ServerResponseException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", LoochaSettings.getLoginUserId());
		List<FormField> list = new ArrayList<>();
		if (limit != -1) {
			FormField field = new StringFormField();
			field.setName("limit");
			field.setBody(String.valueOf(limit));
			list.add(field);
		}
		if (!TextUtils.isEmpty(after)) {
			FormField field = new StringFormField();
			field.setName("before");
			field.setBody(after);
			list.add(field);
		}
		if (!TextUtils.isEmpty(before)) {
			FormField field = new StringFormField();
			field.setName("after");
			field.setBody(before);
			list.add(field);
		}
		FormField field = new StringFormField();
		field.setName("version");
		field.setBody(version);
		list.add(field);
		ServerResponse result = requestWithParams(param, ApiEndpoint.FriendQuery, list, ServerResponse.class);
		return result.friends;
	}

	/**
	 * Rebuilds the alias map and the admin_set group from rows whose user and friend states are
	 * both "2". It then deletes, from both databases, the rows whose friend id is in admin_set and
	 * whose _flag is NULL.
	 */
	public void syncCookieFriends() {
		AppLogger.debug(TAG, "updateLoochaCookieFriends ");
		LoochaSettings.clearGroupSet("admin_set", LoochaSettings.getLoginUserId());
		synchronized (this) {
			aliasMap.clear();
		}
		String[] args = new String[] { String.valueOf(2), String.valueOf(2) };
		SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(getTableName(), null, "_user_state =? AND _friend_state =? ", args, null, null, null);
			if (cursor == null) {
				return;
			}
			AppLogger.debug(TAG, "updateLoochaCookieFriends count: ", cursor.getCount());
			// Counts the rows read; it is used only in the log line below.
			int usession = 0;
			if (cursor.moveToFirst()) {
				synchronized (this) {
					// The group map is changed in place and saved back after the loop, so friend
					// ids added to admin_set persist.
					Map<String, Set<String>> groupMap = LoochaSettings.getGroupMap(LoochaSettings.getLoginUserId());
					Set<String> adminSet = groupMap.get("admin_set");
					do {
						String friendId = cursor.getString(cursor.getColumnIndex("_friend_id"));
						String alias = cursor.getString(cursor.getColumnIndex("_alias"));
						String flag = cursor.getString(cursor.getColumnIndex("_flag"));
						String level = cursor.getString(cursor.getColumnIndex("_level"));

						// cookie_admin
						if (adminSet != null && TextUtils.equals(String.valueOf(1), flag)) {
							adminSet.add(friendId);
							int intLevel = ValueParser.parseInt(level);
							if (intLevel == 1) {
								LoochaSettings.setLoginAdminGame(friendId);
							} else if(intLevel == 0){
								LoochaSettings.setLoginAdminCampus(friendId);
							}
						}
						usession++;
						aliasMap.put(friendId, alias);
					} while (cursor.moveToNext());
					LoochaSettings.saveGroupMap(LoochaSettings.getLoginUserId(), groupMap);
					saveAliasMap();
				}
			}
			AppLogger.debug(TAG, "updated num: ", usession, " alias map size: ", aliasMap.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// delete admin
		{
			// Re-reads the saved group map, so ids added above are included. This block also runs
			// when the query above failed or returned early with a null cursor.
			Set<String> adminSet = LoochaSettings.getGroupMap(LoochaSettings.getLoginUserId()).get("admin_set");
			if (adminSet.size() > 0) {
				String[] adminIds = adminSet.toArray(new String[adminSet.size()]);
				// The ids are bound as arguments, and makePlaceholders produces exactly one ? per
				// id.
				String clear_sessions = "DELETE FROM " + getTableName() + " WHERE _friend_id IN (" + makePlaceholders(adminIds.length) + ")  AND _flag IS NULL ";
				DatabaseHelper2.getInstance().getWritableDatabase().execSQL(clear_sessions, adminIds);
				// The same statement runs against DatabaseHelper as well as DatabaseHelper2, so
				// both copies of _friends lose these rows.
				DatabaseHelper.getInstance().getWritableDatabase().execSQL(clear_sessions, adminIds);
			}
		}
	}

	/**
	 * Builds a comma-separated list of ? marks, e.g. 3 gives "?,?,?" and 0 gives an empty string.
	 */
	private static String makePlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * Callers hold the instance lock. Serializes the whole map through AliasMapHolder and writes
	 * it with the same "key_friend_alias_map" argument that refreshFriends reads with.
	 */
	private void saveAliasMap() {
		String saveXml = JsonSerializer.toJsonSafe(new AliasMapHolder(aliasMap));
		AppHelper.setStringPrefInFile(BaseApplication.getInstance(), "key_friend_alias_map", saveXml, "storexml");
	}

	/**
	 * Updates the alias map first, then the row's alias and pinyin, then notifies observers. The
	 * id is turned into text with String.valueOf so it matches the _friend_id column.
	 */
	@Override
	public void saveFriendList(FriendCache2 obj) {
		// update alias
		synchronized (this) {
			aliasMap.put(String.valueOf(obj.getFriendId()), obj.alias);
			saveAliasMap();
		}
		String sql = "UPDATE _friends SET _alias=? , _pinyin=? WHERE _friend_id=?";
		DatabaseHelper2.getInstance().getWritableDatabase().execSQL(sql,
				new Object[] { obj.alias, obj.pinyin, String.valueOf(obj.getFriendId()) });
		hasData();
	}

	/**
	 * Sets _name to key2 and _avatar to key3 on the row whose _friend_id is key1, and returns the
	 * number of rows changed, 0 if that friend has no row.
	 */
	@Override
	public int countByKeys(String key1, String key2, String key3) {
		ContentValues values = new ContentValues();
		values.put("_name", key2);
		values.put("_avatar", key3);
		return DatabaseHelper2.getInstance().getWritableDatabase()
				.update("_friends", values, "_friend_id=?", new String[] { key1 });
	}

	/**
	 * True only for a non-empty id that currently has an alias entry.
	 */
	@Override
	public boolean isBlocked(String where) {
		if (!TextUtils.isEmpty(where)) {
			return aliasMap.containsKey(where);
		}
		return false;
	}

	// _flag 1 marks admin accounts, state 2 on both sides marks a mutual friend
	@Override
	public android.database.Cursor queryFriendsFiltered(boolean includeGroup, List<String> existGroups, boolean includeAdmin, List<String> excludeList) {
		String[] selectionArgs = null;
		String selection = null;
		if (includeGroup && existGroups != null) {
			StringBuffer sb = new StringBuffer();
			if (includeAdmin) {
				sb.append(" _flag=? OR (_user_state=? AND _friend_state=? AND _friend_id IN (");
			} else {
				sb.append("(_flag IS NULL OR _flag<>?) AND (_user_state=? AND _friend_state=? AND _friend_id IN (");
			}
			if (excludeList != null && !excludeList.isEmpty()) {
				existGroups.removeAll(excludeList);
			}
			// Three slots for the fixed arguments, followed by one per id.
			selectionArgs = new String[existGroups.size() + 3];
			selectionArgs[0] = String.valueOf(1);
			selectionArgs[1] = String.valueOf(2);
			selectionArgs[2] = String.valueOf(2);

			int epuids_len = existGroups.size();
			for (int i = 0; i < epuids_len; i++) {
				sb.append("?");
				if (i != epuids_len - 1) {
					sb.append(",");
				}
				selectionArgs[i + 3] = existGroups.get(i);
			}
			sb.append("))");
			selection = sb.toString();
		} else if (excludeList != null && !excludeList.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			if (includeAdmin) {
				sb.append(" _flag=? OR (_user_state=? AND _friend_state=? AND _friend_id NOT IN (");
			} else {
				sb.append("(_flag IS NULL OR _flag<>?) AND (_user_state=? AND _friend_state=? AND _friend_id NOT IN (");
			}

			selectionArgs = new String[excludeList.size() + 3];
			selectionArgs[0] = String.valueOf(1);
			selectionArgs[1] = String.valueOf(2);
			selectionArgs[2] = String.valueOf(2);

			int epuids_len = excludeList.size();
			for (int i = 0; i < epuids_len; i++) {
				sb.append("?");
				if (i != epuids_len - 1) {
					sb.append(",");
				}
				selectionArgs[i + 3] = excludeList.get(i);
			}
			sb.append("))");
			selection = sb.toString();
		} else {
			if (includeAdmin) {
				selection = "_flag=? OR (_user_state=? AND _friend_state=?)";
			} else {
				selection = "(_flag IS NULL OR _flag<>?) AND (_user_state=? AND _friend_state=?)";
			}
			selectionArgs = new String[] { String.valueOf(1), String.valueOf(2), String.valueOf(2) };
		}
		String totalWhere = null;
		if (includeAdmin) {
			totalWhere = "_flag=1 OR (_user_state=2 AND _friend_state=2)";
		} else {
			totalWhere = "(_flag IS NULL OR _flag<>1) AND (_user_state=2 AND _friend_state=2)";
		}
		// The first column is a subquery that counts rows under the unfiltered condition. Every
		// returned row therefore carries the same total, however many ids the selection kept.
		String[] projection = new String[] { "(SELECT COUNT(_id) FROM _friends WHERE " + totalWhere + ") AS _total_count", "_id",
				"_friend_id", "_mobile", "_name", "_alias", "_pinyin", "_avatar", "_create_time", "_update_time",
				"_user_state", "_friend_state", "_close_user_state", "_close_friend_state", "_flag" };

		return DatabaseHelper2.getInstance().getReadableDatabase()
				.query(getTableName(), projection, selection, selectionArgs, null, null, "_pinyin ASC ");
	}

	/**
	 * Matches rows whose pinyin, mobile, or display name contains the text. The alias is compared
	 * when it is non-blank, otherwise the name. Admin rows are left out unless includeAdmin is
	 * true.
	 */
	@Override
	public android.database.Cursor queryFriends(String where, boolean includeAdmin) {

		String selection = null;
		if (!includeAdmin) {
			selection = " (_flag IS NULL OR _flag<>'" + String.valueOf(1)
					+ "') AND _user_state=? AND _friend_state=? AND (_pinyin like ? OR _mobile like ? OR case when _alias is not null and length(trim(_alias))>0 then _alias like ? else _name like ? end)";
		} else {
			selection = "_user_state=? AND _friend_state=? AND (_pinyin like ? OR _mobile like ? OR case when _alias is not null and length(trim(_alias))>0 then _alias like ? else _name like ? end)";
		}

		// Pinyin and name get % on both sides, while the mobile pattern below gets only a trailing
		// %. For example, "13" matches a mobile only at its start but a name anywhere.
		String search_pinyin = "%" + where + "%";
		String like = "%" + where + "%";
		String mobileLike = where + "%";
		String[] selectionArgs = new String[] { String.valueOf(2), String.valueOf(2), search_pinyin,
				mobileLike, like, like };
		return DatabaseHelper2.getInstance().getReadableDatabase()
				.query(getTableName(), null, selection, selectionArgs, null, null, "_pinyin ASC ");
	}

	/**
	 * Uses the same condition as the _total_count subquery in queryFriendsFiltered. It returns 0
	 * when the cursor is null or has no row.
	 */
	@Override
	public int countFriends(boolean includeAdmin) {
		String totalWhere = null;
		if (includeAdmin) {
			totalWhere = "_flag=1 OR (_user_state=2 AND _friend_state=2)";
		} else {
			totalWhere = "(_flag IS NULL OR _flag<>1) AND (_user_state=2 AND _friend_state=2)";
		}
		Cursor cursor = DatabaseHelper2.getInstance().getReadableDatabase().rawQuery("SELECT COUNT(_id) FROM _friends WHERE "
				+ totalWhere, null);
		if (cursor != null) {
			int count = cursor.moveToFirst() ? cursor.getInt(0):0;
			cursor.close();
			return count;
		}
		return 0;
	}

	/**
	 * Queued on the database thread, so the stuck flag is read when the task runs, not when this
	 * is called. _top_up is set to 1 or 0 through LocalDatabaseProcessor.
	 */
	@Override
	public void applyStickState(final String friendId) {
		DatabaseTask task = new DatabaseTask() {

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean execute() throws Exception {
				boolean isStuck = LoochaSettings.isMessageStuck(friendId);
				SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("_top_up", isStuck ? 1 : 0);
				LocalDatabaseProcessor processor = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class);
				processor.updateRow(friendId, 0, cv, database);
				processor.isOpen();
				return false;
			}

			@Override
			public String getUserId() {
				return LoochaSettings.getLoginUserId();
			}
		};
		runOnDbThread(task);
	}

	/**
	 * Collects the non-empty ids from the personal_message_stick group and loads those friend
	 * rows. Each row is saved through saveItemTx in one transaction. A failing row is printed and
	 * skipped, so the rest still commit.
	 */
	@Override
	public void reloadFriends() {
		DatabaseTask task = new DatabaseTask() {

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean execute() throws Exception {
				Set<String> sessions = LoochaSettings.getGroupSet("personal_message_stick");
				StringBuffer sb = new StringBuffer();
				boolean first = true;
				Iterator<String> it = sessions.iterator();
				while (it.hasNext()) {
					String id = it.next();
					if (!TextUtils.isEmpty(id)) {
						if (first) {
							first = false;
						} else {
							sb.append(",");
						}
						sb.append(id);
					}
				}
				String friendIds = sb.toString();
				if (!TextUtils.isEmpty(friendIds)) {
					List<FriendCache2> friends = queryFriendsByIds(friendIds);
					SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
					LocalDatabaseProcessor processor = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class);
					try {
						database.beginTransaction();
						Iterator<FriendCache2> cit = friends.iterator();
						while (cit.hasNext()) {
							FriendCache2 friend = cit.next();
							try {
								processor.saveItemTx(friend, database);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
					processor.isOpen();
				}
				return false;
			}

			@Override
			public String getUserId() {
				return LoochaSettings.getLoginUserId();
			}
		};
		runOnDbThread(task);
	}

	/**
	 * Splits the comma-joined ids and binds each one. For example, "7,9" gives IN (?,?) with the
	 * arguments 1, 2, 2, 7, 9. Returns an empty list when nothing matches.
	 */
	private List<FriendCache2> queryFriendsByIds(String ids) {
		List<FriendCache2> list = new ArrayList<FriendCache2>();
		StringBuffer selection = new StringBuffer();
		String[] idArray = ids.split(",");
		selection.append(" (_flag=? OR (_user_state=? AND _friend_state=?)) AND _friend_id IN (");
		selection.append(makePlaceholders(idArray.length));
		selection.append(")");
		String[] selectionArgs = new String[idArray.length + 3];
		selectionArgs[0] = String.valueOf(1);
		selectionArgs[1] = String.valueOf(2);
		selectionArgs[2] = String.valueOf(2);
		System.arraycopy(idArray, 0, selectionArgs, 3, idArray.length);
		// query
		SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(getTableName(), null, selection.toString(), selectionArgs, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					FriendCache2 friend = new FriendCache2();
					friend.fromCursor(cursor);
					list.add(friend);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns null when the server response is null.
	 */
	@Override
	public FriendStatus fetchFriendStatus() throws ServerResponseException, ResponseCodeException, ConnectException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", LoochaSettings.getLoginUserId());
		ServerResponse fresponse = requestWithParams(param, ApiEndpoint.FriendStatusQuery, null, ServerResponse.class);
		if (fresponse != null) {
			return fresponse.friendStatus;
		}
		return null;
	}

	/**
	 * Empty or null ids are ignored; otherwise the reset is scheduled as a round-robin task.
	 */
	@Override
	public void updateStatus(String friendId) {
		if (!TextUtils.isEmpty(friendId)) {
			RoundRobinUtils.schedule(new FriendStateResetTask(friendId));
		}
	}

	/**
	 * Sets both state columns to "0" in both databases, so the row no longer matches the "2"/"2"
	 * filters used by the queries. It then drops the alias and notifies observers. As an inner
	 * class it uses the enclosing processor's alias map.
	 */
	class FriendStateResetTask extends RoundRobinTask {

		String friendId;

		public FriendStateResetTask(String friendId) {
			this.friendId = friendId;
		}

		@Override
		public boolean doWork() throws Exception {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("_user_state", "0");
			values.put("_friend_state", "0");
			db.update("_friends", values, "_friend_id=?", new String[] { friendId });
			DatabaseHelper2.getInstance().getWritableDatabase().update("_friends", values, "_friend_id=?", new String[] { friendId });
			removeAlias(friendId);
			hasData();
			return false;
		}
	}

	/**
	 * Paged cloud loader. Each page passes through onFriendsPage, which counts received friends
	 * and notes the "all" flag. onRowsSaved subtracts the saved rows, and when the flag has been
	 * seen and the count reaches exactly zero, friend sync is marked finished.
	 */
	private static class FriendsSyncTask extends SingleRoundRobinLoader {

		private boolean hasAllFlag = false;
		private int receivedCount = 0;

		private FriendsSyncTask() {
			setPriority2(-2);
		}

		/**
		 * Includes the login user id, so each account keeps its own cache state.
		 */
		@Override
		public String getCacheKey() {
			return "_friend_" + LoochaSettings.getLoginUserId();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void saveToCache(QueryCollection collection, String before, String after) throws Exception {
			onFriendsPage((Friends) collection, before, after);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public QueryCollection queryFromCloud(String max, String min, int count) throws Exception {
			return fetchFriends(max, min, count);
		}

		/**
		 * Resolves the processor from the registry on every call. The cast requires the registered
		 * FriendProcessor2 to be this class.
		 */
		public Friends fetchFriends(String max, String min, int count) throws Exception {
			FriendProcessor processor = (FriendProcessor) ProcessorRegistry.getProcessor(FriendProcessor2.class);
			return processor.requestFriends(max, min, count);
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void writeToDatabase(SQLiteDatabase db, List collection) throws Exception {
			FriendProcessor processor = (FriendProcessor) ProcessorRegistry.getProcessor(FriendProcessor2.class);
			processor.saveList(collection, db);
		}

		@SuppressWarnings({ "rawtypes" })
		@Override
		public void onPrepareSave(SQLiteDatabase database, List entityList) throws Exception {
			com.teltano.loochadroid.provider.processor.FriendProcessor.getInstance().saveEntities(database, entityList);
		}

		/**
		 * Only pages with a non-null after value are counted. Once a page reports all as "true",
		 * the flag stays set. For example, pages of 50 and then 30 friends, the second marked all,
		 * bring receivedCount to 80.
		 */
		@SuppressWarnings("rawtypes")
		public void onFriendsPage(Friends friends, String before, String after) throws Exception {
			if (friends != null && friends.getAfter() != null) {
				hasAllFlag = hasAllFlag || TextUtils.equals(friends.getAll(), "true");
				if (friends.getList() != null) {
					receivedCount += friends.getList().size();
				}
			}
			super.saveToCache(friends, before, after);
		}

		@Override
		public void notifyChanged() throws Exception {
			((FriendProcessor) ProcessorRegistry.getProcessor(FriendProcessor2.class)).hasData();
		}

		@Override
		public void onInitialize() throws Exception {
			com.teltano.loochadroid.provider.processor.FriendProcessor.getInstance().notifyFriendChanged((Friend) null);
		}

		/**
		 * Reloads sticky friends, subtracts the saved rows, and may mark sync finished; continuing
		 * the example, saving 80 rows returns the count to 0. syncCookieFriends then rebuilds the
		 * aliases and the admin set. If the saved rows never add up exactly to the received count,
		 * the finished mark is never set.
		 */
		@Override
		public void onRowsSaved(int rows) {
			super.onRowsSaved(rows);
			ProcessorRegistry.getProcessor(FriendProcessor2.class).reloadFriends();
			receivedCount -= rows;
			if (hasAllFlag && receivedCount == 0) {
				LoochaSettings.markFriendSyncFinished();
			}
			((FriendProcessor) ProcessorRegistry.getProcessor(FriendProcessor2.class)).syncCookieFriends();
		}

		@Override
		public boolean isRunnable() {
			return true;
		}

		@Override
		public String getExtraKey() {
			return "_friends";
		}

		@Override
		public String getThreadName() {
			return "_friends";
		}

	}

}
