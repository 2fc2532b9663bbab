/*
 * Drives the add-friend screen under Robolectric against the CampusServer that Jobs.standIn
 * returns, and checks two of its lists. Each test registers users and their records with
 * Jobs.call, then signs Ann in through addFriend, which walks from the friend page through new
 * friends to ActAddFriend. After each entry tap, Jobs.next and then Jobs.start give the activity
 * that was opened, and Jobs.runUntil waits for the rows the test expects. @Before resets
 * LocationManager2's static instance and gets a server; @After stops it, so every test starts on
 * its own server.
 */
package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.LocationClient;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActNewestRegister;
import com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList;
import com.teltano.loochadroid.utils.location.LocationManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import campusserver.CampusServer;

/** Friends by relation, Ann signed in: from add friend, the same school's students and the friends of her friends who are not hers yet. */
@RunWith(RobolectricTestRunner.class)
public class FriendRelationJobsTest {

    static final String ANN = "13900000081";

    private CampusServer standIn;

    @Before
    public void signUp() throws Exception {
        ReflectionHelpers.setStaticField(LocationManager2.class, "instance", ReflectionHelpers.callConstructor(LocationManager2.class)); // made once a JVM, its location client reads the first test's Application, not this one's
        standIn = Jobs.standIn(null);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    /**
     * Registers the user and PUTs a student record whose sdatas list holds one school_serverId.
     * The escaping is doubled because the data field is itself a JSON string inside the JSON body.
     * Returns the id from Jobs.register so that later paths, such as befriend's, can name the
     * user.
     */
    private static String atSchool(String name, String mobile, String school) throws Exception {
        String id = Jobs.register(name, mobile);
        Jobs.call("PUT", "/" + id + "/campus/student", mobile,
                "{\"data\":\"{\\\"sdatas\\\":[{\\\"school_serverId\\\":\\\"" + school + "\\\"}]}\"}");
        return id;
    }

    /**
     * Each side POSTs a friend search that names the other, using its own mobile. The tests count
     * the pair as friends only after both calls.
     */
    private static void befriend(String a, String aMobile, String b, String bMobile) throws Exception {
        Jobs.call("POST", "/" + a + "/friend/search/" + b, aMobile, null);
        Jobs.call("POST", "/" + b + "/friend/search/" + a, bMobile, null);
    }

    @Test
    public void sameSchoolAndCommonFriends() throws Exception {
        // Ann, Bob and Dan are at school 7 and Carl is at 9. The Ann–Dan and Carl–Dan friendships
        // make Dan the shared friend who links Carl to Ann.
        String ann = atSchool("Ann", ANN, "7");
        atSchool("Bob", "13900000082", "7");
        String carl = atSchool("Carl", "13900000083", "9");
        String dan = atSchool("Dan", "13900000084", "7");
        befriend(ann, ANN, dan, "13900000084");
        befriend(carl, "13900000083", dan, "13900000084");
        Activity add = addFriend(ANN);
        // Same school: Bob; Dan is her friend already, Carl at another school.
        Jobs.tap(add.findViewById(R.id.add_friend_by_common_school));
        Activity school = Jobs.start(Jobs.next(ActCampusFriendsRelation.class));
        Jobs.runUntil(() -> Jobs.texts(school).contains(": Bob\n"));
        // The (?s) flag lets .* cross the newline that ends each dumped line, so the pattern finds
        // a Carl or Dan row anywhere in the dump. The dump is also the failure message.
        assertFalse(Jobs.texts(school), Jobs.texts(school).matches("(?s).*: (Carl|Dan)\n.*"));
        // Common friends: Carl, through Dan.
        Jobs.tap(add.findViewById(R.id.add_friend_by_common_friend));
        // The add activity from before is tapped again. This tap opens a second
        // ActCampusFriendsRelation, which is read on its own.
        Activity common = Jobs.start(Jobs.next(ActCampusFriendsRelation.class));
        Jobs.runUntil(() -> Jobs.texts(common).contains(": Carl\n"));
        assertFalse(Jobs.texts(common), Jobs.texts(common).matches("(?s).*: (Bob|Dan)\n.*"));
    }

    @Test
    public void newestListsTheNewcomers() throws Exception {
        Jobs.register("Ann", ANN);
        // Two newcomers with a place, of the gender that the screen shows first (girls).
        for (String[] user : new String[][] {{"Bea", "13900000085"}, {"Eve", "13900000086"}}) {
            Jobs.call("POST", "/" + Jobs.register(user[0], user[1]) + "/trac/person", user[1], "{\"x\":39.91,\"y\":116.41}");
        }
        // The latitude and longitude are saved before sign-in, so they are already in place when
        // the newest screen first loads.
        BaseApplication.getInstance().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9").putString("longitude", "116.4").commit();
        Activity add = addFriend(ANN);
        // The newest entry lies further down the add screen, so it is scrolled into view before
        // the tap. scrolledTo returns the same view, which lets the call chain.
        Jobs.tap(scrolledTo(add.findViewById(R.id.add_friend_by_newest)));
        Activity newest = Jobs.start(Jobs.next(ActNewestRegister.class));
        Jobs.runUntil(() -> Jobs.texts(newest).contains(": Bea\n") && Jobs.texts(newest).contains(": Eve\n"));
        // A newcomer's row opens her profile.
        Jobs.tap(ChatListJobsTest.row(newest, "Bea"));
        Jobs.next(ActSimpleProfile.class);
    }

    /** The view, its list scrolled as a user scrolls it to bring the view on the screen. */
    static View scrolledTo(View view) {
        // Asks the view's parents to scroll until the view's whole rectangle, from its own origin
        // to its width and height, is on screen. true makes the scroll immediate rather than
        // animated.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view;
    }

    /** Signs in and opens add friend as the app does: the friend page, new friends, its title menu's one item. */
    static Activity addFriend(String mobile) throws Exception {
        // NewFriendsJobsTest.friendPage signs in and syncs. Child 0 of the popup_menu group is
        // then tapped as the title menu's single item, and the returned activity has already been
        // started.
        ActNewMain main = NewFriendsJobsTest.friendPage(mobile);
        Jobs.tap(ChatListJobsTest.row(main, main.getString(R.string.new_friends)));
        Activity requests = Jobs.start(Jobs.next(ActNewFriendsList.class));
        Jobs.tap(((ViewGroup) requests.findViewById(R.id.popup_menu)).getChildAt(0));
        return Jobs.start(Jobs.next(ActAddFriend.class));
    }
}
