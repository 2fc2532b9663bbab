package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campusserver.CampusServer;

/** Friends by relation, Ann signed in: from add friend, the same school's students and the friends of her friends who are not hers yet. */
@RunWith(RobolectricTestRunner.class)
public class FriendRelationJobsTest {

    static final String ANN = "13900000081";

    private CampusServer standIn;

    @Before
    public void signUp() throws Exception {
        standIn = Jobs.standIn(null);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    private static String atSchool(String name, String mobile, String school) throws Exception {
        String id = Jobs.register(name, mobile);
        Jobs.call("PUT", "/" + id + "/campus/student", mobile,
                "{\"data\":\"{\\\"sdatas\\\":[{\\\"school_serverId\\\":\\\"" + school + "\\\"}]}\"}");
        return id;
    }

    private static void befriend(String a, String aMobile, String b, String bMobile) throws Exception {
        Jobs.call("POST", "/" + a + "/friend/search/" + b, aMobile, null);
        Jobs.call("POST", "/" + b + "/friend/search/" + a, bMobile, null);
    }

    @Test
    public void sameSchoolAndCommonFriends() throws Exception {
        String ann = atSchool("Ann", ANN, "7");
        atSchool("Bob", "13900000082", "7");
        String carl = atSchool("Carl", "13900000083", "9");
        String dan = atSchool("Dan", "13900000084", "7");
        befriend(ann, ANN, dan, "13900000084");
        befriend(carl, "13900000083", dan, "13900000084");
        ActNewMain main = NewFriendsJobsTest.friendPage(ANN);
        main.findViewById(R.id.id_new_friends).performClick();
        ActNewFriendsList requests = (ActNewFriendsList) Jobs.start(Jobs.next(ActNewFriendsList.class));
        requests.onMenuItemSelected2(R.id.id_add_friend);
        Activity add = Jobs.start(Jobs.next(ActAddFriend.class));
        // Same school: Bob; Dan is her friend already, Carl at another school.
        add.findViewById(R.id.add_friend_by_common_school).performClick();
        Activity school = Jobs.start(Jobs.next(ActCampusFriendsRelation.class));
        Jobs.runUntil(() -> Jobs.texts(school).contains(": Bob\n"));
        assertFalse(Jobs.texts(school), Jobs.texts(school).matches("(?s).*: (Carl|Dan)\n.*"));
        // Common friends: Carl, through Dan.
        add.findViewById(R.id.add_friend_by_common_friend).performClick();
        Activity common = Jobs.start(Jobs.next(ActCampusFriendsRelation.class));
        Jobs.runUntil(() -> Jobs.texts(common).contains(": Carl\n"));
        assertFalse(Jobs.texts(common), Jobs.texts(common).matches("(?s).*: (Bob|Dan)\n.*"));
    }
}
