/*
 * Opens the single-chat settings for one peer, checks the size of the member grid and its final
 * add tile, then taps the stick row. The pin is then checked through LoochaSettings under the same
 * peer id that went into the intent.
 */
package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.Student;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-to-one chat settings show the member grid ending in the add button and pin the chat. */
@RunWith(RobolectricTestRunner.class)
public class ActSingleChatRoomSettingsTest {

    @Test
    public void showsTheGridAndPinsTheChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSingleChatRoomSettings.class);
        // The peer id u9 is the key the pin is checked under below.
        intent.putExtra("chat_friend", new MediaResource("u9", "Lily", null));
        ActSingleChatRoomSettings activity = Robolectric.buildActivity(ActSingleChatRoomSettings.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.id_grid);
        // Four grid items, with the add tile at the last index, 3.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(R.drawable.ic_chat_room_add_friend, ((Student) grid.getAdapter().getItem(3)).coverResId);
        // Not pinned beforehand, so the tap below is what sets it.
        assertFalse(LoochaSettings.isMessageStuck("u9"));
        Jobs.tap(activity.findViewById(R.id.id_group_chat_stick));
        // Checked with no idling after the tap, so the click writes the pin at once.
        assertTrue(LoochaSettings.isMessageStuck("u9"));
    }
}
