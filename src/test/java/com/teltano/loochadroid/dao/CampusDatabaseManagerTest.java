package com.teltano.loochadroid.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The campus database's conversation triggers keep a conversation's own columns. */
@RunWith(RobolectricTestRunner.class)
public class CampusDatabaseManagerTest {

    @Test
    public void deletingAMessageKeepsThePinnedConversation() {
        CampusDatabaseManager manager = new CampusDatabaseManager(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = manager.getWritableDatabase();
        String insert = "INSERT INTO _personal_messages (_server_id, _other_id, _message_type, _direction, _display_time, _enterprise_id, _conversation_text) VALUES (?, '7', '0', 'false', ?, '0', ?)";
        db.execSQL(insert, new Object[]{"m1", "100", "Hello"});
        db.execSQL(insert, new Object[]{"m2", "200", "Bye"});
        db.execSQL("UPDATE _conversations SET _up_top = 1, _at_flag = 1 WHERE _other_id = '7'");
        Cursor before = db.rawQuery("SELECT _id FROM _conversations WHERE _other_id = '7'", null);
        before.moveToFirst();
        long id = before.getLong(0);
        before.close();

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
}
