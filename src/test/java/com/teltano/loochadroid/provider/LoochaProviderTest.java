/*
 * Writes a friend through the FriendProcessor2 taken from ProcessorRegistry, whose work runs on
 * the TaskExecutor thread. After each write, the test waits for that thread and reads the friend's
 * rows back through the application's content resolver on ProviderUris.URI_FRIENDS. The sequence
 * add, add again with new states, then remove covers insert, update in place and delete.
 */
package com.teltano.loochadroid.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A friend the processor stores on the database thread is read back through the app's provider. */
@RunWith(RobolectricTestRunner.class)
public class LoochaProviderTest {

    /**
     * A no-op Runnable is queued on the executor and awaited. Work queued there earlier has
     * therefore run by the time the latch opens, given that the executor runs its tasks one at a
     * time in order.
     */
    private static void awaitDatabaseThread() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Each row becomes "user/friend;", so one row with both states 1 reads "1/1;", two such rows
     * would read "1/1;1/1;", and no row gives "".
     */
    private static String friendStates(String friendId) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderUris.URI_FRIENDS,
                new String[]{"_user_state", "_friend_state"}, "_friend_id=?", new String[]{friendId}, null);
        try {
            StringBuilder rows = new StringBuilder();
            while (cursor.moveToNext()) {
                rows.append(cursor.getInt(0)).append('/').append(cursor.getInt(1)).append(';');
            }
            return rows.toString();
        } finally {
            cursor.close();
        }
    }

    /**
     * Every call builds a new Friend with the same constructor values and id, so the add, update
     * and remove below all aim at one row. The state strings come back as the integer columns, "2"
     * as 2.
     */
    private static Friend friend(String state) {
        Friend friend = new Friend("57", "Li", null, "Xiao Li");
        friend.id = "9";
        friend.ustate = state;
        friend.fstate = state;
        return friend;
    }

    @Test
    public void storedFriendIsQueriedUpdatedAndRemoved() throws Exception {
        FriendProcessor2 processor = ProcessorRegistry.getProcessor(FriendProcessor2.class);
        processor.add2(friend("1"));
        awaitDatabaseThread();
        assertEquals("1/1;", friendStates("57"));
        // the same friend again updates its one row
        processor.add2(friend("2"));
        awaitDatabaseThread();
        assertEquals("2/2;", friendStates("57"));
        processor.remove(friend("2"));
        awaitDatabaseThread();
        assertEquals("", friendStates("57"));
    }
}
