/*
 * Manages friend records, both through server calls and in the local _friends SQLite table. Server
 * calls look users up by mobile number and send friend requests through HttpManager. The
 * BaseEntityProcessor overrides send parsing through getFriend, which uses super.parseAndSave with
 * Friend as the element class and sends presence to mutual friends. Saves, updates and deletes
 * then work on rows keyed by _record_id and _friend_id, and writes are followed by
 * notifyFriendChanged. The query methods build SQL around a shared filter on _pinyin,
 * _phone_number and _alias or _name. getRelation and getFriendCacheBean read rows back as an enum
 * or a FriendEntry.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.cachebean.FriendEntry;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FriendProcessor extends BaseEntityProcessor {

	/**
	 * Goes through getFriend, so the base parseAndSave runs and the presence side effect may
	 * follow.
	 */
	@Override
	public ServerEntity parseAndSave(String responseText) {
		return getFriend(responseText);
	}

	@Override
	public void saveEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		saveFriend((Friend) entity, db);
	}

	/**
	 * Sends the change notifications and returns their result, which is true whenever the
	 * application instance exists.
	 */
	@Override
	public boolean shouldSkip(ServerEntity entity) throws Exception {
		return notifyFriendChanged((Friend) entity);
	}

	@Override
	public void updateEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		updateFriendRow((Friend) entity, db);
	}

	@Override
	public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
		deleteFriend((Friend) entity, db);
	}

	@Override
	public Object load(String response) {
		return getFriend(response);
	}

	private final static String tag = FriendProcessor.class.getSimpleName();
	private static FriendProcessor instance;

	/**
	 * Lazily created single instance; SaveFriendTask and other processors reach the database
	 * helpers through it.
	 */
	public static FriendProcessor getInstance() {
		if (instance == null)
			instance = new FriendProcessor();
		return instance;
	}

	/**
	 * Returns null for a blank mobile, for a handled HTTP error code, when the status is not "0",
	 * when recordidlist is null, or when any exception is thrown, since it is only printed.
	 * Otherwise returns a cursor with columns id (from RecordPair.server) and name (from
	 * RecordPair.relative).
	 */
	public Cursor searchByMobile(String mobile) {
		Cursor cursor = null;
		if (StringUtils.isBlank(mobile))
			return null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		List<FormField> ffList = new ArrayList<FormField>();
		StringFormField mobileField = new StringFormField();
		mobileField.setName("mobile");
		mobileField.setBody(mobile);
		ffList.add(mobileField);

		try {
			StatusEntityPair statusEntityPair = HttpManager.executeAuthorized(ApiEndpoint.SearchQuery, params, ffList);
			int code = statusEntityPair.getCode();
			if (BroadcastActions.handledErrorCodes.contains(code)) {
				return null;
			}
			String jsonString = HttpUtils.entityToString(statusEntityPair.getEntity());
			ServerResponse response = JsonSerializer.fromJsonSafe(jsonString, ServerResponse.class);
			String status = response.getStatus();
			if (status.equals("0")) {
				RecordIDList recordidlist = response.recordidlist;
				if (recordidlist != null) {
					String[] cols = { "id", "name" };
					List<RecordPair> idList = recordidlist.idList;
					MatrixCursor matrixCursor = new MatrixCursor(cols);
					for (int i = 0; i < idList.size(); i++) {
						RecordPair recordPair = idList.get(i);
						matrixCursor.addRow(new Object[] { recordPair.server, recordPair.relative });
					}
					cursor = matrixCursor;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Unlike searchByMobile, a handled HTTP error code is raised as ResponseCodeException and
	 * network exceptions propagate. The result is null for a blank mobile, an unparsed response or
	 * a status other than "0".
	 */
	public UserEntity fetchUserByMobile(String mobile) throws Exception {
		UserEntity entity = null;
		if (StringUtils.isBlank(mobile))
			return null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		List<FormField> ffList = new ArrayList<FormField>();
		StringFormField mobileField = new StringFormField();
		mobileField.setName("mobile");
		mobileField.setBody(mobile);
		ffList.add(mobileField);

		StatusEntityPair statusEntityPair = HttpManager.executeAuthorized(ApiEndpoint.SearchUserQuery, params, ffList);
		int code = statusEntityPair.getCode();
		if (BroadcastActions.handledErrorCodes.contains(code)) {
			throw new ResponseCodeException(code);
		}
		String jsonString = HttpUtils.entityToString(statusEntityPair.getEntity());
		ServerResponse response = JsonSerializer.fromJsonSafe(jsonString, ServerResponse.class);
		if (response != null) {
			if (response.getStatus().equals("0")) {
				entity = response.userEntity;
			}
		}

		return entity;
	}

	/**
	 * Wraps the single looked-up user in a one-row cursor whose column names match the _friends
	 * table. Any failure is printed and gives null.
	 */
	public Cursor getUserCursor(String mobile) {
		Cursor cursor = null;
		try {
			UserEntity userEntity = fetchUserByMobile(mobile);
			if (userEntity != null) {
				String[] cols = { "_friend_id", "_name", "_avatar" };
				MatrixCursor matrixCursor = new MatrixCursor(cols);
				matrixCursor.addRow(new Object[] { userEntity.getId(), userEntity.getName(), userEntity.getAvatar() });
				cursor = matrixCursor;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Returns a marker Uri, "SUCCESS/" for status "0" and "ERROR/" otherwise. It returns null for
	 * a blank user or search id, a handled error code, or any exception.
	 */
	public Uri requestFriend(ContentValues values) {
		Uri uri = null;
		try {
			String loginUserId = LoochaSettings.getLoginUserId();
			// A missing "id" key makes values.get return null and toString throw; the catch below
			// turns that into a null result.
			String searchId = values.get("id").toString();
			if (!StringUtils.isBlank(loginUserId) && !StringUtils.isBlank(searchId)) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", loginUserId);
				params.put("search_id", searchId);
				StatusEntityPair statusEntityPair = HttpManager.executeSimple(ApiEndpoint.FriendSearchCreate, params);
				int code = statusEntityPair.getCode();
				if (BroadcastActions.handledErrorCodes.contains(code)) {
					AppLogger.error(tag, "HTTP_ERROR_CODE = ", code);
					uri = null;
				} else {
					String jsonString = HttpUtils.entityToString(statusEntityPair.getEntity());
					ServerResponse response = JsonSerializer.fromJsonSafe(jsonString, ServerResponse.class);

					String status = response.getStatus();
					if (status.equals("0"))
						uri = Uri.parse("SUCCESS/");
					else
						uri = Uri.parse("ERROR/");
					String error_note = response.response;
				}
			} else {
				uri = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			final String error = e.getMessage();
			AppLogger.error(tag, error);
		}
		return uri;
	}

	// DATABASE

	public void saveFriendAsync(Friend friend, Runnable callback) {
		// The save runs as a DatabaseTask through DatabaseHelper. The callback runs after the save
		// and the change notification, on the thread that executes the task.
		DatabaseHelper.getInstance().runAsync(new SaveFriendTask(friend, callback));
	}

	/**
	 * The row counts as existing only when both record id and friend id match, so a friend whose
	 * record id changed is inserted as a second row with the same _friend_id.
	 */
	public void saveFriend(Friend friend, SQLiteDatabase writableDB) throws Exception {
		if (existsInDatabase(friend))
			updateFriendRow(friend, writableDB);
		else
			insertFriendRow(friend, writableDB);
	}

	private static class SaveFriendTask extends DatabaseTask {

		private Friend friend;
		private Runnable callback;

		public SaveFriendTask(Friend friend, Runnable callback) {

			this.friend = friend;
			this.callback = callback;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getWritableDatabase();
			getInstance().saveFriend(friend, writableDatabase);
			getInstance().notifyFriendChanged(friend);

			if (callback != null)
				callback.run();

			return false;
		}

	}

	/**
	 * Only non-blank fields are copied, so blank values in the Friend leave the stored columns as
	 * they are. _pinyin is rebuilt from name and alias only when the name is non-blank.
	 */
	public void updateFriendRow(Friend friend, SQLiteDatabase database) throws Exception {
		AppLogger.debug(tag, new Object[] { "friends - onUpdateToDatabase: ", friend.name });
		ContentValues values = new ContentValues();
		values.put("_friend_id", String.valueOf(friend.friend));
		if (!StringUtils.isBlank(friend.avatar))
			values.put("_avatar", friend.avatar);
		if (!StringUtils.isBlank(friend.ustate))
			values.put("_user_state", friend.ustate);
		if (!StringUtils.isBlank(friend.fstate))
			values.put("_friend_state", friend.fstate);
		if (!StringUtils.isBlank(friend.profile))
			values.put("_profile_id", friend.profile);
		if (!StringUtils.isBlank(friend.flag))
			values.put("_flag", friend.flag);
		if (!StringUtils.isBlank(friend.name)) {
			values.put("_name", friend.name);
			String pinyin = FriendCache2.buildSortKey(friend.name, friend.alias);
			values.put("_pinyin", pinyin);
		}
		if (!StringUtils.isBlank(friend.usmsstate))
			values.put("_close_user_state", friend.usmsstate);
		if (!StringUtils.isBlank(friend.fsmsstate))
			values.put("_close_friend_state", friend.fsmsstate);
		if (!StringUtils.isBlank(friend.to)) {
			values.put("_phone_number", friend.to);
		}
		if (!StringUtils.isBlank(friend.alias)) {
			values.put("_alias", friend.alias);
		}
		// Matches on _friend_id alone, so every row for that friend is updated, whatever its
		// record id.
		database.update("_friends", values, "_friend_id=?", new String[] { String.valueOf(friend.friend) });
	}

	/**
	 * Writes both values as given, unlike updateFriendRow, and returns the number of rows changed.
	 */
	public int updateFriendNameAvatar(String userId, String friendName, String avatar, SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		values.put("_name", friendName);
		values.put("_avatar", avatar);
		return database.update("_friends", values, "_friend_id=?",
				new String[] { userId });
	}

	public void insertFriendRow(Friend friend, SQLiteDatabase database) throws Exception {
		AppLogger.debug(tag, new Object[] { "friend = onInsertToDatabase: ", friend.name });
		String name = friend.name;
		String alias = friend.alias;
		// Name fallback order is name, then alias, then the unknown-name string. For example, name
		// "" with alias "Bob" stores _name "Bob" and builds pinyin from ("Bob", "Bob").
		if (StringUtils.isBlank(name))
			name = friend.alias;
		if (StringUtils.isBlank(name))
			name = BaseApplication.getInstance().getString(R.string.string_unknow_name);
		String pinyin = FriendCache2.buildSortKey(name, alias);
		String phoneNumber = friend.mobile;
		// 没有mobile时将to作为phoneNumber存入数据库
		if (StringUtils.isBlank(phoneNumber))
			phoneNumber = friend.to;
		// The 17 placeholders follow the column list in order. _type is always "server_friend" for
		// rows inserted here.
		database
				.execSQL(
						"INSERT INTO _friends (_record_id,_friend_id,_user_id,_phone_number,_name,_pinyin,_avatar,_create_time,_update_time,_type,_user_state,_friend_state,_profile_id,_flag,_close_user_state,_close_friend_state,_alias) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new String[] { friend.getId(), friend.friend, friend.user, phoneNumber, name, pinyin,
						friend.avatar,
						friend.time, friend.update, "server_friend", friend.ustate,
						friend.fstate, friend.profile,
						friend.flag, friend.usmsstate, friend.fsmsstate, friend.alias });
		// A verification failure is only printed; the inserted row stays.
		try {
			VerifiedUserProcessor.getInstance().verifyUser(friend.friend, friend.verifyState, database);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Existence needs both ids to match, but the DELETE removes every row that matches either the
	 * record id or the friend id.
	 */
	public void deleteFriend(Friend friend, SQLiteDatabase database) throws Exception {
		if (existsInDatabase(friend)) {
			database.execSQL("DELETE FROM _friends WHERE _record_id=? OR _friend_id=?",
					new Object[] { String.valueOf(friend.getId()), String.valueOf(friend.friend) });
		}
	}

	/**
	 * The int states are stored as strings, matching the string comparisons such as '2' used in
	 * the queries.
	 */
	public void updateCloseStates(Friend friend, int close_friend_state, int close_user_state, SQLiteDatabase database) {

		database.execSQL("update _friends set _close_friend_state = ?, _close_user_state = ? where _friend_id = ? ",
				new String[] { String.valueOf(close_friend_state), String.valueOf(close_user_state),
				friend.friend });
	}

	/**
	 * A null cursor from rawQuery2 is treated as not found; the cursor is closed after
	 * moveToFirst.
	 */
	public boolean existsInDatabase(Friend friend) throws Exception {
		boolean result = false;
		String queryExistsById = "SELECT _id FROM _friends WHERE _record_id = ? AND _friend_id = ?";
		Cursor queryExistsByIdCursor = DatabaseHelper.getInstance().rawQuery2(queryExistsById,
				new String[] { String.valueOf(friend.getId()), String.valueOf(friend.friend) });
		if (queryExistsByIdCursor != null) {
			result = queryExistsByIdCursor.moveToFirst();
			queryExistsByIdCursor.close();
		}
		return result;
	}

	/**
	 * The friend argument is never read, which lets updateAliasAndPinyin pass null. The result is
	 * false only when no application context is available.
	 */
	public boolean notifyFriendChanged(Friend friend) throws Exception {
		boolean result = false;
		Context context = BaseApplication.getInstance();
		if (context != null) {
			context.getContentResolver().notifyChange(ContentUris2.friendsUri, null);
			context.getContentResolver().notifyChange(ContentUris2.friendRequestUri, null);
			notifyChanges(context);
			result = true;
		}
		return result;
	}

	// GETFRIENDS

	@Override
	protected Class<Friend> getElementClass() {
		return Friend.class;
	}

	public Friend getFriend(String response) {
		// When both fstate and ustate are "2", a presence packet is sent to that friend on the
		// executor thread, away from the parsing thread.
		Friend friends = (Friend) super.parseAndSave(response);
		if ("2".equals(friends.fstate) && "2".equals(friends.ustate)) {
			sendPresence(friends.friend);
		}
		return friends;
	}

	private void sendPresence(final String userId) {
		LoochaExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				PushToTalkPresence.getInstance().sendPresenceToExactFriend(userId);
			}
		});
	}

	// query

	public Cursor queryFriendsExcluding(Context context, String filterString, String excludedIds) {
		// Base set: both states '2' and _flag null. A filter matches a pinyin substring, a
		// phone-number prefix, or a substring of the alias when the alias is non-blank and of the
		// name otherwise.
		String where = "SELECT * FROM _friends  WHERE 1=1 AND _user_state='2' AND _friend_state='2' AND _flag is null";
		if (!StringUtils.isBlank(filterString)) {
			// Doubling quotes keeps the term inside the SQL string literal, for example O'Neil
			// becomes O''Neil.
			filterString = filterString.replace("'", "''");
			where = "SELECT * FROM _friends  WHERE 1=1 AND _user_state='2' AND _friend_state='2' AND _flag is null AND (_pinyin like '%"
					+ filterString + "%' OR _phone_number like '" + filterString
					+ "%' OR case when _alias is not null and length(trim(_alias))>0 then _alias like '%" + filterString
					+ "%' else _name like '%" + filterString + "%' end)";
		}
		// excludedIds is inserted as written, as a comma-separated list such as "3,7", giving "not
		// in (3,7)".
		if (!TextUtils.isEmpty(excludedIds)) {
			where += " AND _friend_id not in (" + excludedIds + ")";
		}

		where += " ORDER BY _pinyin ";
		Cursor query = DatabaseHelper.getInstance().query(where);
		return query;
	}

	public Cursor queryCloseFriends(Context context, String filterString) {
		// Uses the close states instead of the regular ones and has no _flag condition. The extra
		// _name column holds the alias when it is non-blank and the name otherwise.
		String where = "SELECT * , case when (_alias is not null  and length(trim(_alias))>0) then _alias  else _name  end _name FROM _friends WHERE _close_user_state='2' AND _close_friend_state='2'";
		if (!StringUtils.isBlank(filterString)) {
			filterString = filterString.replace("'", "''");
			where = "SELECT * , case when (_alias is not null  and length(trim(_alias))>0) then _alias  else _name  end _name FROM _friends WHERE _close_user_state='2' AND _close_friend_state='2' AND (_pinyin like '%"
					+ filterString + "%' OR _phone_number like '" + filterString
					+ "%' OR case when _alias is not null and length(trim(_alias))>0 then _alias like '%" + filterString
					+ "%' else _name like '%" + filterString + "%' end)";
		}
		where += " ORDER BY _pinyin ";
		Cursor query = DatabaseHelper.getInstance().query(where);
		return query;
	}

	public Cursor queryOnlineFriends(Context context, String filterString) {
		String where = "SELECT * FROM _friends WHERE 1=1 AND _user_state='2' AND _friend_state='2' AND _flag is null";
		if (!StringUtils.isBlank(filterString)) {
			filterString = filterString.replace("'", "''");
			where = "SELECT * FROM _friends WHERE 1=1 AND _user_state='2' AND _friend_state='2' AND _flag is null AND (_pinyin like '%"
					+ filterString + "%' OR _phone_number like '" + filterString
					+ "%' OR case when _alias is not null and length(trim(_alias))>0 then _alias like '%" + filterString
					+ "%' else _name like '%" + filterString + "%' end)";
		}
		// 找到在线用户,然后筛选
		Iterator iterator = PushToTalkPresence.getInstance().getOnlineUserId().iterator();
		// "-1" keeps the id list non-empty when nobody is online
		String ids = "-1";
		while (iterator.hasNext()) {
			ids += "," + (String) iterator.next();
		}
		where += " AND _friend_id in (" + ids + ")";
		where += " ORDER BY _pinyin ";
		Cursor query = DatabaseHelper.getInstance().query(where);
		AppLogger.debug("robin", new Object[] { "online friends cursor result count is ", query.getCount() });
		return query;
	}

	/**
	 * The id is passed as a bound argument, unlike the concatenated filters of the list queries.
	 */
	public Cursor queryFriendById(String friendId) {

		String where = "SELECT * FROM _friends WHERE _friend_id=?";

		Cursor query = DatabaseHelper.getInstance().rawQuery2(where, new String[] { String.valueOf(friendId) });
		return query;
	}

	public Cursor queryPendingFriends(Context context, String filterString) {
		// Pending means user state '0' with friend state '2'. Unlike the other list queries, there
		// is no ORDER BY.
		String where = "SELECT * FROM _friends WHERE _user_state='0' AND _friend_state='2'";
		if (!StringUtils.isBlank(filterString)) {
			filterString = filterString.replace("'", "''");
			where = "SELECT * FROM _friends WHERE _user_state='0' AND _friend_state='2' AND (_pinyin like '%"
					+ filterString + "%' OR _phone_number like '" + filterString
					+ "%' OR case when _alias is not null and length(trim(_alias))>0 then _alias like '%" + filterString
					+ "%' else _name like '%" + filterString + "%' end)";
		}
		Cursor query = DatabaseHelper.getInstance().query(where);
		return query;
	}

	/**
	 * The states are read as ints. Friend state 2 with user state 2 gives FRIENDS, friend state 2
	 * with any other user state gives STRANGER, and any other state or a missing row gives NO.
	 */
	public FriendRelation getRelation(String friend) {
		FriendRelation relation = FriendRelation.NO;
		Cursor cursor = queryFriendById(friend);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int friendState = cursor.getInt(cursor.getColumnIndex("_friend_state"));
				int userState = cursor.getInt(cursor.getColumnIndex("_user_state"));
				if (friendState == 2) {
					if (userState == 2) {
						relation = FriendRelation.FRIENDS;
					} else {
						relation = FriendRelation.STRANGER;
					}
				}
			}
			cursor.close();
		}
		return relation;
	}
	
	public enum FriendRelation {
		NO, STRANGER, FRIENDS;
	}

	/**
	 * Returns null when no row exists. _phone_number is read back into mobile, and the time and
	 * profile columns are not restored.
	 */
	public FriendEntry getFriendCacheBean(String friendId){
		FriendEntry fce = null;
		Cursor cursor = queryFriendById(friendId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				Friend friend = new Friend();
				friend.setId(cursor.getString(cursor.getColumnIndex("_record_id")));
				friend.friend = cursor.getString(cursor.getColumnIndex("_friend_id"));
				friend.fstate = cursor.getString(cursor.getColumnIndex("_friend_state"));
				friend.ustate = cursor.getString(cursor.getColumnIndex("_user_state"));
				friend.name = cursor.getString(cursor.getColumnIndex("_name"));
				friend.avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
				friend.mobile = cursor.getString(cursor.getColumnIndex("_phone_number"));
				friend.flag = cursor.getString(cursor.getColumnIndex("_flag"));
				friend.usmsstate = cursor.getString(cursor.getColumnIndex("_close_user_state"));
				friend.fsmsstate = cursor.getString(cursor.getColumnIndex("_close_friend_state"));
				friend.alias = cursor.getString(cursor.getColumnIndex("_alias"));
				fce = new FriendEntry(friend);
			}
			cursor.close();
		}
		return fce;
	}
	
	/**
	 * True only for the string "1"; null and any other value give false.
	 */
	public boolean isStateOk(String state){
		return String.valueOf(1).equals(state);
	}
	
	/**
	 * Writes the alias and pinyin held in the cache to every row for that friend id, then sends
	 * change notifications; a notification failure is only printed.
	 */
	public void updateAliasAndPinyin(FriendCache2 cache,SQLiteDatabase db){
		db.execSQL("UPDATE _friends SET _alias=? , _pinyin=? WHERE _friend_id=?",
				new Object[] { cache.alias, cache.pinyin, cache.getFriendId() });
		try {
			notifyFriendChanged(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
