/*
 * Seeds the conversations table with two pickup rows and one row of another category, then opens
 * the pickup list. It waits for the adapter to fill and checks the count, the order and the shown
 * texts. Rows go in through the shared database helper before the activity starts, so the first
 * load sees them.
 */
package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.teltano.loochadroid.campuscloud.Jobs;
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

    /**
     * Inserts one conversation row; every row gets the message "hello " plus the name and an
     * unread count of 2, which the text check looks for later.
     */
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
        // Times rise with insertion order, so Tom (2000) is the newest pickup, and Friend, in
        // category 0, is the row to be left out.
        conversation(db, "u1", 7, "Lily", 1000L);
        conversation(db, "u2", 7, "Tom", 2000L);
        conversation(db, "u3", 0, "Friend", 3000L);
        ActPickupChatList activity = Robolectric.buildActivity(ActPickupChatList.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.id_list);
        // Polls up to 100 rounds, about two seconds, each a 20 ms sleep and a looper run. The
        // sleep gives work outside the main looper time to finish, and idling delivers what it
        // posted.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Two, not three: the category 0 row is filtered out.
        assertEquals(2, list.getAdapter().getCount());
        // newest first, each with its last message and unread count
        ShadowLooper.idleMainLooper();
        String shown = Jobs.texts(activity);
        // Tom's index below Lily's shows descending time order, 2000 before 1000.
        assertTrue(shown, shown.contains(": Tom\n") && shown.contains(": hello Tom\n") && shown.contains(": 2\n")
                && shown.indexOf(": Tom\n") < shown.indexOf(": Lily\n") && !shown.contains(": Friend\n"));
    }
}
