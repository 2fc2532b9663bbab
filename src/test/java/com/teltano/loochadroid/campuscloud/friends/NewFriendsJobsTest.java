package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import campusserver.CampusServer;

/**
 * Friends between two users through the screens, Ann signed in: Bob's friend request shows on her
 * new friends screen, opened from the friend page, and her accepting it there makes them friends.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFriendsJobsTest {

    static final String ANN = "13900000031";
    static final String BOB = "13900000032";

    private CampusServer standIn;
    private String ann;
    private String bob;

    @Before
    public void signUp() throws Exception {
        standIn = Jobs.standIn(null);
        ann = Jobs.register("Ann", ANN);
        bob = Jobs.register("Bob", BOB);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void requestShowsOnNewFriendsAndIsAccepted() throws Exception {
        Jobs.call("POST", "/" + bob + "/friend/campus/" + ann + "?cp=0", BOB, "{\"content\":[{\"type\":\"0\",\"message\":\"from the library\"}]}");
        ActNewMain main = friendPage(ANN);
        main.findViewById(R.id.id_new_friends).performClick();
        Activity requests = Jobs.start(Jobs.next(ActNewFriendsList.class));
        String shown = Jobs.texts(requests);
        assertTrue(shown, shown.contains(": Bob\n"));
        // Bob asked: adding him back on the request dialog accepts.
        ChatListJobsTest.row(requests, requests.getString(R.string.friend_add)).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.id_campus_send).performClick();
        Jobs.runUntil(() -> Jobs.call("GET", "/" + bob + "/friend", BOB, null).contains("\"fstate\":\"2\""));
        Jobs.sync();
        // Accepted, the request leaves the list.
        Jobs.runUntil(() -> !Jobs.texts(requests).contains(": Bob\n"));
    }

    /** Signs in and opens the chat tab's friend page after a sync. */
    static ActNewMain friendPage(String mobile) throws Exception {
        ActNewMain main = Jobs.signIn(mobile);
        Jobs.sync();
        main.findViewById(R.id.id_tab_chat).performClick();
        Jobs.idle(1000);
        ChatListJobsTest.row(main, main.getString(R.string.id_friend)).performClick();
        Jobs.idle(1000);
        return main;
    }
}
