/*
 * Builds and migrates the app's SQLite schema in the file db_loocha.db, up to version 39, on top
 * of DatabaseManager. A new database gets super.onCreate and then the schema step for each version
 * from 4 to 39 that has one, in ascending order, so it ends with the same tables and columns as an
 * upgraded database. onUpgrade moves a local version counter forward from the stored version. Each
 * block runs its step and then bumps the counter so the next block matches. Some blocks also clear
 * cached rows and sync marks, which onCreate skips. The steps are not written to be repeated: a
 * plain CREATE TABLE or ALTER TABLE ADD COLUMN fails when its table or column already exists.
 */
package com.teltano.loochadroid.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.provider.processor.FileProcessor;
import com.teltano.loochadroid.utils.AppLogger;

public class CampusDatabaseManager extends DatabaseManager {

    /**
     * Passes the file name and schema version 39 to the base class. 39 is the version the last
     * onUpgrade block reaches and the last onCreate step is labelled with. Adding a schema step
     * therefore means raising this number, adding an onUpgrade block that moves oldVersion on from
     * 39, and adding the same call to onCreate.
     */
    public CampusDatabaseManager(Context context) {
        super(context, "db_loocha.db", null, 39);
    }

    /**
     * Repeats the literal the constructor passes to super; when renaming the file, change both so
     * they keep naming the same database.
     */
    @Override
    protected String databaseFileName() {
        return "db_loocha.db";
    }

    /**
     * Calls the base onCreate before anything else, because the steps below alter tables such as
     * _student, _groups, _activities and _personal_messages that none of them creates. It then
     * replays the migration steps in version order. Steps that only onUpgrade calls are left out:
     * upgradeFromVersion2, removeTmpFiles, dropObsoleteTablesV36, cleanDuplicateFriends and the
     * cache and sync-mark cleanups.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        createInformationTable(db); // Version 4
        createPartTimeJobTable(db); // Version 5
        addMemberAvatarColumn(db); // Version 6
        clearActivitiesAndAddEnterFlag(db); // Version 7
        createWaterfallTable(db); // Version 8
        addThumbColumns(db); // Version 9
        createFriendRecommendTable(db); // Version 10
        clearWaterfallCache(db); // Version 11
        createActCountsAndVisitor(db); // Version 12
        createInformationCommentTables(db); // Version 13
        createInformationTables(db); // Version 14
        addRecommendReplyColumns(db); // Version 15
        addSignatureAndContactInvite(db); // Version 16
        addGroupNoticeColumns(db); // Version 17
        addFunnyTestAndGoodsTables(db); // Version 18
        addCompeteInfoColumns(db); // Version 19
        rebuildConversationsTable(db); // Version 20
        addCarrierCityColumns(db); // Version 21
        createMessageTables(db); // Version 22
        // Calls the override declared further down, so the base createMessageTables runs at this
        // point too, followed by this class's version 22 changes.
        addUserFlagColumns(db);// Version 23
        addStationeryColumns(db);// Version 24
        createAppInfoAndSchoolInfo(db); // Version 25
        createActivityResultTables(db);// Version 26
        addStudentConstellation(db);// Version 27
        addPairColumns(db);// Version 28
        createWaterfallHotTable(db);// Version 29
        addParticipantGenderVoting(db);// Version 30
        // Besides adding columns, this step calls recreateConversationTriggers, which installs the
        // _personal_messages triggers and the unique pair index on _conversations; it is the only
        // step in this list that does so.
        addGroupVerifyColumns(db);// Version 31
        addCommunityNameColumn(db);// Version 32
        addWebLinkColumns(db);// Version 33
        addSchoolTypeAndGroupLoc(db);//Version 34
        // Version 35 has no schema step, because its upgrade block only moves the counter, so this
        // list goes from 34 straight to 36.
        addStudentRealNameColumns(db);//Version 36
        addVisitorAndAppInfoColumns(db);//Version 37
        addMcontentsBufColumn(db);//Version 38
        // Last step; it matches the final onUpgrade block, which leaves the counter at 39, the
        // version the constructor passes.
        addConversationFlagColumns(db);//Version 39
    }

    /**
     * oldVersion is reassigned at the end of each block, so the if statements form a chain that
     * runs from the stored version to 39. For example, a database at 36 runs
     * addVisitorAndAppInfoColumns (to 37), then addMcontentsBufColumn (to 38), then
     * addConversationFlagColumns (to 39). A database at 2 runs every block. The blocks must stay
     * in ascending order, since each only sees the counter left by the block above. newVersion is
     * never read, and a stored version below 2 matches no block, so nothing runs for it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version 2 step is inherited, and only this upgrade path calls it.
        if (oldVersion == 2) {
            upgradeFromVersion2(db);
            oldVersion = 3;
        }
        if (oldVersion == 3) {
            createInformationTable(db);
            oldVersion = 4;
        }
        if (oldVersion == 4) {
            createPartTimeJobTable(db);
            oldVersion = 5;
        }
        if (oldVersion == 5) {
            addMemberAvatarColumn(db);
            oldVersion = 6;
        }
        if (oldVersion == 6) {
            clearActivitiesAndAddEnterFlag(db);
            oldVersion = 7;
        }
        if (oldVersion == 7) {
            createWaterfallTable(db);
            oldVersion = 8;
        }
        if (oldVersion == 8) {
            addThumbColumns(db);
            oldVersion = 9;
        }
        if (oldVersion == 9) {
            createFriendRecommendTable(db);
            oldVersion = 10;
        }
        if (oldVersion == 10) {
            clearWaterfallCache(db);
            oldVersion = 11;
        }
        if (oldVersion == 11) {
            createActCountsAndVisitor(db);
            oldVersion = 12;
        }
        if (oldVersion == 12) {
            createInformationCommentTables(db);
            oldVersion = 13;
        }
        if (oldVersion == 13) {
            createInformationTables(db);
            oldVersion = 14;
        }
        if (oldVersion == 14) {
            addRecommendReplyColumns(db);
            oldVersion = 15;
        }
        if (oldVersion == 15) {
            addSignatureAndContactInvite(db);
            oldVersion = 16;
            // Runs only on upgrades that pass through 15 to 16. It is called after the counter
            // moves but still inside this block, so it runs once per such upgrade, and onCreate
            // never calls it.
            FileProcessor.removeTmpFiles();
        }
        if (oldVersion == 16) {
            addGroupNoticeColumns(db);
            // Upgrade-only cleanup paired with the version 17 step; a new database never runs it.
            cleanMySpaceSyncTimes(db);
            oldVersion = 17;
        }
        if (oldVersion == 17) {
            addFunnyTestAndGoodsTables(db);
            oldVersion = 18;
        }
        if (oldVersion == 18) {
            addCompeteInfoColumns(db);
            // Must come after addCompeteInfoColumns, which adds the _friends._flag column that
            // this cleanup writes.
            cleanDuplicateFriends(db);
            oldVersion = 19;
        }
        if (oldVersion == 19) {
            rebuildConversationsTable(db);
            oldVersion = 20;
        }
        if (oldVersion == 20) {
            addCarrierCityColumns(db);
            oldVersion = 21;
        }
        if (oldVersion == 21) {
            createMessageTables(db);
            oldVersion = 22;
        }
        if (oldVersion == 22) {
            addUserFlagColumns(db);
            oldVersion = 23;
        }
        if (oldVersion == 23) {
            addStationeryColumns(db);
            oldVersion = 24;
        }
        if (oldVersion == 24) {
            createAppInfoAndSchoolInfo(db);
            oldVersion = 25;
        }
        if (oldVersion == 25) {
            createActivityResultTables(db);
            // Runs after createActivityResultTables in the same block, so the cached activities
            // are emptied once their new columns exist.
            clearActivitiesCache(db);
            oldVersion = 26;
        }
        if(oldVersion==26){
            addStudentConstellation(db);
            oldVersion = 27;
        }
        if(oldVersion==27){
            addPairColumns(db);
            oldVersion = 28;
        }
        if(oldVersion==28){
            createWaterfallHotTable(db);
            // Upgrade-only; it follows the version 29 schema step and deletes friend-related sync
            // marks.
            cleanFriendSyncTimes(db);
            oldVersion = 29;
        }
        if(oldVersion==29){
            addParticipantGenderVoting(db);
            oldVersion = 30;
        }
        if(oldVersion==30){
            addGroupVerifyColumns(db);
            // Must follow addGroupVerifyColumns, so that both group tables are emptied only after
            // they gain their new columns.
            clearGroupsCache(db);
            oldVersion = 31;
        }
        if(oldVersion==31){
            addCommunityNameColumn(db);
            oldVersion = 32;
        }
        if(oldVersion==32){
            addWebLinkColumns(db);
            // Must follow addWebLinkColumns, because it copies _display_time into the
            // _personal_messages._update_time column that step adds.
            cleanupInviteMessages(db);
            oldVersion = 33;
        }
        if(oldVersion==33){
            addSchoolTypeAndGroupLoc(db);
            oldVersion = 34;
        }
        // Version 35 brought no schema change; the block only moves the counter so that the chain
        // continues into the next block.
        if(oldVersion==34){
            oldVersion = 35;
        }
        if(oldVersion==35){
            addStudentRealNameColumns(db);
            // Runs after addStudentRealNameColumns in the same block and, like the other
            // upgrade-only steps, is absent from onCreate.
            dropObsoleteTablesV36(db);
            oldVersion = 36;
        }
        if(oldVersion==36){
            addVisitorAndAppInfoColumns(db);
            oldVersion = 37;
        }
        if(oldVersion==37){
            addMcontentsBufColumn(db);
            oldVersion = 38;
        }
        // Final block; without it, a database stored at 38 would stay at 38's schema even though
        // the helper reports 39.
        if(oldVersion==38){
            addConversationFlagColumns(db);
            oldVersion = 39;
        }
    }

    /**
     * Version 39 step. Existing conversations read 0 in _up_top and _at_flag, and existing
     * activities read NULL in _need_login. The delete trigger in recreateConversationTriggers
     * copies c._up_top and c._at_flag in its REPLACE. REPLACE rewrites the whole row, and any
     * column it leaves out falls back to its default.
     */
    private void addConversationFlagColumns(SQLiteDatabase db) {
        //_conversations: add _up_top, _at_flag
        db.execSQL("ALTER TABLE _conversations ADD COLUMN _up_top INTEGER DEFAULT '0'; ");
        db.execSQL("ALTER TABLE _conversations ADD COLUMN _at_flag INTEGER DEFAULT '0'; ");
        //_activities: add _need_login
        db.execSQL("ALTER TABLE _activities ADD COLUMN _need_login TEXT; ");
    }

    private void addMcontentsBufColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _personal_messages ADD COLUMN _mcontents_buf TEXT; ");
    }

    /**
     * Version 37 step. None of these columns has a default, so existing rows read NULL in each of
     * them. LONG is not a SQLite type keyword. Under the affinity rules, a type name containing
     * none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC affinity, and this
     * holds for every LONG column in this class.
     */
    private void addVisitorAndAppInfoColumns(SQLiteDatabase db) {
        //_visitor: add _gender, _school
        db.execSQL("ALTER TABLE _visitor ADD COLUMN _gender INTEGER; ");
        db.execSQL("ALTER TABLE _visitor ADD COLUMN _school TEXT; ");
        //_user_rank add _gender,_birthday,_update_time
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _gender INTEGER; ");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _birthday TEXT; ");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _update_time LONG; ");
        //_app_info add _max_score,_user_count,_rank_type, _data_buf
        db.execSQL("ALTER TABLE _app_info ADD COLUMN _max_score TEXT; ");
        db.execSQL("ALTER TABLE _app_info ADD COLUMN _user_count TEXT; ");
        db.execSQL("ALTER TABLE _app_info ADD COLUMN _rank_type TEXT; ");
        db.execSQL("ALTER TABLE _app_info ADD COLUMN _data_buf TEXT; ");
    }

    private void addStudentRealNameColumns(SQLiteDatabase db) {
        //_student add _real_name, _real_name_pr
        db.execSQL("ALTER TABLE _student ADD COLUMN _real_name TEXT; ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _real_name_pr INTEGER; ");
    }

    /**
     * Version 36 step, run only on upgrade. IF EXISTS lets each drop pass on a database where that
     * table is absent. It ends by dropping and recreating the conversation triggers and the unique
     * index through recreateConversationTriggers, as the version 31 step also does.
     */
    private void dropObsoleteTablesV36(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 35 to 36");
        //drop table _weather
        db.execSQL("DROP TABLE IF EXISTS _weather");
        //drop table _phone_info
        db.execSQL("DROP TABLE IF EXISTS _phone_info");
        //drop table _user_course_info
        db.execSQL("DROP TABLE IF EXISTS _user_course_info");
        //drop table _pair_recommend
        db.execSQL("DROP TABLE IF EXISTS _pair_recommend");
        //drop table _task_user_info
        db.execSQL("DROP TABLE IF EXISTS _task_user_info");
        recreateConversationTriggers(db);
    }

    /**
     * Version 34 step. _school_type defaults to the text '0', so existing activities read '0'
     * rather than NULL. _groups and _groups_tmp receive the same new column here, as they do in
     * several other steps that change the two group tables together.
     */
    private void addSchoolTypeAndGroupLoc(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 33 to 34");
        //activities add school type.
        db.execSQL("ALTER TABLE _activities ADD COLUMN _school_type TEXT DEFAULT '0'; ");

        //groups add group_loc.
        db.execSQL("ALTER TABLE _groups ADD COLUMN _group_loc TEXT; ");

        //groups_tmp add group_loc.
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _group_loc TEXT; ");
    }

    /**
     * Version 33 step. It alters _waterfall_hot, so it must stay after createWaterfallHotTable
     * (version 29); afterwards _waterfall and _waterfall_hot again carry the same columns apart
     * from _hot_scores. The new _personal_messages._update_time has no default. The upgrade block
     * fills it right after this step, through cleanupInviteMessages.
     */
    private void addWebLinkColumns(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 32 to 33");
        //space mesages add web link.
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _web_link TEXT; ");

        //friend_news add web link.
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _web_link TEXT; ");

        //waterfall add web link.
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _web_link TEXT; ");

        //waterfall hot add web link.
        db.execSQL("ALTER TABLE _waterfall_hot ADD COLUMN _web_link TEXT; ");

        //add pm update time.
        db.execSQL("ALTER TABLE _personal_messages ADD COLUMN _update_time TEXT; ");

        //add funny test record.
        db.execSQL("CREATE TABLE _funny_test_record (" +
                "_test_id LONG PRIMARY KEY," +//测试id
                "_time LONG" +//时间
                ");");
    }

    /**
     * Upgrade-only cleanup for version 33. The two LIKE patterns are built from string resources
     * read at upgrade time, so they match text in the language the app uses at that moment. Each
     * pattern is the resource text followed by ], wrapped in %. For a resource value X, any
     * conversation whose _display_text contains X] is deleted. The step then empties
     * _contact_invite and the invite reward sync marks, copies _display_time into _update_time for
     * every personal message, and resets every conversation's _message_type to '0'.
     */
    private void cleanupInviteMessages(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 32 to 33 up");
        //delete the invite message.
        db.delete("_conversations", "_display_text like ? OR _display_text like ?",
                new String[]{"%"+BaseApplication.getInstance().getString(R.string.string_pms_conversation_friend_request)+"]%",
                        "%"+BaseApplication.getInstance().getString(R.string.string_pms_conversation_close_friend_request)+"]%"});
        //delete the contact invite related reward.
        db.execSQL("DELETE FROM _contact_invite");
        // In LIKE, each _ matches any one character and % matches any run of characters, and
        // matching ignores ASCII case. This pattern therefore matches _invite_reward_1 and also
        // any name with any character in place of either underscore. The same holds for the other
        // _sync_times patterns in this class.
        db.execSQL("DELETE FROM _sync_times WHERE _name like '_invite_reward%'");
        //set update time as display time.
        db.execSQL("UPDATE _personal_messages SET _update_time = _display_time");
        //reset conversation message type.
        db.execSQL("UPDATE _conversations SET _message_type = '0'");
    }

    private void addCommunityNameColumn(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 31 to 32");
        //add community name
        db.execSQL("ALTER TABLE _activities ADD COLUMN _community_name TEXT; ");
    }

    /**
     * Version 31 step. _personal_messages gains _name and _avatar before
     * recreateConversationTriggers runs. The insert trigger reads new._name and new._avatar, and
     * the delete trigger reads p._name and p._avatar, so those two ALTERs must stay above the
     * trigger call. _groups and _groups_tmp both gain _verify and _school_name.
     */
    private void addGroupVerifyColumns(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 30 to 31");
        //information comment add floor column
        db.execSQL("ALTER TABLE _information_comment ADD COLUMN _floor INTEGER DEFAULT 0; ");

        //app_info add open_class
        db.execSQL("ALTER TABLE _app_info ADD COLUMN _open_class_name TEXT; ");

        //groups add verify and school_name
        db.execSQL("ALTER TABLE _groups ADD COLUMN _verify INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _school_name TEXT; ");

        //groups_tmp add verify and school_name
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _verify INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _school_name TEXT; ");

        //group member add school_name
        db.execSQL("ALTER TABLE _group_members ADD COLUMN _school_name TEXT; ");

        //participants add url
        db.execSQL("ALTER TABLE _participants ADD COLUMN _url TEXT; ");

        db.execSQL("ALTER TABLE _personal_messages ADD COLUMN _name TEXT; ");
        db.execSQL("ALTER TABLE _personal_messages ADD COLUMN _avatar TEXT; ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _community_group_id TEXT; ");

        recreateConversationTriggers(db);
    }

    /**
     * Upgrade-only companion of the version 31 step. It empties both group tables and the sync
     * marks matching _groups_%. No group cached before the upgrade is left holding NULL in the
     * _verify and _school_name columns added just before.
     */
    private void clearGroupsCache(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 30 to 31up");
        //clear the groups.
        db.execSQL("delete from _groups");
        db.execSQL("delete from _groups_tmp");
        db.execSQL("DELETE FROM _sync_times WHERE _name like '_groups_%'");
    }

    /**
     * Version 30 step; the extra spaces before TEXT do not change the declared type, so all three
     * columns are plain TEXT with no default.
     */
    private void addParticipantGenderVoting(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 29 to 30");
        db.execSQL("ALTER TABLE _participants ADD COLUMN _gender  TEXT; ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _voting_start  TEXT; ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _voting_end  TEXT; ");
    }

    /**
     * Upgrade-only, paired with createWaterfallHotTable. It deletes every _sync_times row matching
     * _friend%, which, given LIKE's one-character _, covers names starting with _friend.
     */
    private void cleanFriendSyncTimes(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 28 to 29up");
        db.execSQL("DELETE FROM _sync_times WHERE _name LIKE '_friend%'");
    }

    /**
     * Version 29 step. _waterfall_hot is created with every column that _waterfall has gained by
     * version 28, with the same types and defaults, plus _hot_scores. Once all steps have run, the
     * two tables differ only by that column. A later step that adds a column to _waterfall, as
     * addWebLinkColumns does, should add it here as well. The step also adds sharing and buffer
     * columns to _space_messages and _friends_news.
     */
    private void createWaterfallHotTable(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 28 to 29");
        db.execSQL("CREATE TABLE _waterfall_hot (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_info_id TEXT," +
                "_image TEXT," +
                "_image_w TEXT," +
                "_image_h TEXT," +
                "_label TEXT," +
                "_title TEXT," +
                "_comment TEXT," +
                "_forward TEXT," +
                "_praised TEXT," +
                "_publisher_type TEXT," +
                "_publisher_name TEXT," +
                "_publisher_avatar TEXT," +
                "_publisher_time TEXT," +
                "_code TEXT," +
                "_pair_number INTEGER DEFAULT 0," +
                "_is_pair TEXT," +
                "_src_h INTEGER DEFAULT 0," +
                "_src_w INTEGER DEFAULT 0," +
                "_stationery_name TEXT," +
                "_stationery_font_size TEXT," +
                "_stationery_text_color TEXT," +
                "_flag INTEGER DEFAULT 0," +
                "_video_schedule_start_time LONG," +
                "_video_schedule_end_time LONG," +
                "_pk_status TEXT," +
                "_total_score TEXT," +
                "_owner_id TEXT," +
                "_page_index INTEGER NOT NULL DEFAULT 0," +
                "_large_image TEXT," +
                "_extra_type INTEGER DEFAULT 0," +
                "_publisher_id TEXT," +
                "_info_area INTEGER NOT NULL DEFAULT 0," +
                "_code_type TEXT," +
                "_hot_scores INTEGER DEFAULT 0);");

        // SQLite accepts NOT NULL in ALTER TABLE ADD COLUMN only when a non-null DEFAULT is also
        // given, because existing rows need a value. Every NOT NULL column that this class adds by
        // ALTER carries one.
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _shared_message  INTEGER NOT NULL DEFAULT 0; ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _share_attach_text TEXT; ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _message_info_buf TEXT; ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _message_info_buf TEXT; ");
    }

    /**
     * Version 28 step. It adds pair columns to _waterfall, _space_messages and _friends_news, and
     * _floor to _space_comments. It extends _compete_info, which must already exist from the
     * version 19 step. All new TEXT columns start as NULL, and the INTEGER ones start at 0.
     */
    private void addPairColumns(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 27 to 28");
        //waterfall
        db.execSQL("ALTER TABLE _waterfall " + "ADD COLUMN _pair_number INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _waterfall " + "ADD COLUMN _is_pair TEXT; ");
        //space message
        db.execSQL("ALTER TABLE _space_messages " + "ADD COLUMN _pair_number INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _space_messages " + "ADD COLUMN _is_pair TEXT; ");
        db.execSQL("ALTER TABLE _space_messages " + "ADD COLUMN _can_rush_pair TEXT; ");
        //space comment add _floor
        db.execSQL("ALTER TABLE _space_comments " + "ADD COLUMN _floor INTEGER DEFAULT 0; ");
        //friends news
        db.execSQL("ALTER TABLE _friends_news " + "ADD COLUMN _pair_number INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _friends_news " + "ADD COLUMN _is_pair TEXT; ");
        db.execSQL("ALTER TABLE _friends_news " + "ADD COLUMN _can_rush_pair TEXT; ");

        //compete info
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _type INTEGER DEFAULT 0; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _champion_gender TEXT; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _champion_consellation TEXT; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _challenger_gender TEXT; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _challenger_consellation TEXT; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _prefer_flag TEXT; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _prefer_count TEXT; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _share_flag TEXT; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _share_count TEXT; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _champion_text TEXT; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _challenger_text TEXT; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _champion_voice_duration TEXT; ");
        db.execSQL("ALTER TABLE _compete_info " + "ADD COLUMN _challenge_voice_duration TEXT; ");
    }

    private void addStudentConstellation(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 26 to 27");
        //student constellation.
        db.execSQL("ALTER TABLE _student " + "ADD COLUMN _constellation TEXT; ");

        //visitor vote_count && exten_record_id
        db.execSQL("ALTER TABLE _visitor " + "ADD COLUMN _vote_count INTEGER; ");
        db.execSQL("ALTER TABLE _visitor " + "ADD COLUMN _exten_record_id LONG; ");

        //participants:add pinyin
        db.execSQL("ALTER TABLE _participants " + "ADD COLUMN _pinyin TEXT; ");
    }


    /**
     * Version 26 step. The three new tables declare _id LONG PRIMARY KEY. Only a column declared
     * exactly INTEGER PRIMARY KEY becomes the rowid alias, so here _id is an ordinary unique key:
     * values are not generated on insert, and two rows with the same _id conflict. _query_id
     * defaults to the text '0' and _scope_flag and _order_flag to 0.
     */
    private void createActivityResultTables(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 25 to 26");
        //add activity column verify state
        db.execSQL("ALTER TABLE _activities " + "ADD COLUMN _verifystate TEXT; ");
        //add scope flag.
        db.execSQL("ALTER TABLE _activities " + "ADD COLUMN _scope_flag INTEGER DEFAULT 0;");
        //add _enroll_flag,_result_flag,_play_flag,_order_flag
        db.execSQL("ALTER TABLE _activities " + "ADD COLUMN _enroll_flag TEXT ;");
        db.execSQL("ALTER TABLE _activities " + "ADD COLUMN _result_flag TEXT ;");
        db.execSQL("ALTER TABLE _activities " + "ADD COLUMN _play_flag TEXT ;");
        db.execSQL("ALTER TABLE _activities " + "ADD COLUMN _order_flag INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE _activities " + "ADD COLUMN _query_id TEXT DEFAULT '0';");

        //create new tables
        //message info table.
        db.execSQL("CREATE TABLE _activity_result_message (" +
                "_id LONG PRIMARY KEY," +
                "_message_Id TEXT," +
                "_group_Id TEXT," +
                "_label TEXT," +
                "_time TEXT," +
                "_disable TEXT" +
                ");");
        //player table
        db.execSQL("CREATE TABLE _activity_result_player (" +
                "_id LONG PRIMARY KEY," +
                "_avatar TEXT," +
                "_activity_id TEXT," +
                "_enterprise_id TEXT," +
                "_time TEXT," +
                "_name TEXT," +
                "_type INTEGER," +
                "_user_id TEXT," +
                "_verifyState TEXT" +
                ");");
        //member table
        db.execSQL("CREATE TABLE _activity_result_member (" +
                "_id LONG PRIMARY KEY," +
                "_avatar TEXT," +
                "_activity_id TEXT," +
                "_enterprise_id TEXT," +
                "_time TEXT," +
                "_name TEXT," +
                "_type INTEGER," +
                "_user_id TEXT," +
                "_message_id TEXT," +
                "_verifyState TEXT" +
                ");");

    }

    /**
     * Upgrade-only companion of the version 26 step. It empties _activities, _participants and the
     * sync marks matching _activities%. No activity cached before the upgrade keeps NULL in the
     * columns that step added.
     */
    private void clearActivitiesCache(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 25 to 26up");
        //clear the activities and participants info.
        db.execSQL("DELETE FROM _activities;");
        db.execSQL("DELETE FROM _participants;");
        //delete the sync times.
        db.execSQL("DELETE FROM _sync_times WHERE _name LIKE '_activities%'");
    }

    /**
     * Version 25 step. _school rows and their sync marks are deleted before _short_name is added,
     * so no cached school lacks it. _app_info._type has a DEFAULT but no type name, so that column
     * has no affinity and stores values as given. _app_info and _school_info are not in
     * clearAllTables.
     */
    private void createAppInfoAndSchoolInfo(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 24 to 25");
        //add _app_info table
        db.execSQL("CREATE TABLE _app_info (" +
                "_id LONG PRIMARY KEY," +// ID
                "_name TEXT," +//名称
                "_desc TEXT," +//描述
                "_icon TEXT," +//icon
                "_link TEXT," +//下载链接
                "_version TEXT," +//版本号
                "_package_name TEXT," +//包名
                "_phone_flag TEXT," +//手机标签
                "_app_flag TEXT," +//应用标签
                "_type DEFAULT 0," +//更新类型
                "_time LONG," +//更新添加时间
                "_update_time LONG" +//上次更新时间
                ");");
        //清空学校信息
        db.execSQL("DELETE FROM _sync_times WHERE _name LIKE '_school_%'");
        // WHERE 1 is true for every row, so this empties _school just as a DELETE without WHERE
        // would.
        db.execSQL("DELETE FROM _school WHERE 1");
        //添加学校短名称
        db.execSQL("ALTER TABLE _school ADD COLUMN _short_name TEXT ");
        //添加学校信息
        db.execSQL("CREATE TABLE _school_info (" +
                "_id LONG PRIMARY KEY," +// ID
                "_school_name TEXT," +//名称
                "_logo TEXT," +//logo
                "_desc TEXT," +//描述
                "_bg_img TEXT, " +
                "_street_img TEXT " +
                ");");
    }

    /**
     * Version 24 step. _stationery_font_size is TEXT on _waterfall and _space_messages but INTEGER
     * on _friends_news and _notices, so the declared type depends on the table being read. The
     * _conversations._category column added here is the one the conversation triggers set to 0 or
     * 7.
     */
    private void addStationeryColumns(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 23 to 24");
        db.execSQL("ALTER TABLE _conversations ADD COLUMN _category INTEGER ");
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
    }

    /**
     * Installs the two _personal_messages triggers that keep _conversations in step with messages,
     * plus the unique index on (_other_id, _enterprise_id). The triggers read
     * _friends._user_state, _friend_state, _name, _avatar and _phone_number and write
     * _conversations._category, _up_top and _at_flag. Those columns must exist before either
     * trigger fires. Called from the version 31 and version 36 steps.
     */
    private void recreateConversationTriggers(SQLiteDatabase db) {
        // The index and both triggers are dropped before being created, so this method can run a
        // second time without the CREATE statements failing on existing objects.
        db.execSQL("DROP INDEX IF EXISTS _conversation_unqiue;");
        // The insert trigger skips messages with _message_type '1', with _extra_type 36 or 4, or
        // with type '2' unless _direction is 'false'. For any other message it ensures a
        // conversation row exists. It overwrites that row only when the message is newer than the
        // stored _display_time, or that time is NULL. A NULL name or avatar keeps the old value.
        // _category is 0 only when a _friends row for the partner has _user_state 2 and
        // _friend_state 2, otherwise 7. The unread increment has no time test, so a late, older
        // unread message still adds 1.
        db.execSQL("DROP TRIGGER IF EXISTS update_conversations_on_insert;");
        // Keep the conversation row up to date with its newest personal message (message types 1, 36 and 4 excluded).
        db.execSQL("CREATE TRIGGER update_conversations_on_insert AFTER INSERT ON _personal_messages   WHEN new._message_type<>'1' AND new._extra_type not in (36, 4) AND (new._message_type<>'2' OR new._direction='false')   BEGIN    INSERT OR IGNORE INTO _conversations(_enterprise_id, _other_id) VALUES (new._enterprise_id, new._other_id);   UPDATE _conversations SET _direction=new._direction,                             _display_time=new._display_time,                             _message_type=new._message_type,                             _display_text=new._conversation_text,                             _status=new._status,                             _enterprise_id=new._enterprise_id,                             _message_server_id=new._server_id,                             _display_name= CASE WHEN new._name IS NOT NULL THEN new._name ELSE _display_name END,                             _avatar= CASE WHEN new._avatar IS NOT NULL THEN new._avatar ELSE _avatar END,                              _category= (CASE WHEN (NOT EXISTS (SELECT 1 FROM _friends f WHERE f._friend_id=new._other_id)) THEN 7 ELSE                                          (SELECT CASE WHEN f._user_state=2 AND f._friend_state=2 THEN 0 ELSE 7 END FROM _friends f WHERE f._friend_id=new._other_id) END )                        WHERE _other_id=new._other_id AND _enterprise_id=new._enterprise_id AND (new._display_time>_display_time OR _display_time IS NULL);   UPDATE _conversations SET _unread_count=_unread_count+1 WHERE _other_id=new._other_id AND _enterprise_id=new._enterprise_id AND new._unread_status='true';  END;");
        // The delete trigger applies the same filter to the deleted row. The REPLACE takes the
        // remaining message with the greatest _display_time for that partner and enterprise and
        // rewrites the conversation under its existing _id. Name and avatar prefer the _friends
        // row, and _number becomes NULL without one. _unread_count drops by 1 if the deleted
        // message was unread. When no message remains, MAX yields NULL, the join matches nothing
        // and no REPLACE happens, so only the text is cleared and _unread_count keeps its value.
        db.execSQL("DROP TRIGGER IF EXISTS update_conversations_on_delete;");
        // On delete, refill the conversation from its latest remaining message; clear its text when no message is left.
        db.execSQL(
                "CREATE TRIGGER update_conversations_on_delete AFTER DELETE ON _personal_messages    WHEN old._message_type<>'1' AND old._extra_type not in (36, 4) AND (old._message_type<>'2' OR old._direction='false')    BEGIN     REPLACE INTO _conversations (_id,_other_id,_direction,_display_time,_message_type,_display_text,_status,_enterprise_id,_message_server_id,_display_name,_avatar,_number,_unread_count,_category,_up_top,_at_flag)        SELECT c._id,p._other_id,p._direction,p._display_time,p._message_type,p._conversation_text,p._status,p._enterprise_id,p._server_id,           CASE WHEN f._name IS NOT NULL THEN f._name ELSE p._name END AS _display_name,           CASE WHEN f._avatar IS NOT NULL THEN f._avatar ELSE p._avatar END AS _avatar,           f._phone_number,            CASE WHEN old._unread_status='true' THEN c._unread_count-1 ELSE c._unread_count END AS _unread_count,           CASE WHEN f._user_state=2 AND f._friend_state=2 THEN 0 ELSE 7 END AS _category, c._up_top, c._at_flag          FROM _personal_messages p               INNER JOIN (SELECT MAX(_display_time) AS _display_time, _other_id FROM _personal_messages WHERE _other_id=old._other_id AND _enterprise_id=old._enterprise_id) b ON p._display_time=b._display_time AND b._other_id=p._other_id               LEFT JOIN _friends f ON f._friend_id=b._other_id              INNER JOIN _conversations c ON c._other_id=b._other_id      WHERE p._enterprise_id=old._enterprise_id AND c._enterprise_id=old._enterprise_id;    UPDATE _conversations SET _display_text='' WHERE _other_id=old._other_id AND _enterprise_id=old._enterprise_id AND            NOT EXISTS (SELECT 1 FROM _personal_messages p WHERE p._other_id=old._other_id AND p._enterprise_id=old._enterprise_id);   END;"
        );
        // Created after both triggers. The insert trigger's INSERT OR IGNORE depends on this
        // index: without it, _id is the only key, and each insert would add another row for the
        // same pair. CREATE UNIQUE INDEX fails if _conversations already holds two rows with the
        // same _other_id and _enterprise_id.
        db.execSQL("CREATE UNIQUE INDEX _conversation_unqiue ON _conversations( _other_id,_enterprise_id);");
    }

    /**
     * Version 23 step. It alters _user_nearby, which createMessageTables creates in the version 22
     * step, so the two steps must keep this order.
     */
    private void addUserFlagColumns(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 22 to 23");
        db.execSQL("ALTER TABLE _users ADD COLUMN _flag INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _flag INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _video_schedule_start_time LONG ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _video_schedule_end_time LONG ");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _flag INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _video_schedule_start_time LONG ");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _video_schedule_end_time LONG ");
        db.execSQL("ALTER TABLE _user_nearby ADD COLUMN _audio TEXT ");
    }

    /**
     * Version 22 step, declared as an override of the base method, whose version runs first. It
     * alters _friend_recommend (version 10 step) and _commodity (version 18 step), creates _gtype,
     * and creates _user_nearby, which the version 23 step alters.
     */
    @Override
    protected void createMessageTables(SQLiteDatabase db) {
        super.createMessageTables(db);
        AppLogger.debug("db", "update from version 21 to 22");
        // Only the activity sync marks are deleted, not the _activities rows, so activities cached
        // before this step keep NULL in the _redirect_page columns added below.
        db.execSQL("DELETE FROM _sync_times WHERE _name LIKE '_activities%'");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _gtype TEXT ");
        db.execSQL("CREATE TABLE _gtype (" +
                "_id TEXT PRIMARY KEY," +//礼物id
                "_name TEXT," +//礼物名称
                "_time TEXT," +//礼物更新时间
                "_disabled TEXT" +//是否禁用
                ");");
        // _user_nearby has an autoincrement _id and no unique constraint on _user_id, so nothing
        // here stops one user from appearing in several rows. clearAllTables empties it.
        db.execSQL("CREATE TABLE _user_nearby (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +//自增id
                "_depart_name TEXT," +//院系名称
                "_school_name TEXT," +//学校名称
                "_distance FLOAT," +//距离
                "_time TEXT," +//用户更新时间
                "_name TEXT," +//用户名称
                "_sex INTEGER," +//用户性别
                "_verify_state INTEGER," +
                "_user_id INTEGER," +//用户id
                "_number TEXT," +//用户手机号码
                "_avatar TEXT," +//用户头像
                "_type INTEGER," +//用户类型
                "_enterprise_id INTEGER" +//用户所属企业
                ")");
        db.execSQL("ALTER TABLE _student ADD COLUMN _audio_url TEXT ");
        db.execSQL("ALTER TABLE _friend_recommend ADD COLUMN _province TEXT ");
        db.execSQL("ALTER TABLE _friend_recommend ADD COLUMN _count INTEGER ");
        db.execSQL("ALTER TABLE _friend_recommend ADD COLUMN _type INTEGER ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _verify_state INTEGER NOT NULL DEFAULT 0 ");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _self_credit TEXT ");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _attribute INTEGER ");
        db.execSQL("ALTER TABLE _commodity ADD COLUMN _self_bg TEXT ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _redirect_page TEXT ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _redirect_page_param TEXT ");
        db.execSQL("ALTER TABLE _friend_recommend ADD COLUMN _verify_state TEXT ");
    }

    /**
     * Version 21 step; both new _users columns are TEXT with no default, so existing users read
     * NULL in them.
     */
    private void addCarrierCityColumns(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 20 to 21");
        db.execSQL("ALTER TABLE _users ADD COLUMN _carrier TEXT ");
        db.execSQL("ALTER TABLE _users ADD COLUMN _city_id TEXT ");
    }

    /**
     * Version 20 step. _conversations is dropped without IF EXISTS, so it must exist, and is then
     * rebuilt from _personal_messages and _friends. The CREATE lists only the columns known at
     * this version; _category (version 24) and _up_top and _at_flag (version 39) are added later
     * by ALTER. The statements after the rebuild add columns to _user_rank, _space_messages and
     * _information_content.
     */
    private void rebuildConversationsTable(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 19 to 20");
        db.execSQL("drop table _conversations;");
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
                "_status INTEGER NOT NULL DEFAULT 0," +
                "_unread_count INTEGER NOT NULL DEFAULT 0" +
                ");");
        // Three single-column indexes; the unique pair index that the triggers need is created
        // separately by recreateConversationTriggers.
        db.execSQL("CREATE INDEX _conversation_display_time_index ON _conversations (_display_time);");
        db.execSQL("CREATE INDEX _conversation_other_id_index ON _conversations (_other_id);");
        db.execSQL("CREATE INDEX _conversation_enterprise_id_index ON _conversations (_enterprise_id);");
        // This creates one row per (_enterprise_id, _other_id) from its newest message, taking the
        // type from _conversation_type. The inner join on _friends keeps only partners who have a
        // friend row. Conversations with anyone else get no row until a trigger or later code
        // creates one. The outer group keeps one row per partner, also when two messages share
        // the maximum _display_time or the friend has several rows; max() takes that row's
        // columns from its newest message.
        db.execSQL("insert into _conversations (_other_id,_direction,_display_time,_message_type,_display_text,_status,_enterprise_id,_message_server_id,_display_name,_avatar,_number)    SELECT p._other_id,p._direction,max(p._display_time),p._conversation_type,              p._conversation_text, p._status, p._enterprise_id, p._server_id,f._name,f._avatar,f._phone_number FROM _personal_messages p                 inner join  (select max(_display_time) as _display_time,_other_id from  _personal_messages group by  _enterprise_id, _other_id) b                     on  p._display_time= b._display_time and b._other_id=p._other_id                 inner join _friends f on f._friend_id =b._other_id                group by p._enterprise_id, p._other_id order by p._display_time desc;");

        // Sets each conversation's _unread_count to the number of messages with _unread_status
        // 'true' for the row's _other_id. The subquery does not filter on _enterprise_id. Example:
        // for partner A with two unread messages and one read message, A's row gets 2.
        db.execSQL("update _conversations set _unread_count = (select count(p._id) as _unread_count from _personal_messages p  where  p._unread_status ='true' and p._other_id = _conversations._other_id );");
        // _rank_type is NOT NULL with default -1, so ranking rows stored before the upgrade read
        // -1.
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _rank_type INTEGER NOT NULL DEFAULT -1");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _message_rank_score LONG");
        db.execSQL("ALTER TABLE _information_content ADD COLUMN _comment_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _information_content ADD COLUMN _commendation_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _information_content ADD COLUMN _share_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _information_content ADD COLUMN _commendationed TEXT ");
        db.execSQL("ALTER TABLE _information_content ADD COLUMN _shared TEXT ");
    }

    /**
     * Version 19 step. It empties _contact_invite, and it empties _waterfall with its homePage
     * sync mark before _page_index is added, so no cached waterfall row predates that column. It
     * creates _flow_control, _sms_status and _compete_info. It also adds the _friends._flag column
     * that cleanDuplicateFriends, run next in the upgrade block, writes.
     */
    private void addCompeteInfoColumns(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade version 19");
        db.execSQL("ALTER TABLE _student ADD COLUMN _visible INTEGER NOT NULL DEFAULT 1");

        db.execSQL("CREATE TABLE _flow_control (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_type INTEGER DEFAULT 4, " +
                "_url TEXT, " +
                "_r_size_wifi INTEGER DEFAULT 0, " +
                "_s_size_wifi INTEGER DEFAULT 0, " +
                "_r_size_mobile INTEGER DEFAULT 0, " +
                "_s_size_mobile INTEGER DEFAULT 0, " +
                "_date INTEGER DEFAULT 0 " +
                ");");

        db.execSQL("DELETE FROM _contact_invite");
        db.execSQL("ALTER TABLE _personal_messages ADD COLUMN _mobile TEXT");
        db.execSQL("CREATE TABLE _sms_status (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_user_id TEXT, _mobile TEXT, _accept INTEGER DEFAULT 0, _time TEXT " +
                ");");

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
        db.execSQL("DELETE FROM _waterfall");
        db.execSQL("DELETE FROM _sync_times WHERE _name = 'homePage'");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _page_index INTEGER NOT NULL DEFAULT 0");
        // _count defaults to 1, so each goods row stored before the upgrade counts as one.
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

        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _user_level LONG DEFAULT 0");//空间消息添加用户等级
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _user_honorary_title TEXT");//空间消息添加用户称号
        db.execSQL("ALTER TABLE _space_comments ADD COLUMN _owner_id TEXT");//添加拥有者id
        db.execSQL("ALTER TABLE _space_mcontents ADD COLUMN _owner_id TEXT");//添加空间拥有者id
        db.execSQL("ALTER TABLE _notices ADD COLUMN _owner_pic TEXT");//添加空间pk拥有者头像
        db.execSQL("ALTER TABLE _notices ADD COLUMN _other_pic TEXT");//添加空间pk另一方头像

        // _compete_info is extended by the version 28 step. clearAllTables does not list it, so
        // its rows survive a clear.
        db.execSQL("CREATE TABLE _compete_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +//主键id
                "_space_id TEXT," +//空间消息id
                "_pk_vote_user_id TEXT," +//pk投注用户id
                "_pk_bet_user_id TEXT," +//pk投注方id
                "_pk_bet_score INTEGER DEFAULT 0," +//pk投注分数
                "_pk_create_time TEXT," +//pk创建时间
                "_pk_compete_time TEXT," +//pk竞赛时间
                "_pk_remain_time LONG," +//pk剩余时间
                "_champion_id TEXT," +//攻擂方id
                "_champion_name TEXT," +//攻擂方名称
                "_champion_avatar TEXT," +//攻擂方头像
                "_champion_vote_count TEXT," +//攻擂方支持数
                "_challenger_id TEXT," +//守擂方id
                "_challenger_name TEXT," +//守擂方名称
                "_challenger_avatar TEXT," +//守擂方头像
                "_challenger_vote_count TEXT," +//守擂方支持数
                " _thumb_url_1 TEXT," +//比赛缩略图URL
                " _thumb_url_2 TEXT," +//比赛缩略图URL
                " _thumb_1_width INTEGER," +//缩略图1宽度
                " _thumb_1_height INTEGER," +//缩略图1高度
                " _thumb_2_width INTEGER," +//缩略图2宽度
                " _thumb_2_height INTEGER," +//缩略图2高度
                " _pk_status TEXT," +//pk进行状态
                "_total_score TEXT," +//投注分数
                " _comment_count INTEGER," +//评论数量
                " _champion_music_name TEXT," +//攻擂方音乐名称
                " _champion_voice_url TEXT," +//攻擂方音乐地址
                " _challenge_music_name TEXT," +//守擂方音乐名称
                " _challenge_voice_url TEXT," +//守擂方音乐地址
                " _challenge_extra_type INTEGER," +
                " _pk_end_time LONG " +//pk结束时间
                ");");

        // _flag is declared TEXT; cleanDuplicateFriends sets it to 1 on rows whose _record_id is
        // '0'.
        db.execSQL("ALTER TABLE _friends ADD COLUMN _flag TEXT");
        db.execSQL("ALTER TABLE _friends ADD COLUMN _close_user_state INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _friends ADD COLUMN _close_friend_state INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _friends ADD COLUMN _alias TEXT");
    }

    /**
     * Upgrade-only. For each _friend_id that has a row with _record_id '0', every other row for
     * that friend is deleted, and then each '0' row gets _flag 1. Example: rows (friend 5, record
     * '0') and (friend 5, record '12') leave only the first, flagged 1. A friend whose only row
     * has record '12' is not touched.
     */
    private void cleanDuplicateFriends(SQLiteDatabase db) {
        db.execSQL("DELETE from _friends WHERE _record_id!='0' AND _friend_id in (select _friend_id from _friends where _record_id = '0')");
        db.execSQL("UPDATE _friends SET _flag = 1 where _record_id = '0'");
    }

    /**
     * Version 18 step. Cached activities and their sync marks are deleted before the new activity
     * columns are added. _groups is dropped and rebuilt, losing its rows and group sync marks,
     * while _groups_tmp keeps its rows. _waterfall is emptied with its homePage mark after gaining
     * _large_image and _extra_type.
     */
    private void addFunnyTestAndGoodsTables(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade version 18");
        db.execSQL("ALTER TABLE _student ADD COLUMN _add_credit_sum LONG NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE _student ADD COLUMN _next_level_credit LONG NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE _student ADD COLUMN _can_Level_Up TEXT ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _honorary_title_count LONG NOT NULL DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _props_count LONG NOT NULL DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _gift_count LONG NOT NULL DEFAULT 0 ");
        // _commodity has no single-column key: the pair (_id, _for_recommend) is the primary key,
        // so one _id can be stored once for each _for_recommend value.
        db.execSQL("CREATE TABLE _commodity (" +
                "_id LONG, " +//id
                "_type LONG, " +//道具类型
                "_name TEXT, " +//道具名称
                "_time TEXT, " +//道具时效
                "_price TEXT, " +//道具价格
                "_update_time TEXT, " +//更新时间
                "_icon_src TEXT, " +//图片id
                "_for_recommend INTEGER, " +//是否为推荐道具
                "_condition_level INTEGER, " +//等级条件
                "_condition_add_credit_sum INTEGER, " +//加的砖石总和条件
                "_condition_buy_chest_sum INTEGER, " +//购买的宝箱总数条件
                "_condition_praise_rank INTEGER, " +//点赞排名条件
                "_condition_praise_sum INTEGER, " +//点赞数条件
                "_condition_unknow_love_sum INTEGER, " +//ta偷偷喜欢条件
                "PRIMARY KEY (_id,_for_recommend));");
        db.execSQL("CREATE TABLE _goods (" +
                "_id LONG PRIMARY KEY, " +//id
                "_type LONG, " +//道具类型
                "_name TEXT, " +//道具名称
                "_time TEXT, " +//道具时效
                "_use_time LONG NOT NULL DEFAULT 0, " +//使用时间
                "_icon_src TEXT " +//图片id
                ");");
        db.execSQL("CREATE TABLE _funny_test (" +
                "_id LONG PRIMARY KEY, " +//id
                "_message_id TEXT, " +//消息id
                "_test_id TEXT, " +//测试id
                "_test_title TEXT, " +//标题
                "_test_logo TEXT, " +//logo
                "_test_cover TEXT, " +//封面
                "_test_url TEXT, " +//链接
                "_test_count INTEGER, " +//次数
                "_test_comment_count INTEGER," +//评论
                "_message_type INTEGR, " +
                "_short_url TEXT, " +
                "_publisher_id TEXT," +
                "_share_flag TEXT" +
                ");");
        // The _max_member column added to _groups here is discarded when _groups is dropped
        // further down. The rebuilt table declares _max_member itself, with the same default of
        // -1.
        db.execSQL("ALTER TABLE _groups ADD COLUMN _max_member INTEGER DEFAULT -1 ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _max_member INTEGER DEFAULT -1 ");
        db.execSQL("CREATE TABLE _space_message_credit (" +
                "_space_id LONG PRIMARY KEY, " +//留言id
                "_get_credit LONG NOT NULL DEFAULT 0);");//获取砖石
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
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +//id
                "_user_id TEXT, " +//被邀请人id
                "_name TEXT, " +//被邀请人名称
                "_avatar TEXT, " +//被邀请人头像
                "_enterprise_id TEXT, " +//被邀请人企业id
                "_mobile TEXT, " +//手机号
                "_count TEXT, " +//好友圈数量
                "_money TEXT, " +//现金
                "_receive TEXT);");//领取状态
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _music_size LONG DEFAULT 0 ");
        db.execSQL("ALTER TABLE _personal_messages ADD COLUMN _music_size LONG DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_comments ADD COLUMN _music_size LONG DEFAULT 0 ");
        db.execSQL("ALTER TABLE _information_comment ADD COLUMN _music_size LONG DEFAULT 0 ");
        db.execSQL("ALTER TABLE _friends_news ADD COLUMN _music_size LONG DEFAULT 0 ");
        // DROP without IF EXISTS, so _groups must exist here. Group columns added after version 18
        // (_verify and _school_name in 31, _group_loc in 34) come by ALTER on this rebuilt table.
        db.execSQL("DROP TABLE _groups");
        db.execSQL("DELETE FROM _sync_times WHERE _name like '_groups_%'");
        // The rebuilt table declares _latest_msg_time as INTEGER NOT NULL DEFAULT 0, while the
        // version 10 step had added it to the old table as TEXT. It also gathers every _groups
        // column added by earlier steps.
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
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _large_image TEXT");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _extra_type INTEGER DEFAULT 0");
        db.execSQL("DELETE FROM _waterfall");
        db.execSQL("DELETE FROM _sync_times WHERE _name = 'homePage'");
        // IF NOT EXISTS lets this statement pass when an index of that name is already present.
        db.execSQL("CREATE INDEX IF NOT EXISTS _space_mcontents_index ON _space_mcontents (_parent_id,_type,_file_type)");
    }

    /**
     * Version 17 step. Cached _waterfall rows and the homePage sync mark are deleted before
     * _publisher_id is added. _contact_invite, created in the version 16 step, gains _pinyin and
     * _is_uploaded. On upgrade, the block runs cleanMySpaceSyncTimes right after this step.
     */
    private void addGroupNoticeColumns(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade version 17");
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
        db.execSQL("CREATE TABLE _action_credit (" +
                "_id LONG PRIMARY KEY, " +
                "_type INTEGER, " +
                "_name TEXT, " +
                "_add_credit_min LONG, " +
                "_add_credit_max LONG, " +
                "_decrease_credit_min LONG, " +
                "_decrease_credit_max LONG);");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _is_home TEXT");
        db.execSQL("ALTER TABLE _student ADD COLUMN _level LONG NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE _student ADD COLUMN _credit LONG NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE _student ADD COLUMN _honorary_title TEXT");
    }

    /**
     * Upgrade-only; deletes the sync marks whose names match my_space_%, with each _ matching any
     * one character.
     */
    private void cleanMySpaceSyncTimes(SQLiteDatabase db){
        db.execSQL("DELETE FROM _sync_times WHERE _name like 'my_space_%'");
    }

    /**
     * Version 16 step. It creates _contact_invite, which later steps extend and empty, and
     * _friends_news with indexes on _update_time and _message_type. _groups and _groups_tmp both
     * gain _background, _signature and _cover_id. _distance goes only to _groups and
     * _school_group_id only to _groups_tmp. The _groups rebuilt in the version 18 step declares
     * both.
     */
    private void addSignatureAndContactInvite(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade version 16");
        db.execSQL("ALTER TABLE _student ADD COLUMN _signature TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _background TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _distance TEXT ");
        db.execSQL("CREATE TABLE _contact_invite(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_display_name TEXT," +
                "_contact_id TEXT," +
                "_number TEXT," +
                "_photo_id TEXT," +
                "_version TEXT," +
                "_is_friend TEXT," +
                "_is_registered TEXT," +
                "_user_id TEXT);");
        db.execSQL("CREATE TABLE _friends_news (" +
                "_id INTEGER PRIMARY KEY," +
                "_space_id TEXT," +
                "_owner_id TEXT," +
                "_space_type INTEGER NOT NULL DEFAULT 0," +
                "_message_type INTEGER NOT NULL DEFAULT 0," +
                "_publisher_id TEXT," +
                "_publisher_name TEXT," +
                "_publisher_avatar  TEXT," +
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
                "_thumb_url_1 TEXT,_thumb_url_2 TEXT,_thumb_url_3 TEXT," +
                "_college TEXT,_college_faculty TEXT," +
                "_file_count INTEGER NOT NULL DEFAULT 0," +
                "_comment_count INTEGER NOT NULL DEFAULT 0," +
                "_commendationed INTEGER NOT NULL DEFAULT 0," +
                "_commendation_count INTEGER NOT NULL DEFAULT 0," +
                "_shared INTEGER DEFAULT 0, " +
                "_share_count INTEGER NOT NULL DEFAULT 0, " +
                "_thumb_1_width INTEGER, " +
                "_thumb_1_height INTEGER, " +
                "_status INTEGER NOT NULL DEFAULT 0, " +
                "_content_data TEXT, " +
                "_shared_message INTEGER NOT NULL DEFAULT 0 " +
                ");");
        db.execSQL("CREATE INDEX _friends_news_time_index ON _friends_news (_update_time);");
        db.execSQL("CREATE INDEX _friends_news_type_id_index ON _friends_news (_message_type);");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _background TEXT ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _school_group_id TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _signature TEXT ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _signature TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _cover_id TEXT ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _cover_id TEXT ");
    }

    /**
     * Version 15 step. Cached recommendations and the _friend_recommend_index sync mark are
     * deleted before _reason is added, so no stored recommendation lacks it. It also creates
     * _notices and _participants; later steps add columns to both.
     */
    private void addRecommendReplyColumns(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade version 15");
        db.execSQL("DELETE FROM _friend_recommend");
        db.execSQL("ALTER TABLE _friend_recommend ADD COLUMN _reason TEXT ");
        db.execSQL("DELETE FROM _sync_times WHERE _name='_friend_recommend_index'");
        db.execSQL("ALTER TABLE _space_comments ADD COLUMN _replied_user_id TEXT");
        db.execSQL("ALTER TABLE _space_comments ADD COLUMN _replied_user_name TEXT");
        db.execSQL("ALTER TABLE _information_comment ADD COLUMN _replied_user_id TEXT");
        db.execSQL("ALTER TABLE _information_comment ADD COLUMN _replied_user_name TEXT");
        db.execSQL("ALTER TABLE _visitor ADD COLUMN _extend_id TEXT");

        db.execSQL("CREATE TABLE _notices(" +
                "_id LONG PRIMARY KEY," +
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
    }

    /**
     * Version 14 step. It creates _information_content, _user_rank, _photo_space, _photo_wall and
     * _information_homepage, all of which clearAllTables empties. It also adds columns to
     * _waterfall, _groups and _activities.
     */
    private void createInformationTables(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade from version 13 to 14");
        db.execSQL("CREATE TABLE _information_content (" +
                "_id TEXT PRIMARY KEY," +
                "_add_time LONG," +
                "_news_content TEXT);");
        db.execSQL("CREATE TABLE _user_rank (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_user_id TEXT," +
                "_name TEXT," +
                "_avatar TEXT," +
                "_enterprise_id TEXT," +
                "_praise_sum INTEGER," +
                "_depart_name TEXT," +
                "_group_id TEXT," +
                "_school_name TEXT" +
                ");");
        // _info_area is NOT NULL DEFAULT 0 here and in _waterfall_hot, so both tables read 0 for
        // rows that never set it.
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _info_area INTEGER NOT NULL DEFAULT 0");
        db.execSQL("CREATE TABLE _photo_space (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_photo_space_content TEXT);");
        // _notify is NOT NULL with default 1; the _groups rebuilt in the version 18 step declares
        // the same default.
        db.execSQL("ALTER TABLE _groups ADD COLUMN _notify INTEGER NOT NULL DEFAULT 1");
        db.execSQL("CREATE TABLE _photo_wall (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_user_id TEXT," +
                "_name TEXT," +
                "_enterprise_id TEXT," +
                "_avatar TEXT," +
                "_savatar TEXT," +
                "_group_id TEXT" +
                ");");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _page_logo TEXT");
        db.execSQL("CREATE TABLE _information_homepage (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_cid TEXT," +
                "_title TEXT, " +
                "_image TEXT);");
    }

    /**
     * Version 13 step. It creates _information_comment and _information_mcontents. It adds
     * _fail_job_id to both message tables, _phone_number to _user_profiles and _enterprise_id to
     * _sync_files. _information_comment gains further columns in versions 15, 18 and 31.
     */
    private void createInformationCommentTables(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade from version 12 to 13");
        db.execSQL("CREATE TABLE _information_comment (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_comment_id TEXT," +
                "_space_id TEXT," +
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
                "_status  INTEGER NOT NULL DEFAULT 0," +
                "_college  TEXT," +
                "_college_faculty  TEXT" +
                ");");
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
        db.execSQL("ALTER TABLE _personal_messages ADD COLUMN _fail_job_id TEXT");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _fail_job_id TEXT");
        db.execSQL("ALTER TABLE _user_profiles ADD COLUMN _phone_number TEXT ");
        db.execSQL("ALTER TABLE _sync_files ADD COLUMN _enterprise_id TEXT ");

    }

    /**
     * Version 12 step. _visitor, created in the version 9 step with a TEXT primary key, is dropped
     * and recreated with an autoincrement _id and a separate _user_id, so visitor rows cached
     * before are lost. IF EXISTS keeps the drop from failing where the table is absent. onCreate
     * runs both steps, so a new database ends with this second layout.
     */
    private void createActCountsAndVisitor(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade from version 11 to 12");
        db.execSQL("ALTER TABLE _users ADD COLUMN _savatar TEXT");
        db.execSQL("ALTER TABLE _student ADD COLUMN _savatar TEXT");
        db.execSQL("CREATE TABLE _act_counts_by_type (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_group_id TEXT," +
                "_type TEXT," +
                "_counts TEXT);");
        db.execSQL("DROP TABLE IF EXISTS _visitor");
        db.execSQL("CREATE TABLE _visitor (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +    // ID
                "_user_id TEXT," +                            // USER ID
                "_name TEXT," +                            // 名称
                "_avatar TEXT," +                            // AVATAR
                "_enterprise_id TEXT," +                            // ENTERPRISE
                "_time TEXT," +                             // 时间
                "_tag TEXT" +                               // TAG
                ");");

        // The three activity counters are TEXT with no default, so existing activities read NULL
        // in them.
        db.execSQL("ALTER TABLE _activities ADD COLUMN _praise_count TEXT");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _message_count TEXT");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _image_count TEXT");
    }

    /**
     * Version 11 step with no schema change: it empties _waterfall and deletes the homePage sync
     * mark. Every step in this class that empties _waterfall also deletes that mark.
     */
    private void clearWaterfallCache(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade from version 10 to 11");
        db.execSQL("DELETE FROM _waterfall");
        db.execSQL("DELETE FROM _sync_times WHERE _name = 'homePage'");
    }

    /**
     * Version 10 step. Some caches whose table gains a column here are emptied first, with their
     * sync marks: _province before _provincity, _school before _city_id, and _groups_tmp before
     * _search_type. _groups and _student gain columns but keep their rows. _friend_recommend is
     * keyed by a TEXT _id.
     */
    private void createFriendRecommendTable(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade from version 9 to 10");
        db.execSQL("CREATE TABLE _friend_recommend (" +
                "_id TEXT PRIMARY KEY," +
                "_name TEXT," +
                "_avatar TEXT," +
                "_enterprise_id TEXT," +
                "_school_name TEXT," +
                "_faculty_name TEXT);");
        db.execSQL("ALTER TABLE _student ADD COLUMN _birth_province_id INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _birth_province TEXT ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _birth_city_id INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _birth_city TEXT ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _top_edu_type INTEGER DEFAULT 0");
        db.execSQL("CREATE TABLE _citys (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_server_id TEXT," +
                "_name TEXT," +
                "_province_id INTEGER);");
        db.execSQL("DELETE FROM _sync_times WHERE _name = '_province'");
        db.execSQL("DELETE FROM _province");
        db.execSQL("ALTER TABLE _province ADD COLUMN _provincity INTEGER DEFAULT 0 ");
        db.execSQL("CREATE TABLE _things_school (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +    // _ID
                "_school_id TEXT," +                            // _SCHOOL ID
                "_school_name TEXT," +                            // _SCHOOL NAME
                "_school_province TEXT," +                            // PROVINCE
                "_student_counts TEXT," +                             // STUDENT COUNTS
                "_type TEXT," +                             // TYPE
                "_unread_counts TEXT" +                               // UNREAD COUNTS
                ");");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _new_msg INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _new_msg_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _latest_msg_name TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _latest_msg_time TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _latest_msg_type INTEGER ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _latest_msg_text TEXT ");
        db.execSQL("ALTER TABLE _waterfall ADD COLUMN _code_type TEXT ");
        db.execSQL("DELETE FROM _school");
        db.execSQL("DELETE FROM _sync_times WHERE _name like '_school_%'");
        db.execSQL("ALTER TABLE _school ADD COLUMN _city_id TEXT ");
        db.execSQL("delete from _groups_tmp");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _search_type TEXT");
    }

    /**
     * Version 9 step. It adds thumbnail size and count columns to _space_messages and counters to
     * _student. It creates the first form of _visitor, with a TEXT _id as primary key; the version
     * 12 step replaces that layout.
     */
    private void addThumbColumns(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade from version 8 to 9");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _thumb_1_width INTEGER ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _thumb_1_height INTEGER ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _commendation_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _share_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _commendationed INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _space_messages ADD COLUMN _shared INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _secret_crush_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _praise_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _visit_count INTEGER DEFAULT 0 ");
        db.execSQL("CREATE TABLE _visitor (" +
                "_id TEXT PRIMARY KEY," +    // _ID
                "_name TEXT," +                            // _NAME
                "_avatar TEXT," +                            // _AVATAR
                "_enterprise_id TEXT," +                            // 企业号
                "_time TEXT" +                                        // 时间
                ");");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _invite_message_id TEXT ");
    }

    /**
     * Version 8 step. It creates _waterfall in its first form, which steps 10, 14, 17, 18, 19, 23,
     * 24, 28 and 33 extend. It also deletes _space_messages rows with _space_type '4' and
     * _message_type '0', together with the sync marks matching campus_space%.
     */
    private void createWaterfallTable(SQLiteDatabase db) {
        AppLogger.debug("db", "upgrade from version 7 to 8");
        db.execSQL("CREATE TABLE _waterfall (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_info_id TEXT," +
                "_image TEXT," +
                "_image_w TEXT," +
                "_image_h TEXT," +
                "_label TEXT," +
                "_title TEXT," +
                "_comment TEXT," +
                "_forward TEXT," +
                "_praised TEXT," +
                "_publisher_type TEXT," +
                "_publisher_name TEXT," +
                "_publisher_avatar TEXT," +
                "_publisher_time TEXT," +
                "_code TEXT);");
        db.execSQL("ALTER TABLE _student ADD COLUMN _cover_id INTEGER ");
        db.execSQL("ALTER TABLE _student ADD COLUMN _cover_url TEXT ");
        db.execSQL("DELETE FROM _space_messages WHERE _space_type = '4' AND  _message_type = '0'");
        db.execSQL("DELETE FROM _sync_times WHERE _name like 'campus_space%'");

    }

    /**
     * Version 7 step: cached activities and every sync mark matching _activities% are deleted
     * before _enter_flag is added.
     */
    private void clearActivitiesAndAddEnterFlag(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 6 to 7.");
        db.execSQL("DELETE FROM _sync_times WHERE _name LIKE '_activities%'");
        db.execSQL("DELETE FROM _activities");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _enter_flag TEXT");
    }

    private void addMemberAvatarColumn(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 5 to 6.");
        db.execSQL("ALTER TABLE _group_members ADD COLUMN _member_avatar TEXT ");
    }

    /**
     * Version 5 step. DROP IF EXISTS first lets the CREATE succeed even where a _parttime_job
     * table is already present, discarding its rows.
     */
    private void createPartTimeJobTable(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 4");
        db.execSQL("DROP TABLE IF EXISTS _parttime_job");
        db.execSQL("CREATE TABLE _parttime_job (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_info_id TEXT," +
                "_title TEXT," +
                "_city TEXT," +
                "_summary TEXT," +
                "_addtime TEXT," +
                "_company_name TEXT," +
                "_company_ins TEXT," +
                "_company_type TEXT," +
                "_company_size TEXT," +
                "_job_name TEXT," +
                "_salary TEXT," +
                "_education TEXT," +
                "_work_exp TEXT," +
                "_recruit_count TEXT," +
                "_work_place TEXT," +
                "_work_time TEXT," +
                "_job_des TEXT," +
                "_contact TEXT," +
                "_contact_number TEXT," +
                "_company_address TEXT," +
                "_company_introduce TEXT," +
                "_pubtime TEXT" +
                ");");
    }

    /**
     * Version 4 step. _information is dropped if present and recreated with two parallel column
     * sets suffixed _1 and _2. _groups_tmp is emptied before it gains columns, while _groups gains
     * the same four columns and keeps its rows.
     */
    private void createInformationTable(SQLiteDatabase db) {
        AppLogger.debug("db", "update from version 3");
        db.execSQL("DROP TABLE IF EXISTS _information");
        db.execSQL("CREATE TABLE _information (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_sequence TEXT," +
                "_type TEXT," +
                "_flag TEXT," +
                "_info_id_1 TEXT," +
                "_title_1 TEXT," +
                "_content_1 TEXT," +
                "_summary_1 TEXT," +
                "_image_1 TEXT," +
                "_addtime_1 TEXT," +
                "_m_width_1 TEXT," +
                "_m_height_1 TEXT," +
                "_s_width_1 TEXT," +
                "_s_height_1 TEXT," +
                "_info_id_2 TEXT," +
                "_title_2 TEXT," +
                "_content_2 TEXT," +
                "_summary_2 TEXT," +
                "_image_2 TEXT," +
                "_addtime_2 TEXT," +
                "_m_width_2 TEXT," +
                "_m_height_2 TEXT," +
                "_s_width_2 TEXT," +
                "_s_height_2 TEXT" +
                ");");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _member_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _creator_avatar TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _creator_name TEXT ");
        db.execSQL("ALTER TABLE _groups ADD COLUMN _isinvited_group INTEGER DEFAULT 0 ");
        db.execSQL("DELETE FROM  _groups_tmp");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _member_count INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _creator_avatar TEXT ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _creator_name TEXT ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _isinvited_group INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE _groups_tmp ADD COLUMN _search_words TEXT ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _telecom_flag TEXT");
    }

    /**
     * Deletes every row from the listed tables, since the where clause "1" is true for each row.
     * _user_profiles is emptied only when clearLoginInfo is true. Tables created by steps in this
     * class but not listed keep their rows, for example _compete_info, _app_info, _school_info,
     * _activity_result_message, _waterfall_hot, _participants and _contact_invite.
     */
    @Override
    protected void clearAllTables(SQLiteDatabase db, boolean clearLoginInfo) {
        db.delete("_friends", "1", null);
        db.delete("_contacts", "1", null);
        if (clearLoginInfo) {
            db.delete("_user_profiles", "1", null);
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
        db.delete("_user_nearby","1",null);
        db.delete("_funny_test_record", "1", null);
    }
}
