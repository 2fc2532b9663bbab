/*
 * Serves read-only queries over per-user SQLite data. onCreate records the authority and registers
 * the path patterns. query maps each matched code either to a table or subquery, read from the
 * database picked by user id, or to LocalDatabaseProcessor, which builds the cursor itself. Every
 * returned cursor is tied to the request URI for change notifications, while insert, update and
 * delete change nothing and return null or zero.
 */
package com.teltano.loochadroid.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.provider.processor.LocalDatabaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.utils.AppLogger;

public class LoochaProvider extends ContentProvider {
	/**
	 * Static, so every instance of the provider shares the authority last set in onCreate.
	 */
	protected static String authority = null;
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	@Override
	public boolean onCreate() {
		// Must come before addUris, which registers every pattern under this value.
		LoochaProvider.authority = BroadcastActions.getPackageName(getContext());
		addUris();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;

		int token = uriMatcher.match(uri);
		// The login user's id picks the per-user database by default; codes 3007, 3008 and 3018
		// swap in the visitor anonymous id, so the same table name can be read from a different
		// database.
		String userId = LoochaSettings.getLoginUserId();
		String tableName = null;
		switch (token) {
		case 3001:
			tableName = "_friends";
			break;
		case 3002:
			tableName = "_universe_data";
			break;
		case 3003:
			tableName = "_personal_messages";
			break;
		case 3005:
			// Codes 3005 and 3006 leave tableName null and skip the table query below, but the
			// processor's cursor still gets the notification URI.
			ret = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).queryById(sortOrder);
			break;
		case 3006:
			ret = ProcessorRegistry.getProcessor(LocalDatabaseProcessor.class).queryRows(selection, selectionArgs,sortOrder);
			break;
		case 3007:
			userId = LoochaSettings.getVisitorAnonymousId();
			// Builds a derived table in which conversations outside categories 6, 7 and 10 pass
			// through with _all_unread 0, while each of those three categories is collapsed to its
			// newest row by _time, carrying that category's summed _unread. For example, two
			// category 6 rows with _unread 2 and 3 yield only the newer row, with _all_unread 5.
			// UNION also drops rows that are identical in every column.
			tableName = "( SELECT *, 0 AS _all_unread FROM _conversations WHERE _category NOT IN (6, 7, 10)  "
					+ " UNION "
					+ " SELECT c6.*, (SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 6) AS _all_unread "
					+ "        FROM (SELECT * FROM _conversations WHERE _category=6 ORDER BY _time DESC LIMIT 1) AS c6 "
					+ " UNION "
					+ " SELECT c7.*, (SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 7) AS _all_unread "
					+ "        FROM (SELECT * FROM _conversations WHERE _category=7 ORDER BY _time DESC LIMIT 1) AS c7 "
					+ " UNION "
					+ " SELECT c10.*, (SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 10) AS _all_unread "
					+ "        FROM (SELECT * FROM _conversations WHERE _category=10 ORDER BY _time DESC LIMIT 1) AS c10 )";
			break;
		case 3008:
			userId = LoochaSettings.getVisitorAnonymousId();
			tableName = "_conversations";
			break;
		case 3018:
			userId = LoochaSettings.getVisitorAnonymousId();
			tableName = "_gp_chat";
			break;
		// Same table as 3018, but read from the login user's database rather than the visitor
		// anonymous one.
		case 3019:
			tableName = "_gp_chat";
			break;
		default:
			// Unmatched URIs return null, since neither tableName nor ret is set.
			AppLogger.warn("LoochaProvider", "uri has no matched token");
			break;
		}
		if (tableName != null) {
			// SQLiteDatabase.query places tableName after FROM, which is why the parenthesised
			// subquery of 3007 works as a table.
			SQLiteDatabase db = DatabaseHelper2.getDatabase(userId)
					.getReadableDatabase();
			if (db != null)
				ret = db.query(tableName, projection, selection, selectionArgs,
						null, null, sortOrder);
		}

		if (ret != null) {
			// Lets a notifyChange on this same URI reach observers of the returned cursor.
			ret.setNotificationUri(this.getContext().getContentResolver(), uri);
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	protected void addUris() {
		// Codes must match the cases in query; conversations/q (3005) and category/conversations/q
		// (3006) go to LocalDatabaseProcessor's queryById and queryRows, not to a table.
		uriMatcher.addURI(authority, "friends/q",
				3001);
		uriMatcher.addURI(authority, "universedata/q",
				3002);
		uriMatcher.addURI(authority, "personal/message/q",
				3003);
		uriMatcher.addURI(authority, "conversations/q",
				3005);
		uriMatcher.addURI(authority, "conversations/visitoranony/q",
				3007);
		uriMatcher.addURI(authority, "category/conversations/q",
				3006);
		uriMatcher.addURI(authority, "category/conversations/visitoranony/q",
				3008);
		uriMatcher.addURI(authority, "gpchat/q",
				3018);
		uriMatcher.addURI(authority, "gpchat/login/q",
				3019);
	}
}
