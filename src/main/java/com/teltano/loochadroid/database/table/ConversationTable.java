/*
 * Defines the cached conversation summary table and the SQLite triggers that keep it in step with
 * the _personal_messages, _chat_room_message and _gp_chat tables. Each row is keyed by (_id,
 * _category) and mirrors the newest message for one peer, room or _mid, together with an unread
 * counter. defineColumns gives the base schema and getNewColumns adds _meta_info for older stored
 * versions. getUpgradeSql returns the index and trigger statements to run for a stored version.
 * The _gp_chat insert trigger writes _meta_info, so it relies on that added column.
 */
package com.teltano.loochadroid.database.table;

import com.teltano.loochadroid.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

import static com.teltano.loochadroid.database.table.Table.ColumnType.INTEGER;
import static com.teltano.loochadroid.database.table.Table.ColumnType.LONG;
import static com.teltano.loochadroid.database.table.Table.ColumnType.TEXT;

/**
 * Conversation table, kept up to date by triggers on the message tables.
 */
public class ConversationTable extends Table {
    /**
     * Returns the same value as the base class default.
     */
    @Override
    public boolean isLocalOnly() {
        return false;
    }

    /**
     * Overrides the base default of false and marks the table as cache-only; its rows are created
     * and updated by the triggers below, not written directly.
     */
    @Override
    public boolean isCacheOnly() {
        return true;
    }

    @Override
    public String getTableName() {
        return "_conversations";
    }

    @Override
    public int getVersion() {
        return 7;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // Together with _category, forms the composite key declared last, so one _id can have one
        // row per category. The triggers' INSERT OR IGNORE relies on this uniqueness to create a
        // row only when none exists.
        columns.add(SqlUtils.notNullColumn("_id", TEXT));
        columns.add(SqlUtils.notNullColumn("_category", INTEGER));
        columns.add(SqlUtils.columnSql("_original_id", TEXT));
        columns.add(SqlUtils.columnSql("_avatar", TEXT));
        columns.add(SqlUtils.columnSql("_title", TEXT));
        columns.add(SqlUtils.columnSql("_name", TEXT));
        columns.add(SqlUtils.columnSql("_message", TEXT));
        columns.add(SqlUtils.columnSql("_direction", TEXT));
        // The zero defaults matter because the triggers insert rows with only _id and _category
        // and then run _unread=_unread+1. With a NULL default the sum would stay NULL.
        columns.add(SqlUtils.columnSqlWithDefault("_top_up", INTEGER, "0"));
        // Left nullable on purpose: a freshly inserted row has NULL _time, and the triggers' "OR
        // _time IS NULL" condition lets the first message fill it.
        columns.add(SqlUtils.columnSql("_time", LONG));
        columns.add(SqlUtils.columnSqlWithDefault("_unread", INTEGER, "0"));
        columns.add(SqlUtils.columnSqlWithDefault("_status", INTEGER, "0"));
        columns.add(SqlUtils.columnSqlWithDefault("_at_flag", INTEGER, "0"));
        columns.add(SqlUtils.compositePrimaryKey("_id", "_category"));
    }


    @Override
    public List<String> getNewColumns(int version) {
        List<String> newColumns = new ArrayList<String>();
        if (version < 9) {
            newColumns.add(SqlUtils.plainColumn("_meta_info", TEXT));
        }

        return newColumns;
    }

    @Override
    public List<String> getUpgradeSql(int version) {
        List<String> sqlList = new ArrayList<String>();
        if (version < 7) {
            // db version 7
            sqlList.add("CREATE INDEX _conversation_category_index ON " + getTableName() + " (_category);");
            // Dropping before creating lets the unique (_id,_category) index be rebuilt even if an
            // index of that name already exists.
            sqlList.add("DROP INDEX IF EXISTS _conversation_id_categor_index;");
            sqlList.add("CREATE UNIQUE INDEX _conversation_id_categor_index ON " + getTableName() + " (_id,_category);");
            // Each trigger is dropped and recreated, so an upgrade replaces any earlier definition
            // under the same name.
            sqlList.add("DROP TRIGGER IF EXISTS update_conversations_on_insert_pm;");
            // Fires for type-0 personal messages whose _extra_mcontent_type is not '4' or '36',
            // unless a category-7 row for the same peer is newer. It creates the category-0 row if
            // needed and overwrites its fields only when the message is newer or _time is NULL. A
            // null avatar or name keeps the stored value, or falls back to _friends when that is
            // NULL too. Unread is bumped even for older messages: with stored _time 100, a message
            // at 90 with _unread=1 leaves the text but adds one. The peer's category-7 row is then
            // deleted.
            sqlList.add("CREATE TRIGGER update_conversations_on_insert_pm AFTER INSERT ON _personal_messages" +
                    "   WHEN new._message_type=0 AND new._extra_mcontent_type NOT IN ('4', '36')" +
                    "        AND NOT EXISTS (SELECT 1 FROM _conversations c WHERE c._id=new._other_id AND c._category=7 AND new._time<c._time)" +
                    "  BEGIN" +
                    "    INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._other_id, 0);" +
                    "    UPDATE _conversations SET _original_id=new._id," +
                    "                             _avatar= CASE WHEN new._other_avatar IS NOT NULL THEN new._other_avatar ELSE" +
                    "                                       (CASE WHEN _avatar IS NULL THEN (SELECT f._avatar FROM _friends f WHERE new._other_id=f._friend_id) ELSE _avatar END) END," +
                    "                             _name= CASE WHEN new._other_name IS NOT NULL THEN new._other_name ELSE" +
                    "                                       (CASE WHEN _name IS NULL THEN (SELECT f._name FROM _friends f WHERE new._other_id=f._friend_id) ELSE _name END) END," +
                    "                             _message=new._conversation_text," +
                    "                             _direction=new._direction," +
                    "                             _time=new._time," +
                    "                             _status=new._status" +
                    "           WHERE _id=new._other_id AND _category=0 AND (new._time>_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._other_id AND _category=0 AND new._unread=1;" +
                    "   DELETE FROM _conversations WHERE _id=new._other_id AND _category=7;" +
                    "   END;");

            sqlList.add("DROP TRIGGER IF EXISTS update_conversations_on_insert_accost;");
            // Fires for type-2 messages when _direction is 'false' or any conversation row already
            // exists for the peer, unless that peer's category-0 row is newer. It moves the peer
            // to category 7 by deleting the category-0 row. Unlike the type-0 trigger, a null
            // avatar or name only keeps the stored value, with no _friends lookup.
            sqlList.add("CREATE TRIGGER update_conversations_on_insert_accost AFTER INSERT ON _personal_messages" +
                    "   WHEN new._message_type=2 AND (new._direction='false' OR EXISTS (SELECT 1 FROM _conversations c WHERE c._id=new._other_id))" +
                    "        AND NOT EXISTS (SELECT 1 FROM _conversations c WHERE c._id=new._other_id AND c._category=0 AND new._time<c._time)" +
                    "  BEGIN" +
                    "    INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._other_id, 7);" +
                    "   DELETE FROM _conversations WHERE _id=new._other_id AND _category=0;" +
                    "    UPDATE _conversations SET _original_id=new._id," +
                    "                             _avatar= CASE WHEN new._other_avatar IS NOT NULL THEN new._other_avatar ELSE _avatar END," +
                    "                             _name= CASE WHEN new._other_name IS NOT NULL THEN new._other_name ELSE _name END," +
                    "                             _message=new._conversation_text," +
                    "                             _direction=new._direction," +
                    "                             _time=new._time," +
                    "                             _status=new._status" +
                    "           WHERE _id=new._other_id AND _category=7 AND (new._time>_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._other_id AND _category=7 AND new._unread=1;" +
                    "   DELETE FROM _conversations WHERE _id=new._other_id AND _category=0;" +
                    "   END;");

            sqlList.add("DROP TRIGGER IF EXISTS update_conversations_on_insert_chatroom;");
            // Keyed by _owner_id with category 9. Because new._extra_mcontent_type<>'-10'
            // evaluates to NULL for a NULL type, such rows do not fire it. The name prefers a
            // non-null, non-empty nick name over _publisher_name. _direction is always set to
            // 'false'.
            sqlList.add("CREATE TRIGGER update_conversations_on_insert_chatroom AFTER INSERT ON _chat_room_message" +
                    "   WHEN new._extra_mcontent_type<>'-10'" +
                    "   BEGIN" +
                    "    INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._owner_id, 9);" +
                    "   UPDATE _conversations SET _original_id=new._id," +
                    "                             _message=new._conversation_text," +
                    "                             _name= CASE WHEN new._nick_name IS NOT NULL AND new._nick_name<>'' THEN new._nick_name ELSE new._publisher_name END," +
                    "                             _direction='false'," +
                    "                             _time=new._time," +
                    "                             _status=new._status" +
                    "           WHERE _id=new._owner_id AND _category=9 AND (new._time>_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._owner_id AND _category=9 AND new._unread=1;" +
                    "  END;");

            sqlList.add("DROP TRIGGER IF EXISTS update_conversations_on_delete;");
            // Runs only when the deleted message of type 0 or 2 is the one a conversation points
            // to through _original_id. Each field is reloaded from the newest remaining message
            // for that peer, of any type. When none remain, the subqueries give NULL, and the
            // second UPDATE restores _time from the deleted row. Example: deleting the only
            // message at time 50 leaves _time 50 and NULL text. Unread drops by one only if the
            // deleted row was unread.
            sqlList.add("CREATE TRIGGER update_conversations_on_delete AFTER DELETE ON _personal_messages" +
                    "    WHEN old._message_type IN (0, 2) AND EXISTS (SELECT 1 FROM _conversations c WHERE c._original_id=old._id)" +
                    "    BEGIN" +
                    "     UPDATE _conversations SET _original_id=(SELECT p._id FROM _personal_messages p WHERE p._other_id=old._other_id ORDER BY p._time DESC LIMIT 1)," +
                    "                               _message=(SELECT p._conversation_text FROM _personal_messages p WHERE p._other_id=old._other_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _direction=(SELECT p._direction FROM _personal_messages p WHERE p._other_id=old._other_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _time=(SELECT p._time FROM _personal_messages p WHERE p._other_id=old._other_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _unread=CASE WHEN old._unread=1 THEN _unread-1 ELSE _unread END," +
                    "                              _status=(SELECT p._status FROM _personal_messages p WHERE p._other_id=old._other_id ORDER BY p._time DESC LIMIT 1)" +
                    "            WHERE _original_id=old._id AND _id=old._other_id AND _category IN (0, 7);" +
                    "     UPDATE _conversations SET _time=old._time WHERE _id=old._other_id AND _category IN (0, 7) AND NOT EXISTS (SELECT 1 FROM _personal_messages p WHERE p._other_id=old._other_id);" +
                    "    END;");

            sqlList.add("DROP TRIGGER IF EXISTS update_conversations_on_delete_chatroom;");
            // Mirrors the personal-message delete trigger for category-9 rows keyed by _owner_id.
            // The recomputed name takes any non-null nick name, so an empty string is kept here,
            // while the insert trigger skips it.
            sqlList.add("CREATE TRIGGER update_conversations_on_delete_chatroom AFTER DELETE ON _chat_room_message" +
                    "    WHEN old._extra_mcontent_type<>'-10' AND EXISTS (SELECT 1 FROM _conversations c WHERE c._original_id=old._id)" +
                    "   BEGIN" +
                    "     UPDATE _conversations SET _original_id=(SELECT p._id FROM _chat_room_message p WHERE p._owner_id=old._owner_id ORDER BY p._time DESC LIMIT 1)," +
                    "                               _message=(SELECT p._conversation_text FROM _chat_room_message p WHERE p._owner_id=old._owner_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _name=(SELECT CASE WHEN p._nick_name IS NOT NULL THEN p._nick_name ELSE p._publisher_name END AS _name" +
                    "                                     FROM _chat_room_message p WHERE p._owner_id=old._owner_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _time=(SELECT p._time FROM _chat_room_message p WHERE p._owner_id=old._owner_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _unread=CASE WHEN old._unread=1 THEN _unread-1 ELSE _unread END," +
                    "                              _status=(SELECT p._status FROM _chat_room_message p WHERE p._owner_id=old._owner_id ORDER BY p._time DESC LIMIT 1)" +
                    "            WHERE _original_id=old._id AND _id=old._owner_id AND _category=9;" +
                    "     UPDATE _conversations SET _time=old._time WHERE _id=old._owner_id AND _category=9 AND NOT EXISTS (SELECT 1 FROM _chat_room_message p WHERE p._owner_id=old._owner_id);" +
                    "    END;");
        }
        // Applied for stored versions below 9, after the first block when both run.
        if (version < 9) {
            sqlList.add("DROP TRIGGER IF EXISTS update_conversations_on_insert_gp_chat;");
            // WHEN 1=1 makes it fire for every _gp_chat insert. It keeps a category-10 row per
            // _mid and copies _avatar and _name directly, even when they are null. It also stores
            // _smid in _meta_info.
            sqlList.add("CREATE TRIGGER update_conversations_on_insert_gp_chat AFTER INSERT ON _gp_chat" +
                    "   WHEN 1=1" +
                    "   BEGIN" +
                    "    INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._mid, 10);" +
                    "   UPDATE _conversations SET _original_id=new._id," +
                    "                             _message=new._conversation_text," +
                    "                             _avatar=new._avatar," +
                    "                             _name=new._name," +
                    "                             _direction=new._direction," +
                    "                             _time=new._time," +
                    "                             _status=new._status," +
                    "                              _meta_info=new._smid" +
                    "           WHERE _id=new._mid AND _category=10 AND (new._time>_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._mid AND _category=10 AND new._unread=1;" +
                    "  END;");

            sqlList.add("DROP TRIGGER IF EXISTS update_conversations_on_delete_gp_chat;");
            // Restores _original_id, _message, _name, _time and _status for the category-10 row
            // from the newest remaining row with the same _mid. When none remain, _time falls back
            // to the deleted row's time, as in the other delete triggers.
            sqlList.add("CREATE TRIGGER update_conversations_on_delete_gp_chat AFTER DELETE ON _gp_chat" +
                    "    WHEN EXISTS (SELECT 1 FROM _conversations c WHERE c._original_id=old._id)" +
                    "   BEGIN" +
                    "     UPDATE _conversations SET _original_id=(SELECT p._id FROM _gp_chat p WHERE p._mid=old._mid ORDER BY p._time DESC LIMIT 1)," +
                    "                               _message=(SELECT p._conversation_text FROM _gp_chat p WHERE p._mid=old._mid ORDER BY p._time DESC LIMIT 1)," +
                    "                              _name=(SELECT p._name FROM _gp_chat p WHERE p._mid=old._mid ORDER BY p._time DESC LIMIT 1)," +
                    "                              _time=(SELECT p._time FROM _gp_chat p WHERE p._mid=old._mid ORDER BY p._time DESC LIMIT 1)," +
                    "                              _unread=CASE WHEN old._unread=1 THEN _unread-1 ELSE _unread END," +
                    "                              _status=(SELECT p._status FROM _gp_chat p WHERE p._mid=old._mid ORDER BY p._time DESC LIMIT 1)" +
                    "            WHERE _original_id=old._id AND _id=old._mid AND _category=10;" +
                    "     UPDATE _conversations SET _time=old._time WHERE _id=old._mid AND _category=10 AND NOT EXISTS (SELECT 1 FROM _gp_chat p WHERE p._mid=old._mid);" +
                    "    END;");
            // Removes all category 3, 5 and 8 rows once during this upgrade; none of the triggers
            // above create rows in those categories.
            sqlList.add("delete from _conversations where _category IN (3, 5, 8)");
        }
        return sqlList;
    }

}
