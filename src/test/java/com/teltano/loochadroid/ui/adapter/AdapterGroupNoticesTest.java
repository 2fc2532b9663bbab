/*
 * Each test puts one notice into a MatrixCursor, leaving null the fields under test, binds it
 * through AdapterGroupNotices and checks one text view of the row that getView returns. An invite
 * shows its title even with no sender's name, and a collection notice shows its title with no
 * message.
 */
package com.teltano.loochadroid.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A group invite notice's row shows its title, also when the notice came without its sender's name;
 * a collection notice's row binds without a message.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterGroupNoticesTest {

    @Test
    public void bindsAnInviteThatCameWithoutAName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The expected title is built from the same format string, filled with "Chess club", so
        // the check does not depend on the string's words.
        String title = activity.getString(R.string.notice_group_owner_invite, "Chess club");
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_type", "_user_id", "_user_name", "_raw_name",
                "_user_avatar", "_time", "_title", "_message", "_unread_flag"});
        // Type 13 with null _user_name and _raw_name: the row must still show the prebuilt title.
        cursor.addRow(new Object[]{"1", 13, "57", null, null, null, "1700000000000", title, "", 1});
        AdapterGroupNotices adapter = new AdapterGroupNotices(activity);
        adapter.changeCursor(cursor);
        // With no view to reuse, getView makes a fresh row and binds cursor position 0.
        View row = adapter.getView(0, null, new ListView(activity));
        assertEquals(title, ((TextView) row.findViewById(R.id.id_space_message_item_desc)).getText().toString());
    }

    @Test
    public void bindsACollectionNoticeWithoutAMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_type", "_user_id", "_user_name", "_user_avatar", "_time",
                "_title", "_message", "_unread_flag", "_owner_pic", "_other_pic", "_message_obj_type", "_stationery_name"});
        // Type 122 with a null _message: the tips view must still show the title "Collection".
        cursor.addRow(new Object[]{"1", 122, "57", "Ann", null, "1700000000000", "Collection", null, 1, null, null, 0, null});
        AdapterGroupNotices adapter = new AdapterGroupNotices(activity);
        adapter.changeCursor(cursor);
        View row = adapter.getView(0, null, new ListView(activity));
        assertEquals("Collection", ((TextView) row.findViewById(R.id.id_item_tips)).getText().toString());
    }
}
