/*
 * Checks two rules of the campus database's conversation table with raw SQL. The first test uses a
 * CampusDatabaseManager's own schema, whose triggers keep a conversation row for a partner's
 * messages, and deletes one message. The second runs the private version 20 rebuild on a hand-made
 * database.
 */
package com.teltano.loochadroid.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * The campus database's conversation triggers keep a conversation's own columns, and the version 20
 * upgrade builds one conversation per partner.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusDatabaseManagerTest {

    @Test
    public void deletingAMessageKeepsThePinnedConversation() {
        CampusDatabaseManager manager = new CampusDatabaseManager(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = manager.getWritableDatabase();
        // Partner '7' gets "Hello" at time 100 and "Bye" at time 200, so "Bye" is the newest
        // message.
        String insert = "INSERT INTO _personal_messages (_server_id, _other_id, _message_type, _direction, _display_time, _enterprise_id, _conversation_text) VALUES (?, '7', '0', 'false', ?, '0', ?)";
        db.execSQL(insert, new Object[]{"m1", "100", "Hello"});
        db.execSQL(insert, new Object[]{"m2", "200", "Bye"});
        // Pin and at flag are set on the row the triggers made, so the later checks can tell a
        // kept row from a rebuilt one.
        db.execSQL("UPDATE _conversations SET _up_top = 1, _at_flag = 1 WHERE _other_id = '7'");
        Cursor before = db.rawQuery("SELECT _id FROM _conversations WHERE _other_id = '7'", null);
        before.moveToFirst();
        long id = before.getLong(0);
        before.close();

        // Removing the newest message leaves "Hello" as the latest, which the row must now show
        // under the same _id and flags.
        db.execSQL("DELETE FROM _personal_messages WHERE _server_id = 'm2'");

        Cursor after = db.rawQuery("SELECT _id, _up_top, _at_flag, _display_text FROM _conversations WHERE _other_id = '7'", null);
        assertEquals(1, after.getCount());
        after.moveToFirst();
        assertEquals("Hello", after.getString(3));
        assertEquals(id, after.getLong(0));
        assertEquals(1, after.getInt(1));
        assertEquals(1, after.getInt(2));
        after.close();
        manager.close();
    }

    @Test
    public void upgradeTo20BuildsOneConversationForTwoNewestMessagesAtOneTime() throws Exception {
        // SQLiteDatabase.create(null) gives an in-memory database, whose tables are made by hand
        // below.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE _personal_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, _server_id TEXT, _other_id TEXT, _direction TEXT, _display_time TEXT, _unread_status TEXT, _status INTEGER NOT NULL DEFAULT 0, _enterprise_id TEXT, _conversation_text TEXT, _conversation_type INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE _friends (_id INTEGER PRIMARY KEY AUTOINCREMENT, _friend_id TEXT, _name TEXT, _avatar TEXT, _phone_number TEXT)");
        for (String table : new String[]{"_conversations", "_user_rank", "_space_messages", "_information_content"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        }
        // Both messages share display time '100', so neither is newer, yet the rebuild must give
        // one row, not one per message.
        String insert = "INSERT INTO _personal_messages (_server_id, _other_id, _direction, _display_time, _enterprise_id, _conversation_text) VALUES (?, '7', 'false', '100', '0', ?)";
        db.execSQL(insert, new Object[]{"m1", "Hello"});
        db.execSQL(insert, new Object[]{"m2", "Are you there?"});
        db.execSQL("INSERT INTO _friends (_friend_id, _name) VALUES ('7', 'Ann')");
        // The rebuild is private and takes the database as its argument, so reflection runs it on
        // this database.
        Method rebuild = CampusDatabaseManager.class.getDeclaredMethod("rebuildConversationsTable", SQLiteDatabase.class);
        rebuild.setAccessible(true);

        rebuild.invoke(new CampusDatabaseManager(RuntimeEnvironment.getApplication()), db);

        // The stub _conversations has only _id, so selecting _display_name and _unread_count fails
        // unless the rebuild replaced the table.
        Cursor rows = db.rawQuery("SELECT _display_name, _unread_count FROM _conversations WHERE _other_id = '7'", null);
        assertEquals(1, rows.getCount());
        rows.close();
        db.close();
    }
}
