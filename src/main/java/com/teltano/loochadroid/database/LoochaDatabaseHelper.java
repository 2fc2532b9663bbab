/*
 * Creates and migrates the SQLite schema for a database whose name comes from a user id, up to
 * schema version 40. onCreate lets super.onCreate build the starting tables and then calls every
 * step method from 3 to 39 in order, with createSupportTables standing in for step 21, so a new
 * database gets the same layout as one migrated step by step. onUpgrade enters the same chain at
 * the stored version; each upgradeStepN returns N+1, which makes the next check match. The cleanup
 * helpers run only on that path, right after their step. clearTables empties or drops the
 * application tables in one transaction.
 */
package com.teltano.loochadroid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.provider.processor.FileProcessor;
import com.teltano.loochadroid.utils.AppLogger;

/**
 * The migration steps use plain CREATE TABLE, CREATE INDEX and ALTER TABLE ADD COLUMN, mostly
 * without IF NOT EXISTS, so a step must run exactly once per database: running it again throws on
 * the duplicate table, index or column. ADD COLUMN gives existing rows the column's DEFAULT, or
 * NULL when there is none. SQLite refuses a NOT NULL column added without a non-NULL default, and
 * every NOT NULL column added here has one.
 */
public class LoochaDatabaseHelper extends DatabaseHelper {

    @Override
    protected String loochaDatabaseFileName() {
        return "db_loocha.db";
    }

    public LoochaDatabaseHelper(Context context, String userId) {
        // The 40 given to super matches the 40 that upgradeStep39 returns at the end of the
        // onUpgrade chain, so a database that finishes the chain stands at the version declared
        // here; a new step has to keep these two numbers equal.
        super(context, getOldDatabaseName(userId), null, 40, userId);
    }

    /**
     * Brings a new database to the current layout by replaying the migrations instead of holding a
     * separate create script. Any new step therefore has to be appended here as well as in
     * onUpgrade, or fresh and upgraded databases will differ. The step return values are ignored
     * because the fixed call order already decides the versions.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // super.onCreate has to run first: upgradeStep3 immediately alters _groups, _groups_tmp
        // and _activities, and later steps alter _student, _space_messages and other tables that
        // no step here creates.
        super.onCreate(db);
        // 然后执行可能的数据库升级操作，比如删除表和添加表。
        upgradeStep3(db);
        upgradeStep4(db);
        upgradeStep5(db);
        upgradeStep6(db);
        upgradeStep7(db);
        upgradeStep8(db);
        upgradeStep9(db);
        upgradeStep10(db);
        // upgradeStep11 drops the _visitor table that upgradeStep8 has just created and rebuilds
        // it with an autoincrement _id and a separate _user_id column. The two calls must keep
        // this order, and steps 14, 26, 36 and 39 then alter the rebuilt table.
        upgradeStep11(db);
        upgradeStep12(db);
        upgradeStep13(db);
        upgradeStep14(db);
        upgradeStep15(db);
        upgradeStep16(db);
        // upgradeStep17 drops _groups and recreates it from a single full definition that already
        // holds the columns steps 3 to 16 added one by one; only steps 30 and 33 add to _groups
        // after that.
        upgradeStep17(db);
        upgradeStep18(db);
        upgradeStep19(db);
        upgradeStep20(db);
        // createSupportTables plays the part of the version 21 to 22 step. It has to sit here
        // because it alters _commodity (created in step 17) and _friend_recommend (step 9), and it
        // creates _user_nearby, which upgradeStep22 alters next.
        createSupportTables(db);
        upgradeStep22(db);
        upgradeStep23(db);
        upgradeStep24(db);
        upgradeStep25(db);
        upgradeStep26(db);
        upgradeStep27(db);
        upgradeStep28(db);
        upgradeStep29(db);
        upgradeStep30(db);
        upgradeStep31(db);
        upgradeStep32(db);
        upgradeStep33(db);
        // No step 34 method exists; onUpgrade moves 34 to 35 without running any SQL, so this list
        // jumps from 33 to 35.
        upgradeStep35(db);
        upgradeStep36(db);
        upgradeStep37(db);
        upgradeStep38(db);
        // dedupeFriends, FileProcessor.removeTmpFiles and the StepNCleanup methods are left out.
        // Only onUpgrade calls them, so a fresh database never has rows deleted, tables dropped or
        // files removed by them.
        upgradeStep39(db);
    }

    /**
     * Walks a chain of separate if checks, not else-if: each step returns the next version and
     * reassigns oldVersion, so the following check matches and one call climbs all the way to 40.
     * For example, oldVersion 33 runs step 33 (to 34), the bare 34 bump (to 35), step 35 and its
     * cleanup (to 36), and then steps 36 through 39, ending at 40. newVersion is never read. An
     * oldVersion that no check names, such as 1 or 40, runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // upgradeFromVersion2 returns nothing, so the next version, 3, is assigned by hand to
        // enter the chain.
        if (oldVersion == 2) {
            upgradeFromVersion2(db);
            oldVersion = 3;
        }
        // When any execSQL inside a step throws, the exception leaves onUpgrade at once.
        // oldVersion is not advanced past that step, and none of the later checks run.
        if (oldVersion == 3)
            oldVersion = upgradeStep3(db);
        if (oldVersion == 4)
            oldVersion = upgradeStep4(db);
        if (oldVersion == 5)
            oldVersion = upgradeStep5(db);
        if (oldVersion == 6)
            oldVersion = upgradeStep6(db);
        if (oldVersion == 7)
            oldVersion = upgradeStep7(db);
        if (oldVersion == 8)
            oldVersion = upgradeStep8(db);
        if (oldVersion == 9)
            oldVersion = upgradeStep9(db);
        if (oldVersion == 10)
            oldVersion = upgradeStep10(db);
        if (oldVersion == 11)
            oldVersion = upgradeStep11(db);
        if (oldVersion == 12)
            oldVersion = upgradeStep12(db);
        if (oldVersion == 13)
            oldVersion = upgradeStep13(db);
        if (oldVersion == 14)
            oldVersion = upgradeStep14(db);
        // Temporary files are removed only when the chain passes through version 15. The call
        // happens after oldVersion has already become 16 and does not affect the version.
        if (oldVersion == 15) {
            oldVersion = upgradeStep15(db);
            FileProcessor.removeTmpFiles();
        }
        if (oldVersion == 16) {
            // The cleanup runs after upgradeStep16 has returned 17, so it works on the version-17
            // layout; it removes only the 'my_space_' sync entries.
            oldVersion = upgradeStep16(db);
            upgradeStep16Cleanup(db);
        }
        if (oldVersion == 17)
            oldVersion = upgradeStep17(db);
        // dedupeFriends writes _friends._flag, a column that upgradeStep18 adds, so it can only
        // follow that step and not precede it.
        if (oldVersion == 18) {
            oldVersion = upgradeStep18(db);
            dedupeFriends(db);
        }
        if (oldVersion == 19)
            oldVersion = upgradeStep19(db);
        if (oldVersion == 20)
            oldVersion = upgradeStep20(db);
        // createSupportTables returns void, unlike the numbered steps, so the version after it is
        // set explicitly.
        if (oldVersion == 21) {
            createSupportTables(db);
            oldVersion = 22;
        }
        if (oldVersion == 22)
            oldVersion = upgradeStep22(db);
        if (oldVersion == 23)
            oldVersion = upgradeStep23(db);
        if (oldVersion == 24)
            oldVersion = upgradeStep24(db);
        // Each StepNCleanup runs after its step has returned, so it can rely on the columns that
        // step just added. Here _activities and _participants are emptied once they have the
        // version-26 layout.
        if (oldVersion == 25) {
            oldVersion = upgradeStep25(db);
            upgradeStep25Cleanup(db);
        }
        if (oldVersion == 26)
            oldVersion = upgradeStep26(db);
        if (oldVersion == 27)
            oldVersion = upgradeStep27(db);
        if (oldVersion == 28) {
            oldVersion = upgradeStep28(db);
            upgradeStep28Cleanup(db);
        }
        if (oldVersion == 29)
            oldVersion = upgradeStep29(db);
        if (oldVersion == 30) {
            oldVersion = upgradeStep30(db);
            upgradeStep30Cleanup(db);
        }
        if (oldVersion == 31)
            oldVersion = upgradeStep31(db);
        if (oldVersion == 32) {
            oldVersion = upgradeStep32(db);
            upgradeStep32Cleanup(db);
        }
        if (oldVersion == 33)
            oldVersion = upgradeStep33(db);

        // Version 34 needs no schema change.
        if (oldVersion == 34)
            oldVersion = 35;
        if (oldVersion == 35) {
            oldVersion = upgradeStep35(db);
            upgradeStep35Cleanup(db);
        }
        if (oldVersion == 36)
            oldVersion = upgradeStep36(db);
        if (oldVersion == 37)
            oldVersion = upgradeStep37(db);
        if (oldVersion == 38) {
            oldVersion = upgradeStep38(db);
        }
        if (oldVersion == 39) {
            oldVersion = upgradeStep39(db);
        }
    }

    /**
     * Final step: adds _owner_id to _visitor and returns 40, the value the constructor declares.
     * Existing visitor rows read NULL in the new column.
     */
    private int upgradeStep39(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _visitor ADD COLUMN _owner_id TEXT; ");
        return 40;
    }

    /**
     * _need_login is TEXT with no default, so activity rows stored before this step read NULL.
     */
    private int upgradeStep38(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _activities ADD COLUMN _need_login TEXT; ");
        return 39;
    }

    /**
     * Changes nothing but still has to return 38. onUpgrade only advances through return values,
     * so returning 37 would leave the checks for 38 and 39 unmatched.
     */
    private int upgradeStep37(SQLiteDatabase db) {
        return 38;
    }

    /**
     * Adds profile columns to _visitor and _user_rank and ranking columns to _app_info, which step
     * 24 created. _update_time is declared LONG. SQLite accepts any type name, and because LONG
     * contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, the column gets NUMERIC
     * affinity.
     */
    private int upgradeStep36(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _visitor ADD COLUMN _gender INTEGER; ");
        db.execSQL("ALTER TABLE _visitor ADD COLUMN _school TEXT; ");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _gender INTEGER; ");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _birthday TEXT; ");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _update_time LONG; ");
        db.execSQL("ALTER TABLE _app_info ADD COLUMN _max_score TEXT; ");
        db.execSQL("ALTER TABLE _app_info ADD COLUMN _user_count TEXT; ");
        db.execSQL("ALTER TABLE _app_info ADD COLUMN _rank_type TEXT; ");
        db.execSQL("ALTER TABLE _app_info ADD COLUMN _data_buf TEXT; ");
        return 37;
    }

    /**
     * Adds two _student columns with no defaults; existing student rows read NULL in both.
     */
    private int upgradeStep35(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _student ADD COLUMN _real_name TEXT; ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _real_name_pr INTEGER; ");
        return 36;
    }

    /**
     * Every drop uses IF EXISTS, so the cleanup succeeds whether or not a table is present.
     * Dropping removes the table's rows, indexes and definition together.
     */
    private void upgradeStep35Cleanup(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 35 to 36");
        db.execSQL("DROP TABLE IF EXISTS _weather");
        db.execSQL("DROP TABLE IF EXISTS _phone_info");
        db.execSQL("DROP TABLE IF EXISTS _user_course_info");
        db.execSQL("DROP TABLE IF EXISTS _pair_recommend");
        db.execSQL("DROP TABLE IF EXISTS _task_user_info");
    }

    /**
     * _school_type is given the text default '0', so activity rows stored earlier read '0' instead
     * of NULL. _group_loc is added to _groups and _groups_tmp together, as steps 17 and 30 also do
     * for their group columns.
     */
    private int upgradeStep33(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 33 to 34");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _school_type TEXT DEFAULT '0'; ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _group_loc TEXT; ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _group_loc TEXT; ");
        return 34;
    }

    /**
     * _web_link is added to four tables that hold message and feed entries, and a new table
     * records funny tests by test id.
     */
    private int upgradeStep32(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 32 to 33");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _web_link TEXT; ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _web_link TEXT; ");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _web_link TEXT; ");
        db.execSQL("ALTER TABLE _waterfall_hot ADD COLUMN _web_link TEXT; ");
        // A LONG PRIMARY KEY is not an alias for the rowid, because only the exact type INTEGER
        // makes one. SQLite therefore keeps a separate unique index on _test_id, and inserting a
        // test id twice fails.
        db.execSQL("CREATE TABLE _funny_test_record (" +
                "_test_id LONG PRIMARY KEY," +
                "_time LONG);");
        return 33;
    }

    /**
     * Empties _contact_invite and removes its related sync entries. In LIKE an underscore matches
     * any single character, so '_invite_reward%' also matches names that differ in the first or
     * eighth position. SQLite's LIKE is also case-insensitive for ASCII letters by default.
     */
    private void upgradeStep32Cleanup(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 32 to 33 up");
        db.execSQL("DELETE FROM _contact_invite");
        db.execSQL("DELETE FROM _sync_times WHERE _name like '_invite_reward%'");
        // Every _personal_messages row gets its _display_time copied into _update_time, so the two
        // columns hold the same value right after the upgrade.
        db.execSQL("UPDATE _personal_messages SET _update_time = _display_time");
    }

    private int upgradeStep31(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 31 to 32");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _community_name TEXT; ");
        return 32;
    }

    /**
     * _floor and _verify default to 0, so existing comments and groups read 0. The other added
     * columns are NULL until new data fills them.
     */
    private int upgradeStep30(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 30 to 31");
        db.execSQL("ALTER TABLE _information_comment ADD COLUMN _floor INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _app_info ADD COLUMN _open_class_name TEXT; ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _verify INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _school_name TEXT; ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _verify INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _school_name TEXT; ");
        db.execSQL("ALTER TABLE _group_members ADD COLUMN _school_name TEXT; ");
        db.execSQL("ALTER TABLE _participants ADD COLUMN _url TEXT; ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _community_group_id TEXT; ");
        return 31;
    }

    /**
     * Runs after step 30 has added _verify and _school_name. It empties both group tables and the
     * '_groups_' sync entries, so no group row remains that holds only the default 0 and NULL in
     * those columns.
     */
    private void upgradeStep30Cleanup(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 30 to 31up");
        db.execSQL("delete from _groups");
        db.execSQL("delete from _groups_tmp");
        db.execSQL("DELETE FROM _sync_times WHERE _name like '_groups_%'");
    }

    private int upgradeStep29(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 29 to 30");
        db.execSQL("ALTER TABLE _participants ADD COLUMN _gender  TEXT; ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _voting_start  TEXT; ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _voting_end  TEXT; ");
        return 30;
    }

    /**
     * In LIKE the leading underscore is a one-character wildcard. The pattern covers every sync
     * name whose characters two to seven are 'friend', including '_friends' and
     * '_friend_recommend_index'.
     */
    private void upgradeStep28Cleanup(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 28 to 29up");
        db.execSQL("DELETE FROM _sync_times WHERE _name LIKE '_friend%'");
    }

    /**
     * _waterfall_hot is created with the full column set that _waterfall has reached by version
     * 28, gathered from steps 7, 9, 13, 16, 17, 18, 22, 23 and 27, plus _hot_scores. Later columns
     * such as _web_link in step 32 are added to each table separately. A column meant for both
     * tables has to be added to both.
     */
    private int upgradeStep28(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 28 to 29");
        db.execSQL("CREATE TABLE _waterfall_hot (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,_info_id TEXT,_image TEXT,_image_w TEXT,_image_h TEXT,_label TEXT,_title TEXT,_comment TEXT," +
                "_forward TEXT,_praised TEXT,_publisher_type TEXT,_publisher_name TEXT,_publisher_avatar TEXT,_publisher_time TEXT,_code TEXT,_pair_number INTEGER DEFAULT 0," +
                "_is_pair TEXT,_src_h INTEGER DEFAULT 0,_src_w INTEGER DEFAULT 0,_stationery_name TEXT,_stationery_font_size TEXT,_stationery_text_color TEXT," +
                "_flag INTEGER DEFAULT 0,_video_schedule_start_time LONG,_video_schedule_end_time LONG,_pk_status TEXT," +
                "_total_score TEXT,_owner_id TEXT,_page_index INTEGER NOT NULL DEFAULT 0,_large_image TEXT,_extra_type INTEGER DEFAULT 0,_publisher_id TEXT," +
                "_info_area INTEGER NOT NULL DEFAULT 0,_code_type TEXT,_hot_scores INTEGER DEFAULT 0);");

        // _shared_message is NOT NULL, so it needs the DEFAULT 0 that fills existing
        // _space_messages rows; without a default, SQLite rejects the ALTER.
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _shared_message  INTEGER NOT NULL DEFAULT 0; ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _share_attach_text TEXT; ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _message_info_buf TEXT; ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _message_info_buf TEXT; ");

        return 29;
    }

    /**
     * Adds the pairing columns to _waterfall, _space_messages and _friends_news, and a _floor to
     * _space_comments that defaults to 0.
     */
    private int upgradeStep27(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 27 to 28");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _pair_number INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _is_pair TEXT; ");

        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _pair_number INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _is_pair TEXT; ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _can_rush_pair TEXT; ");
        db.execSQL("ALTER TABLE _space_comments ADD COLUMN _floor INTEGER DEFAULT 0; ");

        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _pair_number INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _is_pair TEXT; ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _can_rush_pair TEXT; ");

        // _compete_info is created in upgradeStep18, so these additions depend on that step having
        // run earlier in the chain.
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _type INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _champion_gender TEXT; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _champion_consellation TEXT; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _challenger_gender TEXT; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _challenger_consellation TEXT; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _prefer_flag TEXT; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _prefer_count TEXT; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _share_flag TEXT; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _share_count TEXT; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _champion_text TEXT; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _challenger_text TEXT; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _champion_voice_duration TEXT; ");
        db.execSQL("ALTER TABLE _compete_info ADD COLUMN _challenge_voice_duration TEXT; ");
        return 28;
    }

    private int upgradeStep26(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 26 to 27");
        db.execSQL("ALTER TABLE _student ADD COLUMN _constellation TEXT; ");

        db.execSQL("ALTER TABLE _visitor ADD COLUMN _vote_count INTEGER; ");
        db.execSQL("ALTER TABLE _visitor ADD COLUMN _exten_record_id LONG; ");

        db.execSQL("ALTER TABLE _participants ADD COLUMN _pinyin TEXT; ");
        return 27;
    }

    /**
     * Adds activity state flags. _scope_flag and _order_flag default to 0 and _query_id to the
     * text '0', and the other flags read NULL on existing rows. It also creates three tables for
     * activity results.
     */
    private int upgradeStep25(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 25 to 26");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _verifystate TEXT; ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _scope_flag INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _enroll_flag TEXT ;");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _result_flag TEXT ;");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _play_flag TEXT ;");

        db.execSQL("ALTER TABLE _activities ADD COLUMN _order_flag INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _query_id TEXT DEFAULT '0';");

        // The three result tables use _id LONG PRIMARY KEY, which is not a rowid alias; their ids
        // come from the inserted values and not from SQLite.
        db.execSQL("CREATE TABLE _activity_result_message ("
                + "_id LONG PRIMARY KEY,"
                + "_message_Id TEXT,"
                + "_group_Id TEXT,"
                + "_label TEXT,"
                + "_time TEXT,"
                + "_disable TEXT"
                + ");"
        );

        db.execSQL("CREATE TABLE _activity_result_player ("
                + "_id LONG PRIMARY KEY,"
                + "_avatar TEXT,"
                + "_activity_id TEXT,"
                + "_enterprise_id TEXT,"
                + "_time TEXT,"
                + "_name TEXT,"
                + "_type INTEGER,"
                + "_user_id TEXT,"
                + "_verifyState TEXT"

                + ");"
        );

        db.execSQL("CREATE TABLE _activity_result_member ("
                + "_id LONG PRIMARY KEY,"
                + "_avatar TEXT,"
                + "_activity_id TEXT,"
                + "_enterprise_id TEXT,"
                + "_time TEXT,"
                + "_name TEXT,"
                + "_type INTEGER,"
                + "_user_id TEXT,"
                + "_message_id TEXT,"
                + "_verifyState TEXT"

                + ");"
        );

        return 26;
    }

    /**
     * Empties _activities and _participants and drops the '_activities' sync entries once the new
     * columns exist. An underscore in LIKE matches any one character.
     */
    private void upgradeStep25Cleanup(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 25 to 26up");
        db.execSQL("DELETE FROM _activities;");
        db.execSQL("DELETE FROM _participants;");
        db.execSQL("DELETE FROM _sync_times WHERE _name LIKE '_activities%'");
    }

    /**
     * Creates _app_info. Its _type column has only DEFAULT 0 and no type name, which in SQLite
     * means no type affinity, so values are stored exactly as given. The step also rebuilds the
     * school data described below.
     */
    private int upgradeStep24(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 24 to 25");
        db.execSQL("CREATE TABLE _app_info ("
                + "_id LONG PRIMARY KEY,"
                + "_name TEXT,"
                + "_desc TEXT,"
                + "_icon TEXT,"
                + "_link TEXT,"
                + "_version TEXT,"
                + "_package_name TEXT,"
                + "_phone_flag TEXT,"
                + "_app_flag TEXT,"
                + "_type DEFAULT 0,"
                + "_time LONG,"
                + "_update_time LONG"
                + ");"
        );

        // The _school rows and their sync entries are removed before _short_name is added, so no
        // school row is left with a NULL short name. 'WHERE 1' is always true and deletes every
        // row.
        db.execSQL("DELETE FROM _sync_times WHERE _name LIKE '_school_%'");
        db.execSQL("DELETE FROM _school WHERE 1");
        db.execSQL("ALTER TABLE _school ADD COLUMN _short_name TEXT ");
        db.execSQL("CREATE TABLE _school_info ("
                        + "_id LONG PRIMARY KEY,"
                        + "_school_name TEXT,"
                        + "_logo TEXT,"
                        + "_desc TEXT,"
                        + "_bg_img TEXT, "
                        + "_street_img TEXT "
                        + ");"
        );
        return 25;
    }

    /**
     * Adds stationery columns to four tables. _stationery_font_size is TEXT on _waterfall and
     * _space_messages but INTEGER on _friends_news and _notices, so a numeric string such as '12'
     * stays text in the first two and is stored as the number 12 in the last two.
     */
    private int upgradeStep23(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 23 to 24");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _default_desc TEXT ");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _src_h INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _src_w INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _stationery_name TEXT ;");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _stationery_font_size TEXT ;");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _stationery_text_color TEXT ;");

        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _stationery_name TEXT ;");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _stationery_font_size TEXT ;");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _stationery_text_color TEXT ;");

        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _stationery_name TEXT ;");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _stationery_font_size INTEGER ;");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _stationery_text_color TEXT ;");

        db.execSQL("ALTER TABLE _notices ADD COLUMN _stationery_name TEXT ;");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _stationery_font_size INTEGER ;");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _stationery_text_color TEXT ;");

        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _is_home TEXT");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _boy_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _girl_count INTEGER DEFAULT 0");
        return 24;
    }

    /**
     * _user_nearby gains _audio here; the table only exists after createSupportTables, which must
     * therefore run first. _flag defaults to 0 on _users, _space_messages and _waterfall.
     */
    private int upgradeStep22(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 22 to 23");
        db.execSQL("ALTER TABLE _users ADD COLUMN _flag INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _flag INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _video_schedule_start_time LONG ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _video_schedule_end_time LONG ");

        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _flag INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _video_schedule_start_time LONG ");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _video_schedule_end_time LONG ");

        db.execSQL("ALTER TABLE _user_nearby ADD COLUMN _audio TEXT ");
        return 23;
    }

    /**
     * Runs super.createSupportTables and then applies the version 21 to 22 changes. onCreate calls
     * it in place of a step 21, and onUpgrade calls it when oldVersion is 21. The ALTER and CREATE
     * statements fail if they run a second time on the same database.
     */
    @Override
    protected void createSupportTables(SQLiteDatabase db) {
        super.createSupportTables(db);
        AppLogger.debug("db","update from version 21 to 22");
        // Only the '_activities' sync entries are removed here; the _activities rows themselves
        // stay, and two redirect columns are added to them further down.
        db.execSQL("DELETE FROM _sync_times WHERE _name LIKE '_activities%'");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _gtype TEXT ");
        // _gtype uses a TEXT primary key, so each type id string can appear only once.
        db.execSQL("CREATE TABLE _gtype ("
                        + "_id TEXT PRIMARY KEY,"
                        + "_name TEXT,"
                        + "_time TEXT,"
                        + "_disabled TEXT"
                        + ");"
        );

        // _user_nearby has an INTEGER PRIMARY KEY AUTOINCREMENT id, so SQLite assigns ids that are
        // never reused. _distance is FLOAT and gets REAL affinity.
        db.execSQL("CREATE TABLE _user_nearby ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_depart_name TEXT,"
                + "_school_name TEXT,"
                + "_distance FLOAT,"
                + "_time TEXT,"
                + "_name TEXT,"
                + "_sex INTEGER,"
                + "_verify_state INTEGER,"
                + "_user_id INTEGER,"
                + "_number TEXT,"
                + "_avatar TEXT,"
                + "_type INTEGER,"
                + "_enterprise_id INTEGER"
                + ")"
        );

        db.execSQL("ALTER TABLE _student ADD COLUMN _audio_url TEXT ");
        db.execSQL("ALTER TABLE _friend_recommend ADD COLUMN _province TEXT ");
        db.execSQL("ALTER TABLE _friend_recommend ADD COLUMN _count INTEGER ");
        db.execSQL("ALTER TABLE _friend_recommend ADD COLUMN _type INTEGER ");
        // _verify_state on _student is NOT NULL with DEFAULT 0. On _friend_recommend, a few lines
        // below, it is a nullable TEXT column.
        db.execSQL("ALTER TABLE _student ADD COLUMN _verify_state INTEGER NOT NULL DEFAULT 0 ");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _self_credit TEXT ");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _attribute INTEGER ");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _self_bg TEXT ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _redirect_page TEXT ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _redirect_page_param TEXT ");
        db.execSQL("ALTER TABLE _friend_recommend ADD COLUMN _verify_state TEXT ");
    }

    private int upgradeStep20(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 20 to 21");
        db.execSQL("ALTER TABLE _users ADD COLUMN _carrier TEXT ");
        db.execSQL("ALTER TABLE _users ADD COLUMN _city_id TEXT ");
        return 21;
    }

    /**
     * _rank_type is NOT NULL DEFAULT -1, so every rank row stored before version 20 reads -1. The
     * new _information_content counters start at 0, and _commendationed and _shared start as NULL.
     */
    private int upgradeStep19(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 19 to 20");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _rank_type INTEGER NOT NULL DEFAULT -1");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _message_rank_score LONG");
        db.execSQL("ALTER TABLE _information_content ADD COLUMN _comment_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _information_content ADD COLUMN _commendation_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _information_content ADD COLUMN _share_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _information_content ADD COLUMN _commendationed TEXT ");
        db.execSQL("ALTER TABLE _information_content ADD COLUMN _shared TEXT ");
        return 20;
    }

    /**
     * Moves version 18 to 19, although its log text names only 19. It adds _visible to _student
     * with a default of 1, so existing students read 1. It also creates the traffic and SMS
     * tables, extends the commodity, goods, feed and friend tables, and creates _compete_info.
     */
    private int upgradeStep18(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade version 19");
        db.execSQL("ALTER TABLE _student ADD COLUMN _visible INTEGER NOT NULL DEFAULT 1");
        // Each _flow_control row holds received and sent sizes split by wifi and mobile, all
        // starting at 0, along with a _type that defaults to 4 and a _date.
        db.execSQL("CREATE TABLE _flow_control ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_type INTEGER DEFAULT 4, "
                + "_url TEXT, "
                + "_r_size_wifi INTEGER DEFAULT 0, "
                + "_s_size_wifi INTEGER DEFAULT 0, "
                + "_r_size_mobile INTEGER DEFAULT 0, "
                + "_s_size_mobile INTEGER DEFAULT 0, "
                + "_date INTEGER DEFAULT 0 "
                + ");");
        // _contact_invite is emptied before the other changes; the step adds no column to it.
        db.execSQL("DELETE FROM _contact_invite");
        db.execSQL("CREATE TABLE _sms_status ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_user_id TEXT, "
                + "_mobile TEXT, "
                + "_accept INTEGER DEFAULT 0, "
                + "_time TEXT "
                + ");");

        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _pk_status TEXT");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _total_score TEXT");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _owner_id TEXT");

        db.execSQL("ALTER TABLE _commodity ADD COLUMN _desc TEXT");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _cover_src TEXT");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _frame_src TEXT");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _frame_count LONG NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _frame_durations TEXT");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _ani_duration TEXT");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _one_shot INTEGER");

        // Clearing _waterfall and its 'homePage' sync entry before adding _page_index means no
        // waterfall row is left with the default page 0 from before the change.
        db.execSQL("DELETE FROM _waterfall");

        db.execSQL("DELETE FROM _sync_times WHERE _name = 'homePage'");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _page_index INTEGER NOT NULL DEFAULT 0");

        db.execSQL("ALTER TABLE _goods ADD COLUMN _count INTEGER NOT NULL DEFAULT 1");
        db.execSQL("ALTER TABLE _goods ADD COLUMN _cover_src TEXT");
        db.execSQL("ALTER TABLE _goods ADD COLUMN _frame_src TEXT");
        db.execSQL("ALTER TABLE _goods ADD COLUMN _frame_count LONG NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE _goods ADD COLUMN _frame_durations TEXT");
        db.execSQL("ALTER TABLE _goods ADD COLUMN _ani_duration TEXT");
        db.execSQL("ALTER TABLE _goods ADD COLUMN _one_shot INTEGER");

        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _thumb_2_width INTEGER ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _thumb_2_height INTEGER ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _challenge_champion_id TEXT ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _challenge_text TEXT ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _challenge_photo_count INTEGER ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _pk_status TEXT ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _total_score TEXT ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _challenge_music_name TEXT ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _challenge_voice_url TEXT ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _challenge_extra_type INTEGER ");

        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _thumb_2_width INTEGER ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _thumb_2_height INTEGER ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _challenge_champion_id TEXT ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _challenge_text TEXT ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _challenge_photo_count INTEGER ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _pk_status TEXT ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _total_score TEXT ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _challenge_music_name TEXT ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _challenge_voice_url TEXT ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _challenge_extra_type INTEGER ");

        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _user_level LONG DEFAULT 0");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _user_honorary_title TEXT");

        db.execSQL("ALTER TABLE _space_comments ADD COLUMN _owner_id TEXT");
        db.execSQL("ALTER TABLE _space_mcontents ADD COLUMN _owner_id TEXT");

        db.execSQL("ALTER TABLE _notices ADD COLUMN _owner_pic TEXT");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _other_pic TEXT");

        // Holds one competition per row with champion and challenger details. Later steps (27) add
        // more columns to it.
        db.execSQL("CREATE TABLE _compete_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_space_id TEXT," +
                "_pk_vote_user_id TEXT," +
                "_pk_bet_user_id TEXT," +
                "_pk_bet_score INTEGER DEFAULT 0," +
                "_pk_create_time TEXT," +
                "_pk_compete_time TEXT," +
                "_pk_remain_time LONG," +
                "_champion_id TEXT," +
                "_champion_name TEXT," +
                "_champion_avatar TEXT," +
                "_champion_vote_count TEXT," +
                "_challenger_id TEXT," +
                "_challenger_name TEXT," +
                "_challenger_avatar TEXT," +
                "_challenger_vote_count TEXT," +
                " _thumb_url_1 TEXT," +
                " _thumb_url_2 TEXT," +
                " _thumb_1_width INTEGER," +
                " _thumb_1_height INTEGER," +
                " _thumb_2_width INTEGER," +
                " _thumb_2_height INTEGER," +
                " _pk_status TEXT," +
                "_total_score TEXT," +
                " _comment_count INTEGER," +
                " _champion_music_name TEXT," +
                " _champion_voice_url TEXT," +
                " _challenge_music_name TEXT," +
                " _challenge_voice_url TEXT," +
                " _challenge_extra_type INTEGER," +
                " _pk_end_time LONG " +
                ");");

        // Adds four columns to _friends, including the TEXT column _flag that dedupeFriends sets
        // right after this step returns. The two close-state columns default to 0.
        db.execSQL("ALTER TABLE _friends ADD COLUMN _flag TEXT");
        db.execSQL("ALTER TABLE _friends ADD COLUMN _close_user_state INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _friends ADD COLUMN _close_friend_state INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _friends ADD COLUMN _alias TEXT");

        return 19;
    }

    /**
     * Keeps one row per friend where a '0' record exists. For example, if friend 42 has rows with
     * _record_id '0' and '17', the first statement deletes the '17' row and the second sets _flag
     * to 1 on the '0' row. A friend without any '0' row keeps all its rows. Rows whose _record_id
     * is NULL are never deleted, because NULL != '0' is not true.
     */
    private void dedupeFriends(SQLiteDatabase db) {
        db.execSQL("DELETE from _friends WHERE _record_id!='0' AND _friend_id in (select _friend_id from _friends where _record_id = '0')");
        db.execSQL("UPDATE _friends SET _flag = 1 where _record_id = '0'");
    }

    /**
     * Moves version 17 to 18. It adds level and credit counters to _student, all NOT NULL
     * defaulting to 0, creates the commodity, goods, funny test, credit and invite reward tables,
     * resets the activity and group data, and rebuilds _groups.
     */
    private int upgradeStep17(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade version 18");
        db.execSQL("ALTER TABLE _student ADD COLUMN _add_credit_sum LONG NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE _student ADD COLUMN _next_level_credit LONG NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE _student ADD COLUMN _can_Level_Up TEXT ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _honorary_title_count LONG NOT NULL DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _props_count LONG NOT NULL DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _gift_count LONG NOT NULL DEFAULT 0 ");
        // The primary key is the pair (_id, _for_recommend), so the same commodity id can be
        // stored once per _for_recommend value; this table has no rowid alias.
        db.execSQL("CREATE TABLE _commodity ("
                + "_id LONG, "
                + "_type LONG, "
                + "_name TEXT, "
                + "_time TEXT, "
                + "_price TEXT, "
                + "_update_time TEXT, "
                + "_icon_src TEXT, "
                + "_for_recommend INTEGER, "
                + "_condition_level INTEGER, "
                + "_condition_add_credit_sum INTEGER, "
                + "_condition_buy_chest_sum INTEGER, "
                + "_condition_praise_rank INTEGER, "
                + "_condition_praise_sum INTEGER, "
                + "_condition_unknow_love_sum INTEGER, "
                + "PRIMARY KEY (_id,_for_recommend)"
                + ");");
        db.execSQL("CREATE TABLE _goods ("
                + "_id LONG PRIMARY KEY, "
                + "_type LONG, "
                + "_name TEXT, "
                + "_time TEXT, "
                + "_use_time LONG NOT NULL DEFAULT 0, "
                + "_icon_src TEXT );");
        // The declared type INTEGR still gets INTEGER affinity, because SQLite gives that affinity
        // to any declared type containing INT.
        db.execSQL("CREATE TABLE _funny_test (" +
                        "_id LONG PRIMARY KEY, " +
                        "_message_id TEXT, " +
                        "_test_id TEXT, " +
                        "_test_title TEXT, " +
                        "_test_logo TEXT, " +
                        "_test_cover TEXT, " +
                        "_test_url TEXT, " +
                        "_test_count INTEGER, " +
                        "_test_comment_count INTEGER," +
                        "_message_type INTEGR, " +
                        "_short_url TEXT, " +
                        "_publisher_id TEXT," +
                        "_share_flag TEXT" +
                        ");"
        );
        // _max_member is added to both group tables with a default of -1. On _groups this column
        // disappears when the table is dropped below, but the recreated definition includes it
        // again with the same default.
        db.execSQL("ALTER TABLE _groups ADD COLUMN _max_member INTEGER DEFAULT -1 ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _max_member INTEGER DEFAULT -1 ");

        db.execSQL("CREATE TABLE _space_message_credit (" +
                "_space_id LONG PRIMARY KEY, " +
                "_get_credit LONG NOT NULL DEFAULT 0" +
                ");");

        // The activity rows and their sync entries are cleared before the new columns are added,
        // so no old row reads the defaults (0 or 1) in place of real values.
        db.execSQL("DELETE FROM _sync_times WHERE _name LIKE '_activities%'");
        db.execSQL("DELETE FROM _activities");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _template INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _type_name INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _interacting_end INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _home_page INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _state INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _only_school TEXT ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _attribute INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _detail_link TEXT ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _result_link TEXT ");

        db.execSQL("CREATE TABLE _invite_reward (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_user_id TEXT, " +
                "_name TEXT, " +
                "_avatar TEXT, " +
                "_enterprise_id TEXT, " +
                "_mobile TEXT, " +
                "_count TEXT, " +
                "_money TEXT, " +
                "_receive TEXT" +
                ");");

        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _music_size LONG DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_comments ADD COLUMN _music_size LONG DEFAULT 0 ");
        db.execSQL("ALTER TABLE _information_comment ADD COLUMN _music_size LONG DEFAULT 0 ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _music_size LONG DEFAULT 0 ");

        // This DROP has no IF EXISTS, so it throws if _groups is missing. Every group row is lost.
        // The recreated table holds all earlier group columns, but _latest_msg_time, added as TEXT
        // in step 9, becomes INTEGER NOT NULL DEFAULT 0. _groups_tmp is not rebuilt.
        db.execSQL("DROP TABLE _groups");

        // Reset the sync times of the _groups data.
        db.execSQL("DELETE FROM _sync_times WHERE _name like '_groups_%'");

        // Recreate the _groups table.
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
                "_type INTEGER NOT NULL DEFAULT 0, " +
                "_latest_msg_local_count INTEGER, " +
                "_background TEXT, " +
                "_distance TEXT, " +
                "_school_group_id TEXT, " +
                "_signature TEXT, " +
                "_cover_id TEXT, " +
                "_notify INTEGER NOT NULL DEFAULT 1, " +
                "_new_msg INTEGER DEFAULT 0, " +
                "_new_msg_count INTEGER DEFAULT 0, " +
                "_latest_msg_name TEXT, " +
                "_latest_msg_time INTEGER NOT NULL DEFAULT 0, " +
                "_latest_msg_type INTEGER, " +
                "_latest_msg_text TEXT, " +
                "_search_type TEXT, " +
                "_invite_message_id TEXT, " +
                "_member_count INTEGER DEFAULT 0, " +
                "_creator_avatar TEXT, " +
                "_creator_name TEXT, " +
                "_isinvited_group INTEGER DEFAULT 0, " +
                "_max_member INTEGER DEFAULT -1 " +
                ");");
        // _waterfall gets two more columns and is emptied again along with its 'homePage' sync
        // entry, the same pairing that steps 10, 16 and 18 use.
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _large_image TEXT");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _extra_type INTEGER DEFAULT 0");
        db.execSQL("DELETE FROM _waterfall");
        db.execSQL("DELETE FROM _sync_times WHERE _name = 'homePage'");
        // IF NOT EXISTS lets this index creation succeed even if the index is already present; the
        // index covers lookups on _parent_id, _type and _file_type together.
        db.execSQL("CREATE INDEX IF NOT EXISTS _space_mcontents_index ON _space_mcontents (_parent_id,_type,_file_type)");
        return 18;
    }

    /**
     * In LIKE each underscore in 'my_space_%' matches any one character, so the pattern is broader
     * than the literal prefix.
     */
    private void upgradeStep16Cleanup(SQLiteDatabase db) {
        db.execSQL("DELETE FROM _sync_times WHERE _name like 'my_space_%'");
    }

    /**
     * Moves version 16 to 17. It adds group fields to _notices and a publisher id to _waterfall,
     * empties _waterfall, extends _contact_invite and _groups, creates _action_credit, and adds
     * level and credit columns to _student.
     */
    private int upgradeStep16(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade version 17");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _group_id TEXT ");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _group_name TEXT ");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _group_old_name TEXT ");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _group_logo TEXT ");
        db.execSQL("DELETE FROM _waterfall");
        db.execSQL("DELETE FROM _sync_times WHERE _name = 'homePage'");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _publisher_id TEXT ");
        db.execSQL("ALTER TABLE _contact_invite ADD COLUMN _pinyin TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _latest_msg_local_count INTEGER ");
        db.execSQL("ALTER TABLE _contact_invite ADD COLUMN _is_uploaded TEXT ");
        // _action_credit stores, for each action id, the minimum and maximum credit added and
        // removed. Its id is a LONG primary key and is not a rowid alias.
        db.execSQL("CREATE TABLE _action_credit (" +
                "_id LONG PRIMARY KEY, " +
                "_type INTEGER, " +
                "_name TEXT, " +
                "_add_credit_min LONG, " +
                "_add_credit_max LONG, " +
                "_decrease_credit_min LONG, " +
                "_decrease_credit_max LONG" +
                ");");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _is_home TEXT");

        db.execSQL("ALTER TABLE _student ADD COLUMN _level LONG NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE _student ADD COLUMN _credit LONG NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE _student ADD COLUMN _honorary_title TEXT");

        return 17;
    }

    /**
     * Moves version 15 to 16. It creates _contact_invite and _friends_news with its two indexes,
     * and adds background, signature and cover columns to the group tables.
     */
    private int upgradeStep15(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade version 16");
        db.execSQL("ALTER TABLE _student ADD COLUMN _signature TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _background TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _distance TEXT ");
        db.execSQL("CREATE TABLE _contact_invite("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_display_name TEXT,"
                        + "_contact_id TEXT,"
                        + "_number TEXT,"
                        + "_photo_id TEXT,"
                        + "_version TEXT,"
                        + "_is_friend TEXT,"
                        + "_is_registered TEXT,"
                        + "_user_id TEXT"
                        + ");"
        );

        // _id INTEGER PRIMARY KEY without AUTOINCREMENT aliases the rowid, so SQLite may reuse the
        // highest id after that row is deleted. The count and flag columns are NOT NULL with
        // defaults of 0.
        db.execSQL("CREATE TABLE _friends_news ("
                + "_id INTEGER PRIMARY KEY,"
                + "_space_id TEXT,"
                + "_owner_id TEXT,"
                + "_space_type INTEGER NOT NULL DEFAULT 0,"
                + "_message_type INTEGER NOT NULL DEFAULT 0,"
                + "_publisher_id TEXT,"
                + "_publisher_name TEXT,"
                + "_publisher_avatar  TEXT,"
                + "_create_time  INTEGER,"
                + "_update_time  INTEGER,"
                + "_message_title TEXT,"
                + "_text_message TEXT,"
                + "_voice_url TEXT,"
                + "_voice_duration INTEGER NOT NULL DEFAULT 0,"
                + "_music_count INTEGER NOT NULL DEFAULT 0,"
                + "_music_name TEXT,"
                + "_contact_count INTEGER NOT NULL DEFAULT 0,"
                + "_photo_count INTEGER NOT NULL DEFAULT 0,"
                + "_video_count INTEGER NOT NULL DEFAULT 0,"
                + "_thumb_url_1 TEXT,"
                + "_thumb_url_2 TEXT,"
                + "_thumb_url_3 TEXT,"
                + "_college TEXT,"
                + "_college_faculty TEXT,"
                + "_file_count INTEGER NOT NULL DEFAULT 0,"
                + "_comment_count INTEGER NOT NULL DEFAULT 0,"
                + "_commendationed INTEGER NOT NULL DEFAULT 0,"
                + "_commendation_count INTEGER NOT NULL DEFAULT 0,"
                + "_shared INTEGER DEFAULT 0, "
                + "_share_count INTEGER NOT NULL DEFAULT 0, "
                + "_thumb_1_width INTEGER, "
                + "_thumb_1_height INTEGER, "
                + "_status INTEGER NOT NULL DEFAULT 0, "
                + "_content_data TEXT, "
                + "_shared_message INTEGER NOT NULL DEFAULT 0 "
                + ");"
        );

        // These CREATE INDEX statements have no IF NOT EXISTS and throw if the index already
        // exists; they speed up ordering by _update_time and filtering by _message_type.
        db.execSQL("CREATE INDEX _friends_news_time_index ON _friends_news (_update_time);");
        db.execSQL("CREATE INDEX _friends_news_type_id_index ON _friends_news (_message_type);");

        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _background TEXT ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _school_group_id TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _signature TEXT ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _signature TEXT ");

        db.execSQL("ALTER TABLE _groups ADD COLUMN _cover_id TEXT ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _cover_id TEXT ");

        return 16;
    }

    /**
     * Moves version 14 to 15. It empties _friend_recommend before adding _reason, adds reply
     * fields to both comment tables and _extend_id to _visitor, and creates _notices and
     * _participants.
     */
    private int upgradeStep14(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade version 15");
        db.execSQL("DELETE FROM _friend_recommend");
        db.execSQL("ALTER TABLE _friend_recommend ADD COLUMN _reason TEXT ");
        // This uses '=' instead of LIKE, so the underscores are literal and only the one sync
        // entry with this exact name is removed.
        db.execSQL("DELETE FROM _sync_times WHERE _name='_friend_recommend_index'");

        db.execSQL("ALTER TABLE _space_comments ADD COLUMN _replied_user_id TEXT");
        db.execSQL("ALTER TABLE _space_comments ADD COLUMN _replied_user_name TEXT");

        db.execSQL("ALTER TABLE _information_comment ADD COLUMN _replied_user_id TEXT");
        db.execSQL("ALTER TABLE _information_comment ADD COLUMN _replied_user_name TEXT");

        db.execSQL("ALTER TABLE _visitor ADD COLUMN _extend_id TEXT");

        // _notices is keyed by a LONG _id, which is not a rowid alias. Later steps add group
        // fields (16), stationery fields (23) and pictures (18).
        db.execSQL("CREATE TABLE _notices(_id LONG PRIMARY KEY," +
                "_user_id TEXT, " +
                "_user_name TEXT, " +
                "_user_avatar TEXT, " +
                "_enterprise_id TEXT, " +
                "_time TEXT, " +
                "_title TEXT, " +
                "_message TEXT, " +
                "_type INTEGER, " +
                "_unread_flag INTEGER, " +
                "_messageid TEXT, " +
                "_message_obj_type INTEGER, " +
                "_object_json TEXT, " +
                "_commendation_count LONG, " +
                "_comment_count LONG, " +
                "_share_count LONG " +
                ");");

        db.execSQL("CREATE TABLE _participants(" +
                "_id LONG PRIMARY KEY ," +
                "_activity_id TEXT, " +
                "_user_id TEXT, " +
                "_user_name TEXT, " +
                "_user_avatar TEXT, " +
                "_schoolname TEXT, " +
                "_departname TEXT, " +
                "_vote_count INTEGER, " +
                "_enter_time LONG, " +
                "_enter_day LONG, " +
                "_is_announced INTEGER, " +
                "_is_promotion INTEGER " +
                ");");

        return 15;
    }

    /**
     * Moves version 13 to 14. It creates the information, rank and photo tables, and adds
     * _info_area to _waterfall, _notify to _groups and _page_logo to _activities.
     */
    private int upgradeStep13(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade from version 13 to 14");
        db.execSQL("CREATE TABLE _information_content ("
                        + "_id TEXT PRIMARY KEY,"
                        + "_add_time LONG,"
                        + "_news_content TEXT"
                        + ");"
        );

        db.execSQL("CREATE TABLE _user_rank ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_user_id TEXT,"
                        + "_name TEXT,"
                        + "_avatar TEXT,"
                        + "_enterprise_id TEXT,"
                        + "_praise_sum INTEGER,"
                        + "_depart_name TEXT,"
                        + "_group_id TEXT,"
                        + "_school_name TEXT"
                        + ");"
        );

        // _info_area and _notify are NOT NULL, so their defaults (0 and 1) fill the rows already
        // in _waterfall and _groups.
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _info_area INTEGER NOT NULL DEFAULT 0");
        db.execSQL("CREATE TABLE _photo_space ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_photo_space_content TEXT"
                + ");"
        );

        db.execSQL("ALTER TABLE _groups ADD COLUMN _notify INTEGER NOT NULL DEFAULT 1");

        db.execSQL("CREATE TABLE _photo_wall ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_user_id TEXT,"
                + "_name TEXT,"
                + "_enterprise_id TEXT,"
                + "_avatar TEXT,"
                + "_savatar TEXT,"
                + "_group_id TEXT"
                + ");"
        );

        db.execSQL("ALTER TABLE _activities ADD COLUMN _page_logo TEXT");
        db.execSQL("CREATE TABLE _information_homepage ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_cid TEXT,"
                        + "_title TEXT, "
                        + "_image TEXT"
                        + ");"
        );
        return 14;

    }

    /**
     * Moves version 12 to 13. It creates the information comment and content tables, and adds a
     * failed job id to _space_messages, a phone number to _user_profiles and an enterprise id to
     * _sync_files.
     */
    private int upgradeStep12(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade from version 12 to 13");
        db.execSQL("CREATE TABLE _information_comment ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_comment_id TEXT,"
                + "_space_id TEXT,"
                + "_publisher_id TEXT,"
                + "_pubilsher_name TEXT,"
                + "_publisher_avatar  TEXT,"
                + "_create_time  INTEGER,"
                + "_text_message TEXT,"
                + "_voice_url TEXT,"
                + "_voice_duration INTEGER NOT NULL DEFAULT 0,"
                + "_music_count INTEGER NOT NULL DEFAULT 0,"
                + "_music_name TEXT,"
                + "_contact_count INTEGER NOT NULL DEFAULT 0,"
                + "_photo_count INTEGER NOT NULL DEFAULT 0,"
                + "_video_count INTEGER NOT NULL DEFAULT 0,"
                + "_thumb_url_1 TEXT,"
                + "_thumb_url_2 TEXT,"
                + "_file_count INTEGER NOT NULL DEFAULT 0,"
                + "_status  INTEGER NOT NULL DEFAULT 0,"
                + "_college  TEXT,"
                + "_college_faculty  TEXT"
                + ");"
        );

        db.execSQL("CREATE TABLE _information_mcontents (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_parent_id TEXT," +
                "_item_id TEXT," +
                "_type INTEGER NOT NULL DEFAULT 0," +
                "_file_type INTEGER NOT NULL DEFAULT 0," +
                "_text_message TEXT," +
                "_object_json TEXT," +
                "_file_local_uri TEXT," +
                "_extend TEXT" +
                ");");

        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _fail_job_id TEXT");

        db.execSQL("ALTER TABLE _user_profiles ADD COLUMN _phone_number TEXT ");
        db.execSQL("ALTER TABLE _sync_files ADD COLUMN _enterprise_id TEXT ");
        return 13;
    }

    /**
     * Moves version 11 to 12. It adds small avatars to _users and _student, creates
     * _act_counts_by_type, rebuilds _visitor and adds three activity count columns stored as TEXT.
     */
    private int upgradeStep11(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade from version 11 to 12");
        db.execSQL("ALTER TABLE _users ADD COLUMN _savatar TEXT");
        db.execSQL("ALTER TABLE _student ADD COLUMN _savatar TEXT");

        db.execSQL("CREATE TABLE _act_counts_by_type ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_group_id TEXT,"
                        + "_type TEXT,"
                        + "_counts TEXT"
                        + ");"
        );

        // Dropping _visitor discards the TEXT-keyed table and its rows from step 8. IF EXISTS
        // keeps the step from failing when that table is absent.
        db.execSQL("DROP TABLE IF EXISTS _visitor");

        db.execSQL("CREATE TABLE _visitor (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_user_id TEXT,"
                + "_name TEXT,"
                + "_avatar TEXT,"
                + "_enterprise_id TEXT,"
                + "_time TEXT,"
                + "_tag TEXT"
                + ");"
        );

        db.execSQL("ALTER TABLE _activities ADD COLUMN _praise_count TEXT");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _message_count TEXT");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _image_count TEXT");
        return 12;
    }

    /**
     * Only clears the _waterfall rows and the 'homePage' sync entry; no schema change is made.
     */
    private int upgradeStep10(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade from version 10 to 11");
        db.execSQL("DELETE FROM _waterfall");
        db.execSQL("DELETE FROM _sync_times WHERE _name = 'homePage'");
        return 11;
    }

    /**
     * Moves version 9 to 10. It creates _friend_recommend, _citys and _things_school, adds
     * birthplace and education fields to _student, and resets the province, school and temporary
     * group data before extending those tables.
     */
    private int upgradeStep9(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade from version 9 to 10");
        db.execSQL("CREATE TABLE _friend_recommend ("
                        + "_id TEXT PRIMARY KEY,"
                        + "_name TEXT,"
                        + "_avatar TEXT,"
                        + "_enterprise_id TEXT,"
                        + "_school_name TEXT,"
                        + "_faculty_name TEXT"
                        + ");"
        );

        db.execSQL("ALTER TABLE _student ADD COLUMN _birth_province_id INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _birth_province TEXT ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _birth_city_id INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _birth_city TEXT ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _top_edu_type INTEGER DEFAULT 0");

        db.execSQL("CREATE TABLE _citys ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_server_id TEXT,"
                        + "_name TEXT,"
                        + "_province_id INTEGER"
                        + ");"
        );

        // _province and its sync entry are cleared before _provincity is added, so the column is
        // never left at its default 0 on rows stored earlier.
        db.execSQL("DELETE FROM _sync_times WHERE _name = '_province'");
        db.execSQL("DELETE FROM _province");
        db.execSQL("ALTER TABLE _province ADD COLUMN _provincity INTEGER DEFAULT 0 ");

        db.execSQL("CREATE TABLE _things_school ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_school_id TEXT,"
                + "_school_name TEXT,"
                + "_school_province TEXT,"
                + "_student_counts TEXT,"
                + "_type TEXT,"
                + "_unread_counts TEXT"
                + ");"
        );

        db.execSQL("ALTER TABLE _groups ADD COLUMN _new_msg INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _new_msg_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _latest_msg_name TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _latest_msg_time TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _latest_msg_type INTEGER ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _latest_msg_text TEXT ");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _code_type TEXT ");

        // The _school rows and their '_school_' sync entries are cleared before _city_id is added;
        // step 24 repeats this pattern for _short_name.
        db.execSQL("DELETE FROM _school");
        db.execSQL("DELETE FROM _sync_times WHERE _name like '_school_%'");
        db.execSQL("ALTER TABLE _school ADD COLUMN _city_id TEXT ");

        // 清空tmp表
        db.execSQL("delete from _groups_tmp");
        // 给群tmp表添加搜索类型
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _search_type TEXT");
        return 10;
    }

    /**
     * Moves version 8 to 9. It adds thumbnail size and praise/share counters to _space_messages,
     * visit counters to _student, the first _visitor table and _invite_message_id to _groups.
     */
    private int upgradeStep8(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade from version 8 to 9");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _thumb_1_width INTEGER ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _thumb_1_height INTEGER ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _commendation_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _share_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _commendationed INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _shared INTEGER DEFAULT 0 ");

        db.execSQL("ALTER TABLE _student ADD COLUMN _secret_crush_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _praise_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _visit_count INTEGER DEFAULT 0 ");

        // This _visitor keys on a TEXT _id with no separate user column; upgradeStep11 drops it
        // and creates a different layout, which is what every later step alters.
        db.execSQL("CREATE TABLE _visitor (" +
                "_id TEXT PRIMARY KEY," +
                "_name TEXT," +
                "_avatar TEXT," +
                "_enterprise_id TEXT," +
                "_time TEXT" +
                ");");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _invite_message_id TEXT ");

        return 9;
    }

    /**
     * Moves version 7 to 8. It creates _waterfall, adds cover fields to _student, and removes some
     * _space_messages rows together with the 'campus_space' sync entries.
     */
    private int upgradeStep7(SQLiteDatabase db) {
        AppLogger.debug("db","upgrade from version 7 to 8");

        db.execSQL("CREATE TABLE _waterfall ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_info_id TEXT,"
                + "_image TEXT,"
                + "_image_w TEXT,"
                + "_image_h TEXT,"
                + "_label TEXT,"
                + "_title TEXT,"
                + "_comment TEXT,"
                + "_forward TEXT,"
                + "_praised TEXT,"
                + "_publisher_type TEXT,"
                + "_publisher_name TEXT,"
                + "_publisher_avatar TEXT,"
                + "_publisher_time TEXT,"
                + "_code TEXT"
                + ");"
        );

        db.execSQL("ALTER TABLE _student ADD COLUMN _cover_id INTEGER ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _cover_url TEXT ");
        // Only rows matching both conditions, _space_type '4' and _message_type '0', are deleted;
        // other space messages stay.
        db.execSQL("DELETE FROM _space_messages WHERE _space_type = '4' AND  _message_type = '0'");

        db.execSQL("DELETE FROM _sync_times WHERE _name like 'campus_space%'");
        return 8;
    }

    /**
     * Clears the activity rows and their sync entries before adding _enter_flag, so no stored
     * activity has a NULL flag.
     */
    private int upgradeStep6(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 6 to 7.");
        db.execSQL("DELETE FROM _sync_times WHERE _name LIKE '_activities%'");
        db.execSQL("DELETE FROM _activities");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _enter_flag TEXT");
        return 7;
    }

    private int upgradeStep5(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 5 to 6.");
        db.execSQL("ALTER TABLE _group_members ADD COLUMN _member_avatar TEXT ");
        return 6;
    }

    /**
     * DROP IF EXISTS followed by CREATE rebuilds _parttime_job from scratch on both the create and
     * upgrade paths; any job rows are lost.
     */
    private int upgradeStep4(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 4");
        db.execSQL("DROP TABLE IF EXISTS _parttime_job");

        db.execSQL("CREATE TABLE _parttime_job ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_info_id TEXT,"
                        + "_title TEXT,"
                        + "_city TEXT,"
                        + "_summary TEXT,"
                        + "_addtime TEXT,"

                        + "_company_name TEXT,"
                        + "_company_ins TEXT,"
                        + "_company_type TEXT,"
                        + "_company_size TEXT,"

                        + "_job_name TEXT,"
                        + "_salary TEXT,"
                        + "_education TEXT,"
                        + "_work_exp TEXT,"
                        + "_recruit_count TEXT,"
                        + "_work_place TEXT,"
                        + "_work_time TEXT,"
                        + "_job_des TEXT,"
                        + "_contact TEXT,"
                        + "_contact_number TEXT,"
                        + "_company_address TEXT,"
                        + "_company_introduce TEXT,"
                        + "_pubtime TEXT"

                        + ");"
        );
        return 5;
    }

    /**
     * Moves version 3 to 4. It rebuilds _information, adds member and creator columns to both
     * group tables, _search_words to _groups_tmp only, and _telecom_flag to _activities.
     */
    private int upgradeStep3(SQLiteDatabase db) {
        AppLogger.debug("db","update from version 3");
        db.execSQL("DROP TABLE IF EXISTS _information");

        // Each _information row holds two items side by side, with suffixes _1 and _2, and the
        // shared _sequence, _type and _flag columns.
        db.execSQL("CREATE TABLE _information ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_sequence TEXT,"
                        + "_type TEXT,"
                        + "_flag TEXT,"

                        + "_info_id_1 TEXT,"
                        + "_title_1 TEXT,"
                        + "_content_1 TEXT,"
                        + "_summary_1 TEXT,"
                        + "_image_1 TEXT,"
                        + "_addtime_1 TEXT,"
                        + "_m_width_1 TEXT,"
                        + "_m_height_1 TEXT,"
                        + "_s_width_1 TEXT,"
                        + "_s_height_1 TEXT,"

                        + "_info_id_2 TEXT,"
                        + "_title_2 TEXT,"
                        + "_content_2 TEXT,"
                        + "_summary_2 TEXT,"
                        + "_image_2 TEXT,"
                        + "_addtime_2 TEXT,"
                        + "_m_width_2 TEXT,"
                        + "_m_height_2 TEXT,"
                        + "_s_width_2 TEXT,"
                        + "_s_height_2 TEXT"
                        + ");"
        );

        db.execSQL("ALTER TABLE _groups ADD COLUMN _member_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _creator_avatar TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _creator_name TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _isinvited_group INTEGER DEFAULT 0 ");

        // _groups_tmp is emptied before its columns are added, while _groups keeps its rows and
        // gets the defaults 0 and NULL.
        db.execSQL("DELETE FROM  _groups_tmp");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _member_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _creator_avatar TEXT ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _creator_name TEXT ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _isinvited_group INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _search_words TEXT ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _telecom_flag TEXT");
        return 4;
    }
    /**
     * Empties or drops the application tables inside one transaction. Every table named in a
     * delete must exist: a missing one throws, and the whole transaction is then rolled back.
     */
    @Override
    protected void clearTables(SQLiteDatabase db, boolean keep) {
        try {
            db.beginTransaction();
            // Passing "1" as the where clause matches every row, so each delete empties its table
            // and returns the number of rows removed.
            db.delete("_friends", "1", null);
            db.delete("_contacts", "1", null);
            // _user_profiles is emptied only when keep is true; with keep false its rows stay.
            if (keep) {
                db.delete("_user_profiles", "1", null);
            }
            db.delete("_notifications", "1", null);
            // _conversations, _personal_messages, _pms_mcontents, _push_call_log, _channels,
            // _schedules and _videos are dropped rather than emptied, so they no longer exist
            // after this call. IF EXISTS lets the drops succeed when a table is already gone.
            db.execSQL("DROP TABLE IF EXISTS _conversations");
            db.execSQL("DROP TABLE IF EXISTS _personal_messages");
            db.execSQL("DROP TABLE IF EXISTS _pms_mcontents");
            db.delete("_space_messages", "1", null);
            db.delete("_space_comments", "1", null);
            db.delete("_space_mcontents", "1", null);
            db.delete("_sync_files", "1", null);
            db.delete("_groups", "1", null);
            db.delete("_group_members", "1", null);
            db.delete("_sync_times", "1", null);
            db.delete("_uploads", "1", null);
            db.execSQL("DROP TABLE IF EXISTS _push_call_log");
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
            db.delete("_user_nearby", "1", null);
            db.execSQL("DROP TABLE IF EXISTS _channels");
            db.execSQL("DROP TABLE IF EXISTS _schedules");
            db.execSQL("DROP TABLE IF EXISTS _videos");
            db.delete("_funny_test_record", "1", null);
            // Marking the transaction successful is the last statement, so the deletes and drops
            // are committed only when every one of them has succeeded.
            db.setTransactionSuccessful();
        } finally {
            // endTransaction runs even when a statement throws. Without the success mark it rolls
            // back every delete and drop, including the drops, since SQLite changes to the schema
            // are transactional, and the exception still propagates.
            db.endTransaction();
        }
    }
}
