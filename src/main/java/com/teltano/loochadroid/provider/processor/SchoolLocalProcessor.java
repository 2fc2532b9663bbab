/*
 * Keeps a local dictionary of school names in its own SQLite file, seeded by copying a bundled
 * asset database, and lets callers search it by name. startSync submits a SchoolSyncLoader to
 * LoochaExecutor. The loader fetches school changes from the campus API from the saved cursor,
 * deletes disabled schools, replaces the rest, and notifies observers of
 * CampusUris.SCHOOL_LOCAL_QUERY. The singleton owns the database helper and the pending sync
 * future, and releaseInstance closes and cancels both.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.Schools;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.CloudSyncLoader;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

public class SchoolLocalProcessor {
	/**
	 * Constructing the helper opens or copies the database file at once, on the thread that first
	 * calls getInstance.
	 */
	private SchoolDicDataBaseHelper dbHelper = new SchoolDicDataBaseHelper(BaseApplication.getInstance());
	private static SchoolLocalProcessor instance;
	private Future<?> pendingTask;

	public static SchoolLocalProcessor getInstance() {
		if (null == instance) {
			synchronized ("_school_dic") {
				if (null == instance) {
					instance = new SchoolLocalProcessor();
				}
			}
		}
		return instance;
	}

	/**
	 * After release, the next getInstance call builds a new instance with a new helper.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}

	private SchoolLocalProcessor() {
	}

	/**
	 * Extends the raw CloudSyncLoader type, so the entity lists arrive untyped and are cast to
	 * School when written.
	 */
	private class SchoolSyncLoader extends CloudSyncLoader {

		@Override
		public QueryCollection queryFromCloud(String afterCursor, String beforeCursor, int limit) throws Exception {
			return fetchSchools(afterCursor, beforeCursor, limit);
		}

		@Override
		public String getCacheKey() {
			return "SchoolLocalProcessor";
		}

		@Override
		protected String defaultCursor() {
			// The starting cursor when none is saved, picked by the is_debug resource.
			if (BaseApplication.getInstance().getResources().getBoolean(R.bool.is_debug)) {
				return "1381304082000";
			}
			return "1383637948000";
		}

		public Schools fetchSchools(String afterCursor, String beforeCursor, int limit) throws Exception {

			Schools result = null;

			// A blank after-cursor returns null, which doWork treats as the end. After a page
			// without getAll "true", doWork clears currentCursor, so the next fetch yields null.
			if (!StringUtils.allBlank(afterCursor)) {
				final ApiEndpoint PATH = CampusApiPaths.schoolTime;
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("user_id", "0");
				// Sends only the after-cursor, with no before-cursor and a limit of -1, so the
				// limit passed in is ignored.
				ServerResponseArea responseArea = SchoolProcessor.getInstance().queryPage(params, PATH, afterCursor, null, -1, ServerResponseArea.class);
				if (responseArea != null) {
					result = responseArea.schools;
				}
			}
			return result;
		}

		@Override
		public void writeToDatabase(SQLiteDatabase db, List entityList) throws Exception {
			// The db argument is not used. Rows go to the dictionary database instead, outside the
			// caller's transaction.
			if (entityList == null || entityList.isEmpty()) return;
			int size = entityList.size();
			SQLiteDatabase schoolDB = SchoolLocalProcessor.this.dbHelper.getDatabase();
			for (int j = 0; j < size; j++) {
				School school = (School) entityList.get(j);
				// Disabled is compared as the string "true"; disabled schools are removed by id.
				if (String.valueOf(true).equals(school.getDisabled())) {
					if(!StringUtils.allBlank(school.getId())) {
						AppLogger.debug("SchoolLocalProcessor", "delete: ", school.getId());
						schoolDB.delete(SchoolDicDataBaseHelper.TABLE_SCHOOL_DIC
								, SchoolDicDataBaseHelper.KEY_ID + " = ? "
								, new String[]{school.getId()});
					}
				} else {
					// Entries with a blank id or blank name are skipped.
					if (!StringUtils.allBlank(school.getId())) {
						if (!StringUtils.allBlank(school.name)) {
							ContentValues values = new ContentValues();
							values.put(SchoolDicDataBaseHelper.KEY_ID, school.getId());
							values.put(SchoolDicDataBaseHelper.KEY_NAME, school.name);
							AppLogger.debug("SchoolLocalProcessor", "replace: ", school.getId(), " name:", school.name);
							// replace is SQLite INSERT OR REPLACE.
							schoolDB.replace(SchoolDicDataBaseHelper.TABLE_SCHOOL_DIC, null, values);
						}
					}
				}
			}
		}

		@Override
		public void notifyChanged() throws Exception {
			BaseApplication.getInstance().getContentResolver().notifyChange(CampusUris.SCHOOL_LOCAL_QUERY, null);
		}

		@Override
		public boolean doWork() {
			// Discards the base continue flag and always returns false.
			super.doWork();
			return false;
		}
	}

	public int startSync() {
		// Submits a new loader only when no sync is pending or the last one is done. Each new
		// loader starts with initialSync set, so it restores the saved cursor.
		if (null == pendingTask || pendingTask.isDone()) {
			pendingTask = LoochaExecutor.getInstance().submit(new SchoolSyncLoader());
		}
		return 0;
	}

	public Cursor search(String keyword) {
		Cursor cursor;

		// A blank keyword returns every row. The caller owns the returned cursor and must close
		// it.
		if (StringUtils.isBlank(keyword)) {
			cursor = dbHelper.getDatabase().rawQuery("SELECT * FROM " + SchoolDicDataBaseHelper.TABLE_SCHOOL_DIC, null);
		} else {

			// Puts a wildcard before the keyword and after each character: "abc" becomes
			// "%a%b%c%", which matches names containing a, b and c in that order.
			String queryPattern = "%" + keyword.replaceAll("(.)", "$1%");

			String sql = "SELECT * FROM " + SchoolDicDataBaseHelper.TABLE_SCHOOL_DIC + " WHERE " + SchoolDicDataBaseHelper.KEY_NAME + " like ?";

			cursor = dbHelper.getDatabase().rawQuery(sql, new String[]{queryPattern});

		}
		return cursor;
	}

	private void release() {

		// Nulls the helper after closing it, so this instance's search and sync must not run after
		// release.
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		if (pendingTask != null) {
			// Cancels with interruption if the sync is still running.
			pendingTask.cancel(true);
		}
	}

	/**
	 * Database Helper
	 */

	private static class SchoolDicDataBaseHelper extends SQLiteOpenHelper {

		private Context context;
		private SQLiteDatabase database;

		private String databasePath;
		private static final String KEY_ID = "_id";
		private static final String KEY_NAME = "_name";
		protected static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "db_school_dic.db";
		private static final String TABLE_SCHOOL_DIC = "_school_dic";

		public SchoolDicDataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;

			// getDir returns an app-private directory and creates it if needed; the dictionary
			// file is opened by its path under it.
			File f = context.getDir("databases", Context.MODE_PRIVATE);
			this.databasePath = f.getAbsolutePath() + "/";
			openOrCopy();
		}

		public SQLiteDatabase getDatabase() {
			// Retries opening or copying when an earlier attempt left no open database.
			if (database == null) {
				openOrCopy();
			}
			return database;
		}

		private void openOrCopy() {
			if (this.databaseExists()) {
				openDatabase();
			} else {
				AppLogger.debug("SchoolDicDataBaseHelper", "Database doesn't exist");
				// If the copy fails, database stays null.
				if (ensureDatabase()) {
					this.openDatabase();
				}
			}
		}

		public boolean ensureDatabase() {

			boolean dbExist = databaseExists();
			if (dbExist) {
				AppLogger.debug("SchoolDicDataBaseHelper", "Database exist.");
			} else {
				// Opens the helper's own managed database before copying, which runs the empty
				// onCreate.
				this.getReadableDatabase();
				try {
					this.copyFromAssets();
				} catch (Exception e) {
					e.printStackTrace();
					AppLogger.error("SchoolDicDataBaseHelper", "Error copying school dic database");
					return false;
				}
			}
			return true;
		}

		private boolean databaseExists() {
			boolean exists = false;
			try {
				String myPath = databasePath + DATABASE_NAME;
				File file = new File(myPath);
				// Existence is decided only by whether the file is present.
				exists = file.exists();
			} catch (SQLiteException e) {
				AppLogger.debug("SchoolDicDataBaseHelper", "Database doesn't exist");
			}
			return exists;
		}

		private void copyFromAssets() throws Exception {
			InputStream input = context.getAssets().open(DATABASE_NAME);
			String outFileName = databasePath + DATABASE_NAME;
			OutputStream output = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			// Copies the asset in 1024-byte blocks until read returns no more data.
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
			output.close();
			input.close();
		}

		public void openDatabase() throws SQLException {
			String path = databasePath + DATABASE_NAME;
			// Opened directly by path in read-write mode, so the helper's version checks, onCreate
			// and onUpgrade do not apply to this file.
			database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		}

		@Override
		public synchronized void close() {
			// Closes the directly opened database first, then the helper's own.
			if (database != null)
				database.close();
			super.close();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}


}
