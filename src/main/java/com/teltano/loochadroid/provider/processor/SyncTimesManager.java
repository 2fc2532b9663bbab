/*
 * Stores per-name paging cursors, an "after" and a "before" string, in the _sync_times table, one
 * row per name. getAfter, getBefore and getAfterAndBefore read through DatabaseHelper, while
 * parseKey reads the same table through DatabaseHelper2. Writes use the caller's SQLiteDatabase
 * and go through writeBatch, which updates an existing row or inserts a new one. An update skips
 * blank fields so a partial write keeps the stored value, but a write with both fields blank
 * clears _before. One shared instance holds the user id from the latest getInstance or forUser
 * call.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SyncTimesManager implements StorageTarget {

	/**
	 * Overwritten on every getInstance or forUser call.
	 */
	private String userId;

	private static SyncTimesManager instance = null;

	public synchronized static SyncTimesManager getInstance() {

		String userId = LoochaSettings.getLoginUserId();

		return forUser(userId);
	}

	/**
	 * One instance is shared across users; each call only replaces its userId.
	 */
	public synchronized static SyncTimesManager forUser(String userId) {

		if (instance == null) {
			instance = new SyncTimesManager();
		}
		instance.userId = userId;
		return instance;
	}

	public synchronized Cursor querySyncTimes(String name) {

		// sqlEscapeString quotes and escapes the name, and String.valueOf turns a null name into
		// the text "null".
		String query = "SELECT * FROM _sync_times WHERE _name=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));


		return DatabaseHelper.getInstance().query(query);
	}

	public synchronized Cursor queryCachedSyncTimes(String name) {
		String query = "SELECT * FROM _sync_times WHERE _name=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));


		return DatabaseHelper2.getInstance().queryRaw(query);
	}

	/**
	 * Returns null only when the query gives no cursor. Otherwise it returns a two-element array
	 * whose entries stay null when no row exists.
	 */
	public String[] getAfterAndBefore(String name) {
		String[] strings = null;

		Cursor cursor = querySyncTimes(name);

		if (cursor != null) {
			strings = new String[2];
			if (cursor.moveToFirst()) {
				strings[0] = cursor.getString(cursor.getColumnIndex("_after"));
				strings[1] = cursor.getString(cursor.getColumnIndex("_before"));
			}
			cursor.close();
		}

		return strings;
	}

	public String getAfter(String name) {
		String after = null;

		Cursor cursor = querySyncTimes(name);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				after = cursor.getString(cursor.getColumnIndex("_after"));
			}
			cursor.close();
		}

		return after;
	}

	public static class SyncFlag {
		public boolean found = false;
	}

	public String getBefore(String name) {
		return getBeforeFlagged(name, null);
	}

	/**
	 * The flag lets a caller tell "no row" apart from "row whose _before is null"; both return
	 * null.
	 */
	public String getBeforeFlagged(String name, SyncFlag flag) {
		String before = null;

		Cursor cursor = querySyncTimes(name);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				before = cursor.getString(cursor.getColumnIndex("_before"));

				if (flag != null) {
					flag.found = true;
				}
			}
			cursor.close();
		}

		return before;
	}

	/**
	 * On an existing row the null before is skipped, so the stored _before stays; on a new row it
	 * is stored as null.
	 */
	public void saveSyncAfter(SQLiteDatabase db, String name, String syncAfter) {

		writeBatch(db, name, syncAfter, null);
	}

	public void saveSyncBefore(SQLiteDatabase db, String name, String syncBefore) {

		writeBatch(db, name, null, syncBefore);
	}

	@Override
	public void writeBatch(SQLiteDatabase db, String name, String syncAfter, String syncBefore) {
		/** no null check occurs */
		if(existsSyncTimes(db, name)){
			updateSyncTimes(db, name, syncAfter, syncBefore);
		}else{
			insertSyncTimes(db, name, syncAfter, syncBefore);
		}
	}

	@Override
	public StorageType getStorageType() {
		return StorageType.DB;
	}

	/**
	 * An empty _before, as written by updateSyncTimes, is turned into null here, so callers see
	 * null for both "never set" and "cleared".
	 */
	@Override
	public Pair<String, String> parseKey(String name) {
		String after = null, before = null;

		Cursor cursor = queryCachedSyncTimes(name);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				after = cursor.getString(cursor.getColumnIndex("_after"));
				before = cursor.getString(cursor.getColumnIndex("_before"));

				if (TextUtils.isEmpty(before)) {
					before = null;
				}
			}
			cursor.close();
		}

		return new Pair<String, String>(after, before);
	}
	/**
	 * Stores all three values as given, nulls included.
	 */
	private void insertSyncTimes(SQLiteDatabase db,String name, String syncAfter, String syncBefore) {
		String insert = "INSERT INTO _sync_times (_name,_after,_before) values (?,?,?)";
		String[] values = new String[3];
		values[0] = name;
		values[1] = syncAfter;
		values[2] = syncBefore;
		db.execSQL(insert, values);
	}
	public void deleteSyncTimes(SQLiteDatabase db,String name) {
		String insert = "DELETE FROM _sync_times WHERE _name = ?";
		String[] values = new String[1];
		values[0] = name;
		db.execSQL(insert, values);
	}
	private void updateSyncTimes(SQLiteDatabase db, String name,String syncAfter, String syncBefore){
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		sb.append("UPDATE _sync_times SET ");
		// Setting _name to its own value keeps the SET clause valid even before the optional
		// columns are added.
		sb.append("_name=?");
		args.add(String.valueOf(name));
		// Both blank: _after is kept and _before is set to "". For example, writeBatch(db, "k",
		// null, null) on a row ("5", "9") leaves ("5", ""). With only after blank, ("", "12")
		// gives ("5", "12").
		if(StringUtils.isBlank(syncAfter)&& StringUtils.isBlank(syncBefore)){
			sb.append(",_before=?");
			args.add("");
		}else{
			if(!StringUtils.isBlank(syncAfter)){
				sb.append(",_after=?");
				args.add(syncAfter);
			}

			if(!StringUtils.isBlank(syncBefore)){
				sb.append(",_before=?");
				args.add(syncBefore);
			}
		}

		sb.append(" WHERE _name=?");
		args.add(String.valueOf(name));
		db.execSQL(sb.toString(), args.toArray());
	}
	/**
	 * Uses the caller's db, so a row written earlier in the same transaction is seen.
	 */
	public boolean existsSyncTimes(SQLiteDatabase db,String name) {
		String sql = "SELECT _id FROM _sync_times WHERE 1=1 AND _name = ?";
		boolean exist = false;
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(name)});
		if (cursor != null) {
			if(cursor.getCount() > 0){
				exist = true;
			}
			cursor.close();
		}
		return exist;
	}
}
