/*
 * Robolectric tests of friend requests and student search. @Before clears any sign-in, gets a
 * fresh CampusServer and registers Ann and Bob; @After stops the server. Requests go to the server
 * through Jobs.call. friendPage, which the other friends tests also use, signs in, syncs, and
 * opens the chat tab's friend row. Screens are checked as Jobs.texts dumps, and editor and bars
 * search the view tree for the search box and for visible progress bars.
 */
package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSearchFriend;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.appui.ActMyFriendsSearch;
import com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campusserver.CampusServer;

/**
 * Friends between two users through the screens, Ann signed in: Bob's friend request shows on her
 * new friends screen, opened from the friend page, and her accepting it there makes them friends;
 * from there she searches students by name and by mobile (one search finds nobody).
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
        LoochaSettings.setLoggedIn(false); // an earlier test may leave its user signed in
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
        // Bob sends the request with cp=0 and a content list holding one type 0 message, signed
        // with his own mobile.
        Jobs.call("POST", "/" + bob + "/friend/campus/" + ann + "?cp=0", BOB, "{\"content\":[{\"type\":\"0\",\"message\":\"from the library\"}]}");
        ActNewMain main = friendPage(ANN);
        Jobs.tap(ChatListJobsTest.row(main, main.getString(R.string.new_friends)));
        Activity requests = Jobs.start(Jobs.next(ActNewFriendsList.class));
        String shown = Jobs.texts(requests);
        // His row reads as his friend request, which she accepts.
        assertTrue(shown, shown.contains(": Bob\n   TextView: " + requests.getString(R.string.receiver_friend_request) + "\n"));
        // His row shows no progress or seek bar: nothing plays or loads.
        assertEquals(0, bars(requests.getWindow().getDecorView()));
        Jobs.tap(ChatListJobsTest.row(requests, requests.getString(R.string.friend_accept)));
        // The test takes fstate 2 in Bob's friend list as the server's accepted state. The sync
        // after it lets the app pick up the change before the list is checked again.
        Jobs.runUntil(() -> Jobs.call("GET", "/" + bob + "/friend", BOB, null).contains("\"fstate\":\"2\""));
        Jobs.sync();
        // Accepted, the request leaves the list.
        Jobs.runUntil(() -> !Jobs.texts(requests).contains(": Bob\n"));
        // Her friend now, her friend search finds him: its box on the screen, the list under it.
        Jobs.tap(main.findViewById(R.id.id_search));
        Activity search = Jobs.start(Jobs.next(ActMyFriendsSearch.class));
        // id_search is searched for the EditText inside it, and the box is tapped before its text
        // is set.
        View box = editor(search.findViewById(R.id.id_search));
        Jobs.tap(box);
        ((EditText) box).setText("Bob");
        Jobs.runUntil(() -> Jobs.texts(search).contains(": Bob\n"));
    }

    @Test
    public void searchesStudentsByNameAndMobile() throws Exception {
        Jobs.register("Carl", "13900000033");
        ActNewMain main = friendPage(ANN);
        // The friend page's search row searches her friends.
        Jobs.tap(main.findViewById(R.id.id_search));
        Jobs.next(ActMyFriendsSearch.class);
        Jobs.tap(ChatListJobsTest.row(main, main.getString(R.string.new_friends)));
        ActNewFriendsList requests = (ActNewFriendsList) Jobs.start(Jobs.next(ActNewFriendsList.class));
        requests.onMenuItemSelected2(R.id.id_add_friend);
        Activity add = Jobs.start(Jobs.next(ActAddFriend.class));
        Jobs.tap(add.findViewById(R.id.id_search_by_phone_or_name));
        Activity search = Jobs.start(Jobs.next(ActSearchFriend.class));
        EditText keyword = (EditText) editor(search.findViewById(R.id.id_search));
        // The field says what it takes.
        assertEquals("Mobile number or name", String.valueOf(keyword.getHint()));
        // "bo" is only part of Bob's name and in lower case, so the search has to match on part of
        // the name.
        keyword.setText("bo");
        Jobs.tap(ChatListJobsTest.row(search, "Search"));
        Jobs.runUntil(() -> Jobs.texts(search).contains(": Bob\n"));
        // A found student's avatar opens the student's profile.
        Jobs.tap(UserAvatarView.findAvatar(ChatListJobsTest.row(search, "Bob")));
        Jobs.next(ActSimpleProfile.class);
        // A search for Carl's mobile must show Carl and clear Bob's earlier result.
        keyword.setText("13900000033");
        Jobs.tap(ChatListJobsTest.row(search, "Search"));
        Jobs.runUntil(() -> Jobs.texts(search).contains(": Carl\n") && !Jobs.texts(search).contains(": Bob\n"));
        ChatListJobsTest.toast();
        keyword.setText("nobody");
        Jobs.tap(ChatListJobsTest.row(search, "Search"));
        Jobs.runUntil(() -> !Jobs.texts(search).contains(": Carl\n"));
        // A search that finds nobody shows the search_no_msg toast, and the list drops Carl's row.
        assertEquals(search.getString(R.string.search_no_msg), ChatListJobsTest.toast());
    }

    /** The progress and seek bars that a user sees under the view. */
    private static int bars(View view) {
        // A ProgressBar counts only when Jobs.seen reports it visible. SeekBar extends
        // ProgressBar, so seek bars count too. Children are summed recursively.
        int bars = view instanceof ProgressBar && Jobs.seen(view) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            bars += bars(((ViewGroup) view).getChildAt(i));
        }
        return bars;
    }

    /**
     * Returns the first EditText found depth first, or otherwise the view itself. A view that is
     * neither an EditText nor a ViewGroup would fail the cast, so callers pass a container or the
     * box itself.
     */
    private static View editor(View view) {
        for (int i = 0; !(view instanceof EditText) && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = editor(((ViewGroup) view).getChildAt(i));
            if (found instanceof EditText) {
                return found;
            }
        }
        return view;
    }

    /** Signs in and opens the chat tab's friend page after a sync. */
    static ActNewMain friendPage(String mobile) throws Exception {
        // The sync fills the app before the chat tab opens. Each one-second idle lets the tab and
        // then the friend row settle before the next tap.
        ActNewMain main = Jobs.signIn(mobile);
        Jobs.sync();
        Jobs.tap(main.findViewById(R.id.id_tab_chat));
        Jobs.idle(1000);
        Jobs.tap(ChatListJobsTest.row(main, main.getString(R.string.id_friend)));
        Jobs.idle(1000);
        return main;
    }
}
