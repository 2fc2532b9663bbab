package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMessage;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campusserver.CampusServer;

/** Another user's space, Ann signed in: from her friend list she opens Bob's profile and space, and leaves him a message there. */
@RunWith(RobolectricTestRunner.class)
public class OthersSpaceJobsTest {

    static final String ANN = "13900000071";
    static final String BOB = "13900000072";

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
    public void leavesAMessageOnAFriendsSpace() throws Exception {
        String ann = Jobs.register("Ann", ANN);
        String bob = Jobs.register("Bob", BOB);
        Jobs.call("POST", "/" + ann + "/friend/search/" + bob, ANN, null);
        Jobs.call("POST", "/" + bob + "/friend/search/" + ann, BOB, null);
        ActNewMain main = NewFriendsJobsTest.friendPage(ANN);
        Jobs.runUntil(() -> Jobs.find(main.getWindow().getDecorView(), "Bob") != null);
        ChatListJobsTest.row(main, "Bob").performClick();
        Activity profile = Jobs.start(Jobs.next(ActSimpleProfile.class));
        profile.findViewById(R.id.id_space).performClick();
        Activity space = Jobs.start(Jobs.next(ActUserSpace.class));
        space.findViewById(R.id.id_space_control_leve_message).performClick();
        ActCampusMessage messages = (ActCampusMessage) Jobs.start(Jobs.next(ActCampusMessage.class));
        messages.onMenuItemSelected2(R.id.id_send);
        Activity send = Jobs.start(Jobs.next(ActLoochaSContentSend.class));
        ((EditText) send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Happy birthday");
        send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send).performClick();
        Jobs.runUntil(send::isFinishing);
        Jobs.runUntil(() -> Jobs.texts(messages).contains("Happy birthday"));
        assertTrue(Jobs.call("GET", "/" + bob + "/myspace", BOB, null).contains("Happy birthday"));
    }
}
