package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.database.DatabaseHelper2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The pickup list shows the pickup (category 7) conversations that the database holds. */
@RunWith(RobolectricTestRunner.class)
public class ActPickupChatListTest {

    private static void conversation(SQLiteDatabase db, String id, int category, String name, long time) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_category", category);
        values.put("_name", name);
        values.put("_message", "hello " + name);
        values.put("_time", time);
        values.put("_unread", 2);
        db.insert("_conversations", null, values);
    }

    @Test
    public void listsThePickupConversations() throws Exception {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        conversation(db, "u1", 7, "Lily", 1000L);
        conversation(db, "u2", 7, "Tom", 2000L);
        conversation(db, "u3", 0, "Friend", 3000L);
        ActPickupChatList activity = Robolectric.buildActivity(ActPickupChatList.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.id_list);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, list.getAdapter().getCount());
        // newest first
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tom", ((TextView) row.findViewById(R.id.id_name)).getText().toString());
        assertEquals("hello Tom", ((TextView) row.findViewById(R.id.id_content)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.id_unread)).getText().toString());
    }
}
