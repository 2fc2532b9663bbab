/*
 * Manages the app's local SQLite store through one shared helper: a synchronized singleton built
 * through AppUtil for the logged-in user, whose schema comes from createTables followed by
 * upgradeFromVersion2. Callers get a database handle from getWritableDatabase or
 * getReadableDatabase. If opening fails, both delete the database file, tell DataProcessor2 that a
 * reset happened and retry once. Transactions use beginTransaction, setTransactionSuccessful and
 * endTransaction, which pass the same SQLiteDatabase handle from call to call. reset either
 * empties table rows in place or deletes the whole file and replaces the singleton through
 * releaseInstance.
 */
package com.teltano.loochadroid.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.provider.processor.DataProcessor2;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Subclasses can use the protected constructor to choose another file name or version. The schema
 * and recovery logic here then apply to that file only if databaseFileName is overridden to match.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	/**
	 * Shared helper handed out by getInstance. It is read and written only under the class lock,
	 * in getInstance and releaseInstance.
	 */
	private static DatabaseManager instance = null;
	/**
	 * Resolved once, when the class loads, so BaseApplication must already have an instance by
	 * then. Context.getDir creates the private directory if it is absent. onCreate empties it
	 * through deleteDatabaseDirectory.
	 */
	private static String databaseDir = BaseApplication.getInstance().getDir("bdb", Context.MODE_PRIVATE).getAbsolutePath();
    /**
     * 获取数据库实例，通过单例模式
     */
    public static synchronized DatabaseManager getInstance() {
        // Created lazily with the login user id read at that moment. A later change of user does
        // not affect an existing helper until releaseInstance builds a new one.
        if (instance == null) {
            instance = AppUtil.getInstance().createDatabaseManager(BaseApplication.getInstance(), LoochaSettings.getLoginUserId());
        }
        return instance;
    }

	/**
	 * Closes the current helper, printing and otherwise ignoring any close failure, then drops it.
	 * References obtained earlier still point at the old, closed object.
	 */
	public static synchronized void releaseInstance() {
		AppLogger.debug("releaseInstance", "releaseInstance databases");
		if (instance != null) {
			try {
				instance.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
		// Runs even when no instance existed, so after a normal return the singleton is set again.
		getInstance();
	}

    protected DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}


	public DatabaseManager(Context context) {
        // Fixed file name and schema version 22. SQLiteOpenHelper compares this version with the
        // one stored in the file to decide between onCreate and onUpgrade.
        this(context, "db_loocha.db", null,22);
	}

	/**
	 * Starts a transaction on the writable database and returns that same handle. The caller must
	 * pass it to setTransactionSuccessful and then endTransaction. Without the successful mark,
	 * endTransaction rolls the work back.
	 */
	public SQLiteDatabase beginTransaction() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		return db;
	}

	/**
	 * A null handle is ignored, so a finally block may call this even when beginTransaction threw
	 * and left the caller's variable null.
	 */
	public void setTransactionSuccessful(SQLiteDatabase db) {
        if (db != null)
		    db.setTransactionSuccessful();
	}

	/**
	 * Commits if this handle was marked successful since beginTransaction, otherwise rolls back.
	 * Null is ignored here too.
	 */
	public void endTransaction(SQLiteDatabase db) {
        if (db != null)
		    db.endTransaction();
	}
	
	/**
	 * Passes no bind arguments, so sql must not contain ? placeholders.
	 */
	public Cursor query(String sql){
		return query(sql,null);
	}
	
	/**
	 * Runs raw SQL on the readable database and returns the cursor, which the caller must close.
	 * Any failure, including a failed open, is logged with the SQL and arguments, and null is
	 * returned, so callers must check for null.
	 */
	public Cursor query(String sql,String[] args){
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			// Logging has its own try, so nothing thrown while building the log line can escape
			// query.
			try {
				if (args != null) {
					AppLogger.error("db", "query_excetion:" + sql + "," + Arrays.asList(args).toString() + " " + e.getMessage());
				} else {
					AppLogger.error("db", "query_excetion:" + sql + ", " + e.getMessage());
				}
			}  catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return cursor;
	}
	
	/**
	 * This runs the task off the calling thread through TaskExecutor. No transaction or open
	 * database is passed along with it.
	 */
	public void runAsync(Runnable task) {
		TaskExecutor.getInstance().execute(task);
	}

	/**
	 * SQLiteOpenHelper calls this when the file has no schema yet, including after the recovery
	 * paths below delete the file. createTables must run before upgradeFromVersion2, because that
	 * method alters _sync_times, _space_messages and _space_comments, which createTables creates.
	 * A new database therefore also gets the version-2 tables and columns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Clears the bdb directory through FileUtils before any table is built.
		deleteDatabaseDirectory();
		createTables(db);
		upgradeFromVersion2(db);
	}

	/**
	 * Deletes every row of _waterfall and each _sync_times row whose _name starts with homepage.
	 * LIKE is case-insensitive for ASCII, so both homepage_hot and HomePage1 match. It then adds
	 * two tables with their indexes. Both cleared tables must already exist, and the new tables
	 * and indexes must not, since none of the statements use IF EXISTS or IF NOT EXISTS; a second
	 * run throws.
	 */
	protected void createMessageTables(SQLiteDatabase db){
		db.execSQL("delete from _waterfall;");
		db.execSQL("delete from _sync_times where _name like 'homepage%';");
		db.execSQL("CREATE TABLE _unsend_messages (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_data TEXT," +
                "_type INTEGER," +
                "_reciver_id TEXT," +
                "_text TEXT" +
                ");");
		// Speeds lookups of queued messages by _reciver_id. The index is not unique.
		db.execSQL("CREATE INDEX _unsend_messages_index ON _unsend_messages " +
                "(_reciver_id);");
		db.execSQL("CREATE TABLE _user_verifyed (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_user_id TEXT" +
                ");");
		// A second row with the same _user_id fails to insert. SQLite still allows several rows
		// whose _user_id is NULL.
		db.execSQL("CREATE UNIQUE INDEX _user_verify_unqiue ON _user_verifyed( _user_id);");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an old version of 2 triggers a migration, and cases do not fall through. For
        // example, upgrading from 2 to 22 runs upgradeFromVersion2, while upgrading from 21 to 22
        // changes no schema. In both cases SQLiteOpenHelper still records the new version once
        // this returns.
        switch (oldVersion){
            case 2:upgradeFromVersion2(db);
                break;
        }

	}
	/**
	 * 从版本2升级数据库
	 * @param db
	 */
	protected void upgradeFromVersion2(SQLiteDatabase db) {
		// Also run by onCreate on a new database. Apart from _groups, none of the CREATE TABLE or
		// ALTER TABLE statements here is guarded, so running this on a database that already has
		// these tables or columns throws at that statement. SQLiteOpenHelper runs onCreate and
		// onUpgrade inside a transaction, so the partial change is rolled back.
		AppLogger.debug("db", "update from version 2");
		// Dropping first lets the new _groups layout replace any earlier table, but every existing
		// group row is discarded.
		db.execSQL("DROP TABLE IF EXISTS _groups");
		db.execSQL("CREATE TABLE _groups (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"_group_id TEXT," +
				"_name TEXT," +
				"_logo TEXT," +
				"_description TEXT," +
				"_attribute TEXT," +
				"_owner_id TEXT," +
				"_enterprise_id TEXT," +
				"_create_time INTEGER," +
				"_update_time INTEGER," +
				"_tags TEXT," +
				"_def_privilege TEXT," +
				"_type INTEGER NOT NULL DEFAULT 0" +
				");");

		db.execSQL("CREATE TABLE _province (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"_server_id TEXT," +
				"_name TEXT" +
				");");
		db.execSQL("CREATE TABLE _school (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"_server_id TEXT," +
				"_name TEXT," +
				"_group_id TEXT," +
				"_owner_id TEXT," +
				"_enterprise_id TEXT," +
				"_province_id TEXT," +
				"_type INTEGER NOT NULL DEFAULT 0" +
				");");
		db.execSQL("CREATE TABLE _faculty (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"_server_id TEXT," +
				"_name TEXT," +
				"_group_id TEXT," +
				"_school_id TEXT" +
				");");
		db.execSQL("CREATE TABLE _student (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"_server_id TEXT," +
				"_user_id TEXT," +
				"_name TEXT," +
				"_avatar TEXT," +
				"_group_id TEXT," +
				"_data TEXT," +
				"_pdata TEXT," +
				"_fdata TEXT," +
				"_create_time INTEGER," +
				"_update_time INTEGER," +
				"_fetch_time INTEGER," +
				"_data_type TEXT," +
				"_privilege TEXT," +
				"_gender TEXT," +
				"_birthday TEXT," +
				"_college_address TEXT," +
				"_college_address_province_id TEXT," +
				"_mobile TEXT," +
				"_school_group_id TEXT," +
				"_college TEXT," +
				"college_server_id TEXT," +
				"_college_faculty TEXT," +
				"_college_faculty_server_id TEXT," +
				"_college_faculty_class TEXT," +
				"_college_year INTEGER," +
				"_technical_school TEXT," +
				"_technical_school_year INTEGER," +
				"_high_school TEXT," +
				"_high_school_year INTEGER," +
				"_junior_high_school TEXT," +
				"_junior_high_school_year INTEGER," +
				"_primary_school TEXT, " +
				"_primary_school_year INTEGER, " +
				"_is_search_data INTEGER " +
				");");
		// Column for column, the same layout as _groups, so rows can be copied between the two
		// tables with no column mapping.
		db.execSQL("CREATE TABLE _groups_tmp (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"_group_id TEXT," +
				"_name TEXT," +
				"_logo TEXT," +
				"_description TEXT," +
				"_attribute TEXT," +
				"_owner_id TEXT," +
				"_enterprise_id TEXT," +
				"_create_time INTEGER," +
				"_update_time INTEGER," +
				"_tags TEXT," +
				"_def_privilege TEXT," +
				"_type INTEGER NOT NULL DEFAULT 0" +
			");");


		// Each ALTER requires its table to exist and to lack the added column. In onCreate these
		// tables come from createTables without these columns, so the adds succeed.
		db.execSQL("ALTER TABLE _sync_times ADD COLUMN _sync_time TEXT ");
		db.execSQL("ALTER TABLE _space_messages ADD COLUMN _college TEXT ");
		db.execSQL("ALTER TABLE _space_messages ADD COLUMN _college_faculty TEXT ");
		db.execSQL("ALTER TABLE _space_comments ADD COLUMN _college TEXT ");
		db.execSQL("ALTER TABLE _space_comments ADD COLUMN _college_faculty TEXT ");
		// LONG contains no INT, so SQLite gives _start_time and _end_time NUMERIC affinity. Whole
		// numbers are still stored as integers.
		db.execSQL("CREATE TABLE _activities (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"_activities_id TEXT," +
				"_school_group_id TEXT," +
				"_group_id TEXT," +
				"_name TEXT," +
				"_description TEXT," +
				"_type INTEGER," +
				"_address TEXT," +
				"_logo TEXT," +
				"_start_time LONG," +
				"_end_time LONG," +
				"_out_time INTEGER," +
				"_enterprise_id TEXT," +
				"_count TEXT," +
				"_organizer_id TEXT," +
				"_organizer_name TEXT," +
				"_organizer_avatar TEXT," +
				"_create_time INTEGER," +
				"_update_time INTEGER " +
				");");
		db.execSQL("CREATE TABLE _secret_crush (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"_user_id TEXT," +
				"_user_name TEXT," +
				"_avatar TEXT," +
				"_create_time TEXT," +
				"_update_time TEXT," +
				"_user_state TEXT," +
				"_count TEXT" +
				");");
		db.execSQL("CREATE TABLE _proposers (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"_user_id TEXT," +
				"_name TEXT," +
				"_avatar TEXT," +
				"_activity_id TEXT," +
				"_enterprise_id TEXT," +
				"_create_time INTEGER " +
				");");
	}
	
	/**
	 * Builds the base schema with unguarded CREATE statements, so it only works on a database that
	 * lacks these tables; in this class only onCreate calls it. Each table here, except
	 * _information_setting, uses an autoincrement integer _id next to server-side ids kept as
	 * TEXT.
	 */
	protected void createTables(SQLiteDatabase db) {
		// 用户表
		db.execSQL("CREATE TABLE _users (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"_user_id TEXT," +
				"_name TEXT," +
				"_password TEXT," +
				"_number TEXT," +
				"_avatar TEXT," +
				"_create_time TEXT," +
				"_update_time TEXT," +
				"_code TEXT," +
				"_country TEXT," +
				"_profile_id TEXT," +
				"_template_id TEXT" +
				");");

		// 好友表
		db.execSQL("CREATE TABLE _friends (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"_record_id TEXT," +
				"_friend_id TEXT," +
				"_user_id TEXT," +
				"_phone_number TEXT," +
				"_name TEXT," +
				"_pinyin TEXT," +
				"_avatar TEXT," +
				"_create_time TEXT," +
				"_update_time TEXT," +
				"_type INTEGER NOT NULL DEFAULT 0," +
                "_user_state INTEGER NOT NULL DEFAULT 1," +
                "_friend_state INTEGER NOT NULL DEFAULT 1," +
                "_profile_id TEXT" +
                ");");
		// None of the indexes built here is unique, so the schema never rejects duplicate server
		// ids; they only speed lookups and sorts on the named columns.
		db.execSQL("CREATE INDEX _friend_id_index ON _friends (_friend_id);");

		
		// 联系人表
		db.execSQL("CREATE TABLE _contacts (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_local_id TEXT," +
                "_contact_id TEXT," +
                "_owner_id TEXT," +
                "_user_id TEXT," +
                "_type TEXT," +
                "_template_id TEXT," +
                "_avatar TEXT," +
                "_vcard TEXT," +
                "_origin TEXT," +
                "_update TEXT," +
                "_template_uri TEXT," +
                "_template_thumb TEXT" +
                ");");
		// 用户配置表
				db.execSQL("CREATE TABLE _user_profiles (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"_profile_id TEXT," +
						"_user_id TEXT," +
						"_department_id TEXT," +
						"_enterprise_id TEXT," +
						"_group_id TEXT," +
						"_super_user_id TEXT," +
						"_name TEXT," +
						"_avatar TEXT," +
						"_create_time TEXT," +
						"_update_time TEXT," +
						"_privilge INTEGER," +
						"_order TEXT," +
						"_pinyin TEXT," +
						"_data TEXT," +
						"_data_type TEXT," +
						"_nick_name TEXT," +
						"_title TEXT," +
						"_status TEXT," +
						"_status_time TEXT," +
						"_email TEXT," +
						"_address TEXT," +
						"_postal TEXT," +
						"_special TEXT," +
						"_work_phone_number TEXT," +
						"_home_phone_number TEXT," +
						"_fax_phone_number TEXT" +
						");");
				db.execSQL("CREATE INDEX _profile_id_index ON _user_profiles (_profile_id);");
				db.execSQL("CREATE INDEX _enterprise_id_index ON _user_profiles (_enterprise_id);");
				db.execSQL("CREATE INDEX _user_id_index ON _user_profiles (_user_id);");
		
		
		// 通知
		db.execSQL("CREATE TABLE _notifications ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"_relating_id TEXT," +
				"_sponsor_id TEXT,"+
				"_sponsor_name TEXT," +
				"_sponsor_avatar TEXT," +
				"_display_text TEXT," +
				"_type  TEXT," +
				"_time  TEXT," +
				"_unread  TEXT," +
				"_result  TEXT," +
				"_enterprise_id TEXT," +
				"_extend TEXT" +
				");");

		// 会话
		db.execSQL("CREATE TABLE _conversations (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_other_id TEXT," +
                "_message_server_id TEXT," +
                "_display_name TEXT," +
                "_avatar TEXT," +
                "_number TEXT," +
                "_display_time TEXT," +
                "_direction TEXT," +
                "_display_text TEXT," +
                "_message_type INTEGER NOT NULL DEFAULT 0," +
                "_enterprise_id TEXT," +
                "_status INTEGER NOT NULL DEFAULT 0" +
                ");");
		// _display_time is a TEXT column, so ordering on this index is by string comparison, not
		// numeric order.
		db.execSQL("CREATE INDEX _conversation_display_time_index ON _conversations (_display_time);");
		db.execSQL("CREATE INDEX _conversation_other_id_index ON _conversations (_other_id);");
		db.execSQL("CREATE INDEX _conversation_enterprise_id_index ON _conversations (_enterprise_id);");

	// 个人内容
	db.execSQL("CREATE TABLE _personal_messages ("+
			"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"_server_id TEXT," +
			"_other_id TEXT,"+
			"_message_type TEXT," +
			"_direction TEXT," +
			"_display_time  TEXT," +
			"_unread_status  TEXT," +
			"_status  INTEGER NOT NULL DEFAULT 0," +
			"_text_message TEXT," +
			"_voice_url TEXT," +
			"_voice_duration TEXT," +
			"_music_count INTEGER NOT NULL DEFAULT 0," +
			"_music_name TEXT," +
			"_contact_count INTEGER NOT NULL DEFAULT 0," +
			"_photo_count INTEGER NOT NULL DEFAULT 0," +
			"_video_count INTEGER NOT NULL DEFAULT 0," +
			"_thumb_url_1 TEXT," +
			"_thumb_url_2 TEXT," +
			"_file_count INTEGER NOT NULL DEFAULT 0," +
			"_enterprise_id TEXT," +
			"_conversation_text TEXT," +
				"_conversation_type INTEGER NOT NULL DEFAULT 0," +
			"_extra_type INTEGER NOT NULL DEFAULT 0" +
			");");

		db.execSQL("CREATE INDEX _pm_display_time_index ON _personal_messages (_display_time);");
		db.execSQL("CREATE INDEX _pm_other_id_index ON _personal_messages (_other_id);");
		db.execSQL("CREATE INDEX _pm_message_id_index ON _personal_messages (_server_id);");
		db.execSQL("CREATE INDEX _pm_other_enterprise_id_index ON _personal_messages (_other_id,_enterprise_id);");
		db.execSQL("CREATE INDEX _pm_enterprise_id_index ON _personal_messages (_enterprise_id);");
		// A composite index serves filters on a leading prefix of its columns. For example,
		// _other_id plus _enterprise_id can use it, but a filter on _unread_status alone cannot.
		db.execSQL("CREATE INDEX _pm_unread_id_index ON _personal_messages (_other_id,_enterprise_id,_unread_status,_direction);");

		// 空间内容
		db.execSQL("CREATE TABLE _space_messages ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"_space_id TEXT," +
				"_owner_id TEXT,"+
				"_space_type INTEGER NOT NULL DEFAULT 0," +
				"_message_type INTEGER NOT NULL DEFAULT 0," +
				"_publisher_id TEXT," +
				"_publisher_name TEXT,"+
				"_publisher_avatar  TEXT," +
				"_comment_count INTEGER NOT NULL DEFAULT 0," +
				"_create_time  INTEGER," +
				"_update_time  INTEGER," +
				"_message_title TEXT," +
				"_text_message TEXT," +
				"_voice_url TEXT," +
				"_voice_duration INTEGER NOT NULL DEFAULT 0," +
				"_music_count INTEGER NOT NULL DEFAULT 0," +
				"_music_name TEXT," +
				"_contact_count INTEGER NOT NULL DEFAULT 0," +
				"_photo_count INTEGER NOT NULL DEFAULT 0," +
				"_video_count INTEGER NOT NULL DEFAULT 0," +
				"_thumb_url_1 TEXT," +
				"_thumb_url_2 TEXT," +
				"_thumb_url_3 TEXT," +
				"_file_count INTEGER NOT NULL DEFAULT 0," +
				"_enterprise_id TEXT," +
				"_status  INTEGER NOT NULL DEFAULT 0" +
				");");
		// Space posts are indexed by _update_time, stored as INTEGER, so range and order queries
		// on it compare numerically.
		db.execSQL("CREATE INDEX _space_time_index ON _space_messages (_update_time);");
		db.execSQL("CREATE INDEX _space_enterprise_id_index ON _space_messages (_enterprise_id);");

		db.execSQL("CREATE INDEX _message_type_id_index ON _space_messages (_message_type);");
		db.execSQL("CREATE INDEX _publisher_id_index ON _space_messages (_publisher_id);");

		// 空间评论
		db.execSQL("CREATE TABLE _space_comments ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"_comment_id TEXT," +
				"_space_id TEXT,"+
				"_publisher_id TEXT," +
				"_pubilsher_name TEXT," +
				"_publisher_avatar  TEXT," +
				"_create_time  INTEGER," +
				"_text_message TEXT," +
				"_voice_url TEXT," +
				"_voice_duration INTEGER NOT NULL DEFAULT 0," +
				"_music_count INTEGER NOT NULL DEFAULT 0," +
				"_music_name TEXT," +
				"_contact_count INTEGER NOT NULL DEFAULT 0," +
				"_photo_count INTEGER NOT NULL DEFAULT 0," +
				"_video_count INTEGER NOT NULL DEFAULT 0," +
				"_thumb_url_1 TEXT," +
				"_thumb_url_2 TEXT," +
				"_file_count INTEGER NOT NULL DEFAULT 0," +
				"_status  INTEGER NOT NULL DEFAULT 0" +
				");");

		// 多媒体内容
		db.execSQL("CREATE TABLE _space_mcontents ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"_parent_id TEXT," +
				"_item_id TEXT," +
				"_type INTEGER NOT NULL DEFAULT 0" +
				"," +
				"_file_type INTEGER NOT NULL DEFAULT 0,"+
				"_text_message TEXT," +
				"_object_json TEXT," +
				"_file_local_uri TEXT," +
				"_extend TEXT" +
				");");		
		
		// 同步文件
		db.execSQL("CREATE TABLE _sync_files (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_local_parent_id TEXT," +
                "_server_id TEXT," +
                "_server_parent_id TEXT," +
                "_owner_id TEXT," +
                "_file_name TEXT," +
                "_file_type INTEGER NOT NULL DEFAULT 0," +
                "_load_url TEXT," +
                "_thumb_url TEXT," +
                "_local_path TEXT," +
                "_meta_data TEXT," +
                "_create_time TEXT," +
                "_update_time TEXT," +
                "_local_date TEXT," +
                "_trans_state INTEGER NOT NULL DEFAULT 0," +
                "_audio_folder TEXT," +
				"_photo_folder TEXT," +
				"_video_folder TEXT," +
                "_create_folder TEXT," +
                "_locate INTEGER NOT NULL DEFAULT 0" +
                ");");
		
		// 群组成员
		db.execSQL("CREATE TABLE _group_members ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "_member_id TEXT," +
                "_member_name TEXT," +
                "_user_id TEXT,"+
                "_group_id TEXT,"+
                "_privilege TEXT,"+
                "_create_time INTEGER," +
                "_update_time INTEGER," +
                "_visibility INTEGER NOT NULL DEFAULT 0" +
                ");");

		// 校园
		db.execSQL("CREATE TABLE _enterprises ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "_enterprise_id TEXT,"+
                "_group_id TEXT," +
                "_name TEXT,"+
                "_description TEXT," +
                "_logo TEXT,"+
                "_type INTEGER NOT NULL DEFAULT 0,"+
                "_create_time INTEGER," +
                "_update_time INTEGER" +
                ");");
		// 部门
		db.execSQL("CREATE TABLE _departments ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "_department_id TEXT," +
                "_parent_id INTEGER,"+
                "_enterprise_id TEXT," +
                "_group_id TEXT," +
                "_name TEXT,"+
                "_pinyin TEXT," +
                "_description TEXT," +
                "_order TEXT," +
                "_leader_id TEXT," +
                "_create_time TEXT," +
                "_update_time TEXT" +
                ");");
		db.execSQL("CREATE INDEX _department_id_index ON _departments (_department_id);");
		// _parent_id is INTEGER while _department_id is TEXT, so a parent id stored as the text
		// '12' is converted to the integer 12 by column affinity.
		db.execSQL("CREATE INDEX _deparemtn_parent_id_index ON _departments (_parent_id);");
		
		// 会议
		db.execSQL("CREATE TABLE _meetings ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "_meeting_id TEXT," +
                "_group_id TEXT," +
                "_organizer_id TEXT," +
                "_organizer_name TEXT," +
                "_name TEXT,"+
                "_description INTEGER NOT NULL DEFAULT 0,"+
                "_start_time INTEGER,"+
                "_end_time INTEGER,"+
                "_room_id TEXT," +
                "_room_name TEXT," +
                "_enterprise_id TEXT," +
                "_create_time INTEGER," +
                "_update_time INTEGER" +
                ");");
		db.execSQL("CREATE TABLE _meeting_rooms ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "_room_id TEXT," +
                "_name TEXT," +
                "_description TEXT,"+
                "_enterprise_id TEXT" +
                ");");
		db.execSQL("CREATE TABLE _meeting_attendants ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "_record_id TEXT," +
                "_attendant_id TEXT,"+
                "_meeting_id TEXT," +
                "_enterprise_id TEXT," +
                "_att_status INTEGER NOT NULL DEFAULT 0,"+
                "_type INTEGER NOT NULL DEFAULT 0,"+
                "_invite_user_id TEXT," +
                "_reminder_time INTEGER,"+
                "_create_time INTEGER,"+
                "_update_time INTEGER" +
                ");");
		
		// 客户
		db.execSQL("CREATE TABLE _customers ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "_owner_id TEXT," +
                "_name TEXT,"+
                "_number TEXT," +
                "_meta_data TEXT," +
                "_avatar TEXT," +
                "_enterprise_id TEXT," +
                "_create_time INTEGER," +
                "_update_time INTEGER" +
                ");");
		db.execSQL("CREATE TABLE _customer_business ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "_owner_id TEXT," +
                "_customer TEXT,"+
                "_business_time INTEGER,"+
                "_address TEXT,"+
                "_things TEXT" +
                ");");
		
		// Named sync markers. upgradeFromVersion2 later adds _sync_time to this table, and
		// createMessageTables deletes the rows whose names start with homepage.
		db.execSQL("CREATE TABLE _sync_times ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"_name TEXT," +
				"_after TEXT," +
				"_before TEXT," +
				"_enterprise_id TEXT" +
				");");
		
		db.execSQL("CREATE TABLE _uploads ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"_obj_data TEXT" +
				");");

		db.execSQL("CREATE TABLE _push_call_log (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_other_id TEXT," +
                "_message_server_id TEXT," +
                "_display_time TEXT," +
                "_direction TEXT," +
                "_message_type INTEGER NOT NULL DEFAULT 0," +
                "_enterprise_id TEXT," +
                "_mcontent_type INTEGER NOT NULL DEFAULT 0" +
                ");");
		db.execSQL("CREATE TABLE _follows (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_server_id TEXT," +
                "_user_id TEXT," +
                "_item_id TEXT," +
                "_type TEXT," +
                "_enterprise_id TEXT," +
                "_relative_id TEXT," +
                "_time INTEGER," +
                "_update_time INTEGER" +
                ");");

		db.execSQL("CREATE TABLE _space_hot_score (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_record_id TEXT," +
                "_enterprise_id TEXT," +
                "_space_owner_id TEXT," +
                "_publisher_id TEXT," +
                "_time TEXT," +
                "_update_time TEXT," +
                "_hot_score TEXT" +
                ");");

		// This is the only table here whose primary key is TEXT rather than an autoincrement
		// integer. Inserting a second row with the same non-null _id fails.
		db.execSQL("CREATE TABLE _information_setting (" +
				"_id TEXT PRIMARY KEY," +
				"_tag TEXT," +
				"_type TEXT," +
				"_disable TEXT" +
                ");");
	}

    /**
     * Synchronized on this helper, as is getReadableDatabase, so two threads cannot run the
     * delete-and-retry path at once. On any exception the file named by databaseFileName is
     * deleted through Context.deleteDatabase, which also removes its journal files. The retry then
     * finds no schema and runs onCreate, so all cached rows are lost. A second failure is not
     * caught and reaches the caller.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db;
        try{
            db = super.getWritableDatabase();
        }catch (Exception e){
            e.printStackTrace();
            AppLogger.error("db", "getWritableDatabase exception. ReCreate DB...");
            BaseApplication.getInstance().deleteDatabase(databaseFileName());
            // Set before the retry so DataProcessor2 can learn that earlier cached data is gone.
            DataProcessor2.setDatabaseReset(true);
            db = super.getWritableDatabase();
        }
        return db;
    }

    /**
     * Uses the same recovery as getWritableDatabase, so even a failed read can wipe the stored
     * data, and query reaches this path on every call.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db;
        try{
            db = super.getReadableDatabase();
        }catch (Exception e){
            e.printStackTrace();
            AppLogger.error("db", "getReadableDatabase exception. ReCreate DB...");
            BaseApplication.getInstance().deleteDatabase(databaseFileName());
            DataProcessor2.setDatabaseReset(true);
            db = super.getReadableDatabase();
        }
        return db;
    }

    /**
     * Must name the file this helper opens. The recovery paths and reset delete exactly this name,
     * which matches the one passed by the public constructor.
     */
    protected String databaseFileName(){
        return "db_loocha.db";
    }

    private void deleteDatabaseDirectory(){
        // Removes what FileUtils finds under the bdb path resolved when the class loaded.
        FileUtils.deleteDirectoryContents(new File(databaseDir));
    }

    /**
     * Empties tables with the always-true condition "1", keeping every table and index. _users and
     * _user_profiles survive unless fullReset is true; in that case DataProcessor2's user data is
     * also cleared before the remaining deletes. Every listed table must exist, because delete on
     * a missing table throws and the tables after it are left untouched. No transaction is opened
     * here, so unless the caller holds one, each delete commits on its own.
     */
    protected void clearAllTables(SQLiteDatabase db, boolean fullReset){
        // The where clause "1" matches every row. The deleted-row count that delete returns is
        // ignored throughout.
        db.delete("_friends", "1", null);
        db.delete("_contacts", "1", null);
        if(fullReset){
            db.delete("_user_profiles","1",null);
            db.delete("_users", "1", null);
            DataProcessor2.getInstance().clearUserData();
        }
        db.delete("_notifications", "1", null);
        db.delete("_conversations", "1", null);
        db.delete("_personal_messages", "1", null);
        db.delete("_space_messages", "1", null);
        db.delete("_space_comments", "1", null);
        db.delete("_space_mcontents", "1", null);
        db.delete("_sync_files", "1", null);
        db.delete("_groups", "1", null);
        db.delete("_group_members", "1", null);
        db.delete("_sync_times", "1", null);
        db.delete("_uploads", "1", null);
        db.delete("_push_call_log", "1", null);
        db.delete("_enterprises", "1", null);
        db.delete("_departments", "1", null);
        db.delete("_follows", "1", null);
        db.delete("_meetings", "1", null);
        db.delete("_meeting_rooms", "1", null);
        db.delete("_meeting_attendants", "1", null);
        db.delete("_customers", "1", null);
        db.delete("_customer_business", "1", null);
        db.delete("_space_hot_score", "1", null);
		db.delete("_province", "1", null);
		db.delete("_school", "1", null);
		db.delete("_faculty", "1", null);
		db.delete("_activities", "1", null);
		db.delete("_secret_crush", "1", null);
		db.delete("_proposers", "1", null);
		db.delete("_information_setting", "1", null);
		// _visitor is cleared here and again below. The second delete finds no rows.
		db.delete("_visitor", "1", null);
		db.delete("_groups_tmp", "1", null);

		db.delete("_information", "1", null);
		db.delete("_parttime_job", "1", null);
		db.delete("_waterfall", "1", null);
		db.delete("_friend_recommend", "1", null);
		db.delete("_act_counts_by_type", "1", null);
		db.delete("_visitor", "1", null);
		db.delete("_information_comment", "1", null);
		db.delete("_information_mcontents", "1", null);
		db.delete("_information_homepage", "1", null);
		db.delete("_photo_space", "1", null);
		db.delete("_photo_wall", "1", null);
		db.delete("_information_content", "1", null);
		db.delete("_user_rank", "1", null);
		db.delete("_notices", "1", null);
		db.delete("_friends_news", "1", null);
		db.delete("_action_credit", "1", null);
		db.delete("_commodity", "1", null);
		db.delete("_goods", "1", null);
		db.delete("_funny_test", "1", null);
		db.delete("_space_message_credit", "1", null);
		db.delete("_invite_reward", "1", null);

    }

    /**
     * With fullReset true, the helper is closed, the file deleted, the singleton replaced and
     * DataProcessor2's user data cleared. If close throws, it falls back to emptying every table
     * in place with fullReset true and returns without deleting the file or touching the
     * singleton. With fullReset false, the file and the user tables are kept and only the other
     * tables are emptied.
     */
    public void reset(boolean fullReset){
        if(fullReset){
            try {
                close();
            } catch (Exception e) {
                e.printStackTrace();
                clearAllTables(getWritableDatabase(), fullReset);
                return;
            }
            // Runs only after close succeeded, so this helper holds no open handle on the file
            // being deleted.
            BaseApplication.getInstance().deleteDatabase(databaseFileName());
            // Acts on the static instance, which need not be this object. It closes that instance
            // and builds a replacement through getInstance.
            releaseInstance();
            // Runs after the file is gone. In the close-failure branch, clearAllTables makes the
            // same call instead.
            DataProcessor2.getInstance().clearUserData();
        }else{
            // Partial reset: the file, the schema and the two user tables remain.
            clearAllTables(getWritableDatabase(), fullReset);
        }

    }
}
