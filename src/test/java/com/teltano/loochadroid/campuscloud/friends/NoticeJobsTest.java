/*
 * One Robolectric test, on a server from Jobs.standIn per test, seeds a space message and a
 * comment on it with Jobs.call, then follows the notice from the chat tab to the commented
 * message. The message id is parsed from the POST response and carried to the final intent's
 * space_id extra, which ties the notice to its message.
 */
package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupNotice;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;

/**
 * Notices between two users, Ann signed in: Bob's comment on her space message comes in as the
 * chat tab's notice row, which opens her notices with his comment, and the notice opens the commented message. (No code of the app starts
 * ActCampusNotice; the notice row is where the app shows a comment notice.)
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    static final String ANN = "13900000061";
    static final String BOB = "13900000062";

    private CampusServer standIn;

    @Before
    public void signUp() throws Exception {
        standIn = Jobs.standIn(null);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void commentNoticeOpensFromTheChatTab() throws Exception {
        String ann = Jobs.register("Ann", ANN);
        String bob = Jobs.register("Bob", BOB);
        // The id comes from the first "message":"digits" pair in the response. find() must succeed
        // before group(1) is read.
        Matcher message = Pattern.compile("\"message\":\"(\\d+)\"").matcher(Jobs.call("POST", "/" + ann + "/myspace", ANN,
                "{\"message_type\":\"0\",\"content\":{\"title\":\"Exam week\"}}"));
        assertTrue(message.find());
        // Bob's comment path names Ann's id and the parsed message id, and is signed with his own
        // mobile.
        Jobs.call("POST", "/" + bob + "/myspace/" + ann + "/" + message.group(1) + "/comment", BOB,
                "{\"comments\":[{\"comment\":[{\"message\":\"good luck\"}]}]}");
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.sync();
        Jobs.tap(main.findViewById(R.id.id_tab_chat));
        Jobs.idle(1000);
        Jobs.tap(ChatListJobsTest.row(main, main.getString(R.string.str_campus_waterfall_item_pms_label)));
        // The notice row appears after the sync. The wait ends once the conversation_notice text
        // appears anywhere in the window.
        Jobs.runUntil(() -> Jobs.find(main.getWindow().getDecorView(), main.getString(R.string.conversation_notice)) != null);
        // The row names what it holds, the notices, not a new message.
        assertTrue(Jobs.texts(main), Jobs.texts(main).contains(": Notices\n") && !Jobs.texts(main).contains("New message"));
        Jobs.tap(ChatListJobsTest.row(main, main.getString(R.string.conversation_notice)));
        Activity notices = Jobs.start(Jobs.next(ActCampusGroupNotice.class));
        Jobs.runUntil(() -> Jobs.texts(notices).contains("Bob") && Jobs.texts(notices).contains("good luck"));
        // The notice opens the commented message.
        Jobs.tap(ChatListJobsTest.row(notices, "Bob"));
        // The result of Jobs.next must carry a space_id extra equal to the id parsed at the start.
        assertEquals(message.group(1), Jobs.next(ActCampusSpaceDetail.class).getStringExtra("space_id"));
    }
}
