/*
 * Calls LocalDatabaseProcessorImpl's methods directly on a writable UserDatabase, passing the
 * database to each call, for one conversation keyed by id "g1" and category 6. The unread helper
 * reads that key's _unread column straight from _conversations.
 */
package com.teltano.loochadroid.provider.processor.impl;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.cachebean.ModelProvider;
import com.teltano.loochadroid.database.UserDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Conversation rows are kept one per peer and category, with their unread counts. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseProcessorImplTest {

    /**
     * -1 stands for a missing row, so that case differs from a count of 0.
     */
    private static int unread(SQLiteDatabase db, String id, int category) {
        Cursor cursor = db.rawQuery("SELECT _unread FROM _conversations WHERE _id=? AND _category=?",
                new String[]{id, String.valueOf(category)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void savedConversationCountsAndClearsUnread() throws Exception {
        SQLiteDatabase db = new UserDatabase(RuntimeEnvironment.getApplication(), "42").getWritableDatabase();
        LocalDatabaseProcessorImpl processor = new LocalDatabaseProcessorImpl();
        final ConversationCache cache = new ConversationCache();
        cache.id = "g1";
        cache.category = 6;
        cache.setTitle("group");
        // The provider hands the same cache to each save.
        ModelProvider provider = new ModelProvider() {
            @Override
            public ConversationCache resolve() {
                return cache;
            }
        };
        processor.saveItemTx(provider, db);
        // saving again updates the same row instead of adding one
        processor.saveItemTx(provider, db);
        // Each call adds one to the row's _unread, so the two calls after the saves leave 2.
        processor.markDeleted("g1", 6, db);
        processor.markDeleted("g1", 6, db);
        assertEquals(2, unread(db, "g1", 6));
        // The same id under category 9 has no row, so rows are told apart by category as well as
        // by id.
        assertEquals(-1, unread(db, "g1", 9));
        processor.markUnread("g1", 6, db);
        // markUnread sets the count back to 0 rather than raising it.
        assertEquals(0, unread(db, "g1", 6));
        processor.deleteRow("g1", 6, db);
        // deleteRow removes the row itself, not just its count.
        assertEquals(-1, unread(db, "g1", 6));
    }
}
