/*
 * Robolectric tests that drive the app's group screens as two users, Ann and Bob, against a
 * CampusServer started fresh before every test and stopped after it. Each test seeds state with
 * Jobs.call requests, signs a user in, and walks the screens by taps. It follows each opened
 * screen with next and start, then checks both what the screens show and what the server answers.
 * Private helpers reach the recurring screens (groups list, a group's space and detail, search,
 * notices) and read results back (toasts, group ids, dialog buttons). Robolectric keeps the
 * started intents in a queue on the application's shadow, so tests clear it before a tap whose
 * screen they follow next. JUnit runs the tests in ascending name order.
 */
package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.call;
import static com.teltano.loochadroid.campuscloud.Jobs.next;
import static com.teltano.loochadroid.campuscloud.Jobs.runUntil;
import static com.teltano.loochadroid.campuscloud.Jobs.start;
import static com.teltano.loochadroid.campuscloud.Jobs.tap;
import static com.teltano.loochadroid.campuscloud.Jobs.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActGroupInviteFriends;
import com.teltano.loochadroid.campuscloud.appui.ActGroupList;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupAnnounce;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupNotice;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupsList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSignatureSend;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupCreate;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupGroupDetail;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupSearch;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupSearchByTag;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.TextImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import campusserver.CampusServer;

/**
 * The group jobs of two signed-in users, from the main screen (hi classmate tab, Groups), against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupJobsTest {

    /**
     * Mobile numbers that register the two users; every request made on a user's behalf passes
     * that user's number as the second argument of call.
     */
    private static final String ANN = "13900000221";
    private static final String BOB = "13900000222";

    private CampusServer standIn;
    /**
     * User ids returned by Jobs.register, used at the head of every request path as "/" + id +
     * "/...".
     */
    private String annId;
    private String bobId;

    /**
     * Runs before every test, so each test starts from a new server with only these two users on
     * it; no group, post or notice carries over between tests.
     */
    @Before
    public void registerUsers() throws Exception {
        // Passing null to Jobs.standIn starts the server whose handle the @After method stops.
        standIn = Jobs.standIn(null);
        // Register returns the new user's id, which atSchool hands back unchanged, so registering
        // and naming a school read as one step.
        annId = atSchool(Jobs.register("Ann", ANN), ANN);
        bobId = atSchool(Jobs.register("Bob", BOB), BOB);
    }

    /** The user's campus profile names a school, as making groups needs (ActivityConfig needProfile). */
    private String atSchool(String userId, String mobile) throws Exception {
        // The college set here, North College, is the text that the members tab is later expected
        // to show for Ann.
        call("PUT", "/" + userId + "/campus/student", mobile, "{\"school_group_id\":\"7\",\"college\":\"North College\"}");
        return userId;
    }

    /**
     * JUnit runs this after every test, failed ones included, so a failing test does not leave its
     * server running into the next.
     */
    @After
    public void stopStandIn() {
        Jobs.stop(standIn);
    }

    /**
     * Ann makes the group and its two posts on the server before Bob signs in, so Bob meets a
     * group he is not in, with content already in its space.
     */
    @Test
    public void joinsAPublicGroupFromTheDetailOfASearchRow() throws Exception {
        // Every group in these tests is made under enterprise 1 with a name and a description; the
        // later checks look for that description on the detail screen.
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        // The group id is looked up again for each post, since groupId asks the server each time
        // and keeps nothing.
        post(ANN, annId, groupId(ANN, annId), "2004", "Openings for Sunday");
        post(ANN, annId, groupId(ANN, annId), "2004", "Bring a board");
        // openSearch signs Bob in, opens his groups list and taps its header, returning the search
        // screen.
        Activity search = openSearch(Jobs.signIn(BOB));
        // The box says what it takes; a part of the name in another case finds it; the row shows
        // its members of how many it takes.
        EditText box = search.findViewById(R.id.search_box_name);
        assertEquals("Group name", String.valueOf(box.getHint()));
        // Lower-case text against the capitalised group name is what makes this a check that the
        // search ignores case.
        box.setText("chess");
        tap(search.findViewById(R.id.search_box_button));
        // The check pins the name between ": " and a line end, so a line that only starts with the
        // name does not count.
        runUntil(() -> texts(search).contains(": Chess club\n"));
        assertTrue(texts(search).contains(": 1/1000\n"));
        // row climbs from the text to its nearest clickable ancestor, the list row that takes the
        // tap.
        tap(row(search, "Chess club"));
        // next picks the intent that the tap started for the detail class; start brings that
        // screen up for the test to read.
        Activity detail = start(next(ActNewGroupGroupDetail.class));
        runUntil(() -> texts(detail).contains(": Weekly games\n"));
        String shown = texts(detail);
        // The date is built from the clock at the time of the check, so it matches only when the
        // group was made that same day, as it is moments earlier here.
        assertTrue(shown, shown.contains(": Chess club\n") && shown.contains(": Ann\n")
                && shown.contains(": " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\n"));

        // Bob joins: the group has him as a member, and the app opens its space for him.
        String groupId = groupId(ANN, annId);
        // Clearing the queue drops the detail and search intents, so the next lookup finds the
        // space that joining opens.
        Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        // For someone outside the group this button joins; leavesAGroupFromItsDetail taps the same
        // id as a member to leave.
        tap(detail.findViewById(R.id.id_exit_group));
        // The app saves the joined group on its database thread while the answer goes to the
        // screen: the test lets the save land first, as it does on a device.
        for (int i = 0; i < 300 && !LoochaSettings.containsGroupMember("group_set", groupId, bobId); i++) {
            Thread.sleep(100);
        }
        // Joining closes the detail screen; waiting for that ensures the toast and the started
        // space are already queued.
        runUntil(detail::isFinishing);
        // lastToast drains the started services, so this reads the newest toast the app sent since
        // the queue was last read.
        assertEquals(detail.getString(R.string.join_group_success), lastToast());
        // Ann's view of the group on the server lists members by name, so Bob's name there proves
        // the join reached the server.
        assertTrue(call("GET", "/" + annId + "/enterprise/1/group/" + groupId, ANN, null).contains("\"name\":\"Bob\""));
        // The space opens on its posts, Ann's two, with no tap on its tabs.
        Activity space = start(next(ActCampusNewGroupSpace.class));
        // posts scrolls the list through, since the two posts need not both be on screen at once.
        runUntil(() -> posts(space).contains("Openings for Sunday") && posts(space).contains("Bring a board"));
    }

    /** Ann posts in her group's space from its entry, first in the empty space, then above her post: after a sync the space lists both. */
    @Test
    public void postsInTheGroupSpaceFromItsEntry() throws Exception {
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.sync();
        Activity space = ownSpace(openGroups(main), "Chess club");
        // entries and posts go in pairs: round 0 taps the empty space's entry with the first post,
        // round 1 the publish entry with the second.
        int[] entries = {R.id.id_campus_activity_to_signup, R.id.id_group_publish_l};
        String[] posts = {"Board at six", "Bring the clocks"};
        for (int i = 0; i < entries.length; i++) {
            String post = posts[i];
            // Cleared each round so that next finds this round's send screen and not the last
            // one's.
            Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
            tap(space.findViewById(entries[i]));
            Activity send = start(next(ActLoochaSContentSend.class));
            ((EditText) send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText(post);
            tap(send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send));
            // The send screen closes once the post is sent; only then does the sync have it to
            // fetch.
            runUntil(send::isFinishing);
            // The space shows the new post only after a sync, so each round syncs before it waits
            // for the text.
            Jobs.sync();
            runUntil(() -> texts(space).contains(post));
        }
        assertTrue(posts(space).contains("Board at six"));
        // Type 2004 is the post type, per post's own comment; the server holding the second post
        // proves it was sent from the second entry.
        assertTrue(call("GET", "/" + annId + "/enterprise/1/group/" + groupId(ANN, annId) + "/spacemessage/2004", ANN, null).contains("Bring the clocks"));
    }

    /** Bob writes in their group while Ann has its pms tab open: the app's sync brings his line, with the time he sent it. */
    @Test
    public void anotherMembersMessageReachesTheOpenPmsTab() throws Exception {
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        String groupId = groupId(ANN, annId);
        // Bob joins straight on the server, with no screen, so only Ann's side is driven through
        // the app.
        call("POST", "/" + bobId + "/enterprise/1/group/" + groupId + "/entergroup", BOB, null);
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.sync();
        Activity space = ownSpace(openGroups(main), "Chess club");
        tap(tab(space, R.string.group_pms));
        // The pause lets the pms tab finish its first load before Bob writes, so his line can only
        // come in through the later sync.
        Jobs.idle(1000);
        // Type 2005 is the pms line type, per post's comment.
        post(BOB, bobId, groupId, "2005", "See you at six");
        Jobs.sync();
        runUntil(() -> texts(space).contains("See you at six"));
        // The message row carries its time as MM-dd; the check uses today's date, true for a line
        // sent moments ago.
        assertTrue(texts(space).contains(": " + new SimpleDateFormat("MM-dd").format(new Date())));
    }

    /** The texts of the space's posts, its list scrolled through as a user does. */
    private static String posts(Activity space) throws Exception {
        // The posts list sits inside the pull-to-refresh view; getRefreshableView gives the
        // ListView that holds the rows.
        ListView list = ((PullToRefreshListView) space.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        String shown = "";
        for (int i = 0; i < list.getCount(); i++) {
            // Each selection scrolls item i into view and the short idle lets it be laid out
            // before the screen's texts are read.
            list.setSelection(i);
            Jobs.idle(200);
            // Every pass appends the whole screen's texts, so one row appears many times in the
            // result; callers only ask whether it contains a text. With three items the result is
            // three snapshots joined.
            shown += texts(space);
        }
        return shown;
    }

    /** A text message of the type (2004 a post, 2005 a pms line) in the group's space, as the app sends it. */
    private static void post(String mobile, String userId, String groupId, String type, String text) throws Exception {
        // The text goes into the JSON as is, so it must not hold a quote or a backslash;
        // space_type 5 and enterprise 1 are sent with every message.
        call("POST", "/" + userId + "/enterprise/1/group/" + groupId + "/spacemessage", mobile, "{\"space_type\":\"5\",\"message_type\":\"" + type
                + "\",\"enterprise_id\":\"1\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"" + text + "\"}]}}");
    }

    /** Ann deletes her group while Bob is in it: it leaves his groups list at his next sync. */
    @Test
    public void aDeletedGroupLeavesItsMembersList() throws Exception {
        // Bob joins on the server; only his app is signed in, so the deletion reaches him only
        // through what his sync fetches.
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        String groupId = groupId(ANN, annId);
        call("POST", "/" + bobId + "/enterprise/1/group/" + groupId + "/entergroup", BOB, null);
        ActNewMain main = Jobs.signIn(BOB);
        Jobs.sync();
        Activity groups = openGroups(main);
        // The list is read for the group first, so its absence later can only be due to the
        // deletion.
        runUntil(() -> Jobs.find(groups.findViewById(R.id.id_expened), "Chess club") != null);
        // The first list is closed so that openGroups below starts a new list.
        groups.finish();
        // The deletion goes straight to the server, as Ann, the group's creator.
        call("DELETE", "/" + annId + "/enterprise/1/group/" + groupId, ANN, null);
        Jobs.sync();
        Activity again = openGroups(main);
        // The reopened list is checked at once, with no wait; find returns null when no view shows
        // the name.
        assertTrue(Jobs.find(again.findViewById(R.id.id_expened), "Chess club") == null);
    }

    /** The hi classmate tab recommends the groups that Bob is not in, with their descriptions. */
    @Test
    public void recommendsAGroupOnTheHiClassmateTab() throws Exception {
        // Only Ann's group exists and Bob is not in it, so it is the group the tab has to
        // recommend.
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        ActNewMain main = Jobs.signIn(BOB);
        tap(main.findViewById(R.id.id_tab_hi_classmates));
        // Both checks are on the main screen itself; the recommendation shows on the tab without
        // any other screen being opened.
        runUntil(() -> texts(main).contains(": Chess club\n") && texts(main).contains(": Weekly games\n"));
    }

    /** Bob, a member of Ann's group, leaves it from its detail (from his groups list), once he confirms; then Ann deletes it. */
    @Test
    public void leavesAGroupFromItsDetail() throws Exception {
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        String groupId = groupId(ANN, annId);
        // Bob joins on the server, so that the group shows in his own groups list and ownDetail
        // can reach it.
        call("POST", "/" + bobId + "/enterprise/1/group/" + groupId + "/entergroup", BOB, null);
        ActNewMain main = Jobs.signIn(BOB);
        Jobs.sync();
        Activity detail = ownDetail(openGroups(main), "Chess club");
        // For a member this button leaves; the leave takes effect only after the confirm dialog.
        tap(detail.findViewById(R.id.id_exit_group));
        Jobs.idle(500); // the dialog is laid out on the next frame
        // The app's dialog is a CustomDialog, whose positive button confirms the leave.
        tap(((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Polls the server until Ann's view of the group no longer names Bob; a leave that never
        // lands keeps this waiting.
        runUntil(() -> !call("GET", "/" + annId + "/enterprise/1/group/" + groupId, ANN, null).contains("\"name\":\"Bob\""));
        // Ann, its creator, deletes it the same way: the group is gone.
        LoochaSettings.setLoggedIn(false);
        // Cleared so that the screens Bob's run opened are not mistaken for Ann's.
        Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        ActNewMain annsMain = Jobs.signIn(ANN);
        Jobs.sync();
        Activity own = ownDetail(openGroups(annsMain), "Chess club");
        // For the creator the same button deletes the group, again behind a confirm dialog.
        tap(own.findViewById(R.id.id_exit_group));
        Jobs.idle(500); // the dialog is laid out on the next frame
        tap(((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Polls the group's detail on the server until it carries status 6.
        runUntil(() -> call("GET", "/" + annId + "/enterprise/1/group/" + groupId + "/detail", ANN, null).contains("\"status\":\"6\""));
    }

    /**
     * Ann sends two messages on her group's pms tab, the second ending with a face that she picks
     * from the panel that the face control opens: both show in the tab's list, above the input box,
     * and the stand-in holds them.
     */
    @Test
    public void sendsAMessageOnTheGroupPmsTab() throws Exception {
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.sync();
        Activity space = ownSpace(openGroups(main), "Chess club");
        // tab asserts that the tab's word fits on one line before returning its clickable row.
        tap(tab(space, R.string.group_pms));
        // The idle lets the pms tab build its input bar before the test looks for it.
        Jobs.idle(1000);
        View decor = space.getWindow().getDecorView();
        // shown is used, not findViewById, because the chat tab holds another view with the same
        // id; the send button is found once and reused for both messages.
        View send = shown(decor, com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send);
        // The second message is expected to end with this first entry of emo_phrase once its face
        // is picked.
        String face = space.getResources().getStringArray(R.array.emo_phrase)[0];
        for (String message : new String[] {"Board at six", "Bring the clocks"}) {
            EditText box = (EditText) shown(decor, com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content);
            box.setText(message);
            // The caret is put at the end so that the picked face is appended after the text.
            box.setSelection(box.length());
            if (message.startsWith("Bring")) {
                // Only the message starting with "Bring" gets a face; the face control opens the
                // panel.
                tap(shown(decor, com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_face));
                // The idle lets the face panel show before firstFace looks for a seen face in it.
                Jobs.idle(500);
                tap(firstFace((ViewGroup) shown(decor, com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_emoflipper)));
            }
            tap(send);
            // The expected line is the message, plus the face text for the second one, as a whole
            // line of the screen's texts.
            runUntil(() -> texts(space).contains(": " + message + (message.startsWith("Bring") ? face : "") + "\n"));
        }
        // Both show at once, one above the other.
        assertTrue(texts(space).contains(": Board at six\n"));
        // A positive height for both the list and the send button shows both are laid out at once,
        // the list above the input bar.
        assertTrue(shown(decor, R.id.id_loocha_base_list).getHeight() > 0 && send.getHeight() > 0);
        String groupId = groupId(ANN, annId);
        // The server's myspace answer for type 2005 must hold the second message with its face
        // text attached.
        runUntil(() -> call("GET", "/" + annId + "/campus/myspace/" + groupId + "/2005", ANN, null).contains("Bring the clocks" + face));
    }

    /** The first face that a user sees on the face panel. */
    private static View firstFace(ViewGroup panel) {
        // Depth-first in child order: the first ImageView that has a click listener and that
        // Jobs.seen accepts wins, and its siblings are never looked at.
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof ImageView && child.hasOnClickListeners() && Jobs.seen(child)) {
                return child;
            }
            // A non-matching child that is a ViewGroup is searched in turn before the next
            // sibling; null comes back when nothing on the panel matches.
            View face = child instanceof ViewGroup ? firstFace((ViewGroup) child) : null;
            if (face != null) {
                return face;
            }
        }
        return null;
    }

    @Test
    public void listsTheGroupsOfAMember() throws Exception {
        // Ann makes two groups and Bob two; the test then expects Ann's two under her section and
        // Bob's among the hot groups.
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Choir\",\"description\":\"Sings\"}");
        call("POST", "/" + bobId + "/enterprise/1/group", BOB, "{\"name\":\"Debate club\",\"description\":\"Open\"}");
        call("POST", "/" + bobId + "/enterprise/1/group", BOB, "{\"name\":\"Film club\",\"description\":\"Open\"}");
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.sync();
        Activity groups = openGroups(main);
        // My groups start collapsed, their header showing the first; a tap on the header lists both.
        runUntil(() -> texts(groups).contains(": Chess club\n"));
        // The groups list is an expandable list inside the pull-to-refresh view.
        ExpandableListView list = ((PullToRefreshExpandableListView) groups.findViewById(R.id.id_list)).getRefreshableView();
        // List positions count the header views first, so the position right after them is the
        // first section's header, hers.
        int header = list.getHeaderViewsCount();
        // Child indexes start at the first visible position: with one header view and the list at
        // the top, position 1 is child 1.
        View myGroups = list.getChildAt(header - list.getFirstVisiblePosition());
        assertTrue(Jobs.seen(myGroups)); // the list takes a tap on a section's header as an item click
        // The section header is opened through an item click at its list position, as the app
        // takes a tap on it; the id passed is 0.
        list.performItemClick(myGroups, header, 0);
        // Section 0, her groups, must open before the list holds both of them.
        runUntil(() -> list.isGroupExpanded(0));
        // Scrolled through, the list shows both of hers, then the hot groups, Bob's two among them.
        String shown = "";
        // As in posts, each position is scrolled into view and the texts collected, so rows appear
        // many times in the result.
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            Jobs.idle(200);
            shown += texts(groups);
        }
        assertTrue(shown, shown.contains(": Choir\n") && shown.contains(": Debate club\n") && shown.contains(": Film club\n"));
        // A tap on a hot group's row, Bob's, of which she is no member, opens its detail, which stays.
        for (int i = list.getCount() - 1; Jobs.find(groups.getWindow().getDecorView(), "Film club") == null; i--) {
            list.setSelection(i);
            Jobs.idle(200);
        }
        // Ann is no member of Film club, so this row opens its detail rather than its space.
        tap(row(groups, "Film club"));
        Activity detail = start(next(ActNewGroupGroupDetail.class));
        runUntil(() -> texts(detail).contains(": Film club\n") && texts(detail).contains(": Bob\n"));
        // The detail is expected to stay open; only joining or leaving closes it.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void createsTwoGroupsWithTagsOnceWithoutAName() throws Exception {
        // No group exists yet, so both groups are made through the screens.
        ActNewMain main = Jobs.signIn(ANN);
        Activity groups = openGroups(main);
        // Each pair holds a group's name and the tag it is given.
        for (String[] group : new String[][] {{"Chess club", "Study"}, {"Choir", "Music"}}) {
            // The title menu's button, which with one item (Create a group) chooses it.
            Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities(); // the screens the last group opened
            // menu returns the title bar's first button after asserting its word fits on one line.
            tap(menu(groups));
            Activity create = start(next(ActNewGroupCreate.class));
            // Only the first round checks the default privacy and the refusal of a group with no
            // name.
            if (group[0].equals("Chess club")) {
                // A new group is public until she picks otherwise, as its privacy row says.
                assertTrue(texts(create).contains(": " + create.getString(R.string.str_group_privacy_public) + "\n"));
                // Tapping create before a name is set must keep the screen open and toast the
                // missing-name message.
                tap(create.findViewById(R.id.id_create_group));
                assertEquals(create.getString(R.string.new_group_name_is_not_write), lastToast());
            }
            // The name row opens an edit screen for a result; answer runs that screen and hands
            // its result back.
            tap(create.findViewById(R.id.id_group_name_l));
            answer(create, edit -> {
                ((EditText) edit.findViewById(R.id.id_campus_edit_content)).setText(group[0]);
                tap(edit.findViewById(R.id.id_campus_confirm));
            });
            tap(create.findViewById(R.id.id_group_type_l));
            // The tag picker is another screen for a result; the tag is picked once its row is
            // listed.
            answer(create, tags -> {
                runUntil(() -> texts(tags).contains(": " + group[1] + "\n"));
                tap(row(tags, group[1]));
            });
            // The place picker is a map (a renderer stand-in here): its answer is the place picked.
            tap(create.findViewById(R.id.id_group_location_l));
            // No map screen is run: the result that the location row asked for is handed straight
            // back, with the extras name, Latitude and longitude, case as written.
            Shadows.shadowOf(create).receiveResult(Shadows.shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("name", "Library").putExtra("Latitude", "39.99").putExtra("longitude", "116.31"));
            tap(create.findViewById(R.id.id_rule_check));
            // The rule box must show ticked after the tap.
            assertTrue(((CheckBox) create.findViewById(R.id.id_rule_check)).isChecked());
            tap(create.findViewById(R.id.id_create_group));
            // A complete form closes the create screen; the next round then starts from the groups
            // list.
            runUntil(create::isFinishing);
        }
        Jobs.sync();
        // After the sync the groups list's total line reads the app's total_number string for 2.
        runUntil(() -> texts(groups).contains(": " + groups.getString(R.string.total_number, 2) + "\n"));

        // The search screen offers the tags; a tag finds the groups that carry it.
        Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        // The groups list's header opens the search screen.
        tap(groups.findViewById(R.id.id_header));
        Activity search = start(next(ActNewGroupSearch.class));
        runUntil(() -> texts(search).contains(": Music\n"));
        // The tag grid must sit under the app's new_group_tags heading.
        assertTrue(texts(search).contains(": " + search.getString(R.string.new_group_tags) + "\n")); // the tags are headed as such
        GridView tags = search.findViewById(R.id.id_group_search_grid);
        // The grid's child i is taken as the view for adapter item i, which holds while the grid
        // shows its items from the first.
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if ("Music".equals(tags.getAdapter().getItem(i))) {
                assertTrue(Jobs.seen(tags.getChildAt(i)));
                // The item click passes position i and id i, and opens the search by the tag.
                tags.performItemClick(tags.getChildAt(i), i, i);
            }
        }
        Activity tagged = start(next(ActNewGroupSearchByTag.class));
        runUntil(() -> texts(tagged).contains(": Choir\n"));
        // Chess club carries only the Study tag, so a Music search must leave it out.
        assertFalse(texts(tagged).contains("Chess club"));
    }

    @Test
    public void showsTheGroupsOfAUserOnTheSpace() throws Exception {
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        ActNewMain main = Jobs.signIn(ANN);
        // The my tab must be shown and laid out before its my space entry can take a tap.
        tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        tap(main.findViewById(R.id.id_my_space));
        // The space screen is built through a Robolectric controller, not start, so that the test
        // keeps the controller and can close the screen at its end.
        ActivityController<? extends Activity> spaceScreen = Robolectric.buildActivity(ActUserSpace.class, next(ActUserSpace.class)).setup();
        Activity space = spaceScreen.get();
        View groupModule = space.findViewById(R.id.id_space_control_group);
        // The group module carries the space info's group count as a tag; "1" means Ann's one
        // group has been counted.
        runUntil(() -> "1".equals(groupModule.getTag(R.id.group_count))); // the space info's group count
        groupModule.performClick();
        // The list of her groups is built the same way, for the same reason.
        ActivityController<? extends Activity> listScreen = Robolectric.buildActivity(ActCampusGroupsList.class, next(ActCampusGroupsList.class)).setup();
        Activity list = listScreen.get();
        runUntil(() -> texts(list).contains(": Chess club\n"));
        // Both screens close, as the back key would, so that no list of theirs outlives the test.
        listScreen.pause().stop().destroy();
        spaceScreen.pause().stop().destroy();
    }

    /** Ann publishes two notices on her group's board; the reopened detail's Announcement row reads the newest, and Bob, a member, opens the board from it. */
    @Test
    public void publishesAnAnnouncementThatTheListShows() throws Exception {
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        // Bob joins on the server before any screen opens, so he can later read the board as a
        // member.
        call("POST", "/" + bobId + "/enterprise/1/group/" + groupId(ANN, annId) + "/entergroup", BOB, null);
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.sync();
        Activity detail = ownDetail(openGroups(main), "Chess club");
        // The sign row of the detail opens the group's notice board.
        tap(detail.findViewById(R.id.id_group_sign_l));
        Activity announce = start(next(ActCampusGroupAnnounce.class));
        Jobs.settle(); // the board's own first fetch, which rewrites its notice rows, ends before she publishes
        for (String notice : new String[] {"Games move to Friday", "Bring a board"}) {
            // The board's one menu item opens the send screen for a notice.
            tap(menu(announce));
            Activity send = start(next(ActLoochaSignatureSend.class));
            ((EditText) send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText(notice);
            send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send).performClick();
            // The send screen closes once the notice is sent; the board then has to show it.
            runUntil(send::isFinishing);
            // The list shows it, with no "no data" line left over from before.
            runUntil(() -> texts(announce).contains(": " + notice + "\n"));
        }
        assertFalse(texts(announce).contains(announce.getString(R.string.str_loocha_load_no_data)));
        // Type 2002 holds the notices on the server; the first one must be there.
        assertTrue(call("GET", "/" + annId + "/enterprise/1/group/" + groupId(ANN, annId) + "/spacemessage/2002", ANN, null).contains("Games move to Friday"));
        // The detail is opened anew from the groups list, so its Announcement row shows what the
        // app loads now.
        Activity again = ownDetail(openGroups(main), "Chess club");
        // The newest notice is the second one, so the row must read Bring a board.
        runUntil(() -> texts(again).contains(": Bring a board\n"));
        // Ann is signed out before Bob signs in, as with every second sign-in here.
        LoochaSettings.setLoggedIn(false);
        Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        ActNewMain bobsMain = Jobs.signIn(BOB);
        Jobs.sync();
        Activity bobs = ownDetail(openGroups(bobsMain), "Chess club");
        runUntil(() -> texts(bobs).contains(": Bring a board\n"));
        tap(bobs.findViewById(R.id.id_group_sign_l));
        Activity board = start(next(ActCampusGroupAnnounce.class));
        // The board must list both notices for Bob, not just the newest.
        runUntil(() -> texts(board).contains(": Games move to Friday\n") && texts(board).contains(": Bring a board\n"));
    }

    /**
     * Ann invites her friend Bob from her group's detail (the invite row, the friend picker); he
     * signs in, finds the invitation among his notices (chat tab, notice row), opens it and
     * accepts on the group's detail: he is a member, and Ann is told.
     */
    @Test
    public void invitesAFriendWhoAcceptsFromTheNotice() throws Exception {
        // Each user asks for the other by id on the server; the two requests together make them
        // friends.
        call("POST", "/" + annId + "/friend/search/" + bobId, ANN, null);
        call("POST", "/" + bobId + "/friend/search/" + annId, BOB, null);
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        String groupId = groupId(ANN, annId);
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.sync();
        Activity detail = ownDetail(openGroups(main), "Chess club");
        tap(detail.findViewById(R.id.id_group_invite_l));
        // The intent is kept so that the invite screen's result can later be handed back to the
        // detail under it.
        Intent inviting = next(ActGroupInviteFriends.class);
        Activity invite = start(inviting);
        // The invite screen opens the friend picker for a result by itself; the test waits until
        // that intent is queued.
        runUntil(() -> Shadows.shadowOf(invite).peekNextStartedActivityForResult() != null);
        Intent choose = Shadows.shadowOf(invite).getNextStartedActivityForResult().intent;
        Activity picker = start(choose);
        ListView friends = (ListView) picker.findViewById(R.id.id_list);
        runUntil(() -> friends.getAdapter().getCount() > 0);
        Jobs.idle(1000); // the list's later loads settle before the pick
        // Bob is Ann's only friend, so the first row of the picker is his.
        tap(friends.getChildAt(0).findViewById(R.id.id_list_item));
        Jobs.idle(500);
        // The picker's menu button confirms the pick and closes the picker.
        tap(menu(picker));
        runUntil(picker::isFinishing);
        // The picker's result goes back to the invite screen, which then sends the invitation and
        // closes.
        Shadows.shadowOf(invite).receiveResult(choose, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        runUntil(invite::isFinishing);
        // The invite screen's result goes back to the detail, closing the chain as the app would.
        Shadows.shadowOf(detail).receiveResult(inviting, Shadows.shadowOf(invite).getResultCode(), Shadows.shadowOf(invite).getResultIntent());
        // Polls Bob's notices on the server until one has type 13.
        runUntil(() -> call("GET", "/" + bobId + "/notice", BOB, null).contains("\"type\":\"13\""));

        LoochaSettings.setLoggedIn(false);
        Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        Activity notices = notices(Jobs.signIn(BOB));
        // The notice row text is the app's invite string formatted with the inviter's name.
        String invited = notices.getString(R.string.str_notice_owner_invite, "Ann");
        runUntil(() -> texts(notices).contains(": " + invited + "\n"));
        Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        tap(row(notices, invited));
        Activity answer = start(next(ActNewGroupGroupDetail.class));
        runUntil(() -> texts(answer).contains(": Chess club\n"));
        // The accept button on the detail opened from the notice makes Bob a member.
        tap(answer.findViewById(R.id.id_access_invite));
        // As on joining, the app saves the group on its database thread while the answer goes to
        // the screen: the save lands first, as on a device.
        for (int i = 0; i < 300 && !LoochaSettings.containsGroupMember("group_set", groupId, bobId); i++) {
            Thread.sleep(100);
        }
        runUntil(answer::isFinishing);
        // Ann's notices on the server must now hold one of type 19.
        assertTrue(call("GET", "/" + annId + "/notice", ANN, null).contains("\"type\":\"19\""));
        // The group opens for its new member, its members tab with both.
        Activity space = start(next(ActCampusNewGroupSpace.class));
        // group_memebers is the string resource's name as the app spells it.
        tap(tab(space, R.string.group_memebers));
        runUntil(() -> texts(space).contains(": Ann\n") && texts(space).contains(": Bob\n"));
    }

    /**
     * Bob asks to join Ann's protected group from its detail (found by search); she signs in,
     * finds his request among her notices (beside her friend's talk) and lets him in: he is a
     * member, her group's members tab lists him, and he is told.
     */
    @Test
    public void asksToJoinAProtectedGroupAndTheOwnerLetsHimIn() throws Exception {
        // Ann has a friend, Eve, whose talk the chat tab lists beside the notices row.
        String eveId = Jobs.register("Eve", "13900000223");
        // Both friend requests are made, as for Ann and Bob in the invite test.
        call("POST", "/" + annId + "/friend/search/" + eveId, ANN, null);
        call("POST", "/" + eveId + "/friend/search/" + annId, "13900000223", null);
        // Their campus profiles name their schools, which the members tab shows.
        call("PUT", "/" + annId + "/campus/student", ANN, "{\"data\":\"{\\\"sdatas\\\":[{\\\"school_serverId\\\":\\\"7\\\"}]}\"}");
        call("PUT", "/" + bobId + "/campus/student", BOB, "{\"data\":\"{\\\"sdatas\\\":[{\\\"school_serverId\\\":\\\"9\\\"}]}\"}");
        // This group is sent with type 1 and the description that the detail check below waits
        // for.
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Debate club\",\"description\":\"By invitation\",\"type\":\"1\"}");
        String groupId = groupId(ANN, annId);
        Activity search = openSearch(Jobs.signIn(BOB));
        ((EditText) search.findViewById(R.id.search_box_name)).setText("Debate");
        tap(search.findViewById(R.id.search_box_button));
        runUntil(() -> texts(search).contains(": Debate club\n"));
        tap(row(search, "Debate club"));
        Activity detail = start(next(ActNewGroupGroupDetail.class));
        runUntil(() -> texts(detail).contains(": By invitation\n"));
        // For a non-member of this group the button opens a request dialog instead of joining.
        tap(detail.findViewById(R.id.id_exit_group));
        Jobs.idle(500); // the dialog is laid out on the next frame
        // The dialog's send button sends the request and closes the detail.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_campus_send));
        runUntil(detail::isFinishing);
        // The toast must read toast_send_friend_request, the string the app shows after sending.
        assertEquals(detail.getString(R.string.toast_send_friend_request), lastToast());
        // Bob is not yet a member: the request waits for Ann.
        assertFalse(call("GET", "/" + annId + "/enterprise/1/group/" + groupId, ANN, null).contains("\"name\":\"Bob\""));

        // Eve asks too: both requests show on the notices screen.
        call("POST", "/" + eveId + "/enterprise/1/group/" + groupId + "/request", "13900000223", "{\"message\":\"\"}");

        LoochaSettings.setLoggedIn(false);
        Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        ActNewMain main = Jobs.signIn(ANN);
        Activity notices = notices(main);
        // The request row's text is notice_group_request_join filled in with the group's name.
        String asks = notices.getString(R.string.notice_group_request_join, "Debate club");
        // The screen must show the request heading, Eve's talk row and Bob's request row at once.
        runUntil(() -> texts(notices).contains(": " + asks + "\n") && texts(notices).contains(": Eve\n") && texts(notices).contains(": Bob\n"));
        // Tapping Bob's row opens the request dialog.
        tap(row(notices, "Bob"));
        Jobs.idle(500); // the dialog is laid out on the next frame
        // The request names who asks and for which group; its line ends left of the close button,
        // which it would run under (its layout keeps it there: text is measured too narrow here).
        View request = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View asker = Jobs.find(request, "Bob asks to join Debate club");
        // The asker's line must be laid out left of the close button through its RelativeLayout
        // rule.
        assertTrue(asker != null && ((RelativeLayout.LayoutParams) asker.getLayoutParams()).getRules()[RelativeLayout.LEFT_OF] == R.id.id_close);
        assertTrue(Jobs.find(request, "Refuse") != null);
        // Accepting adds Bob; the poll below waits until Ann's view of the group on the server
        // names him.
        tap(Jobs.find(request, "Accept"));
        runUntil(() -> call("GET", "/" + annId + "/enterprise/1/group/" + groupId, ANN, null).contains("\"name\":\"Bob\""));
        // Bob's notices on the server must hold one of type 17.
        assertTrue(call("GET", "/" + bobId + "/notice", BOB, null).contains("\"type\":\"17\""));
        // Cleared so that the notices screen's intents do not hide the space that opens next.
        Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        Activity space = ownSpace(openGroups(main), "Debate club");
        tap(tab(space, R.string.group_memebers));
        runUntil(() -> texts(space).contains(": Ann\n") && texts(space).contains(": Bob\n"));
        // Each row shows the member's school; Ann's, the owner's, bears her mark, Bob's none.
        runUntil(() -> texts(space).contains(": North College\n") && texts(space).contains(": Harbour University\n"));
        // seen tells whether the admin mark shows on a row; only the owner's row has it shown.
        assertTrue(Jobs.seen(row(space, "Ann").findViewById(R.id.id_loocha_group_member_item_admin)));
        assertFalse(Jobs.seen(row(space, "Bob").findViewById(R.id.id_loocha_group_member_item_admin)));
    }

    /** The main screen's chat tab, its messages row, then the notices row: the notices screen. */
    private static Activity notices(ActNewMain main) throws Exception {
        // Syncing first lets the notices be fetched before the chat tab is opened.
        Jobs.sync();
        tap(main.findViewById(R.id.id_tab_chat));
        Jobs.idle(1000);
        // The messages row is found by the app's own label text; row climbs to its clickable
        // ancestor.
        tap(row(main, main.getString(R.string.str_campus_waterfall_item_pms_label)));
        // The notice row appears after the messages row opens, so the test waits for its text.
        runUntil(() -> Jobs.find(main.getWindow().getDecorView(), main.getString(R.string.conversation_notice)) != null);
        // Cleared so that next finds the notices screen, not the one the messages row opened.
        Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        tap(row(main, main.getString(R.string.conversation_notice)));
        return start(next(ActCampusGroupNotice.class));
    }

    /** The clickable row that shows the text. */
    private static View row(Activity activity, String text) {
        // find returns the view on the screen showing the text, or null; the assertion fails with
        // the text as its message.
        View view = Jobs.find(activity.getWindow().getDecorView(), text);
        assertTrue(text, view != null);
        // Climbs parent by parent to the nearest clickable ancestor, the view the list or layout
        // lets take the tap.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The id of the user's newest group on the stand-in. */
    private static String groupId(String mobile, String userId) throws Exception {
        // Reads groups.groups[0].id from the server's answer for the user's own groups; the tests
        // call it right after making a group, and Jobs.call's JSON has to hold that path.
        return new org.json.JSONObject(call("GET", "/" + userId + "/enterprise/1/group/self", mobile, null))
                .getJSONObject("groups").getJSONArray("groups").getJSONObject(0).getString("id");
    }

    /** A group of the user's own, from the groups list: its space, and the space's one menu item, the group's detail. */
    private static Activity ownDetail(Activity groups, String name) throws Exception {
        // The space's only menu item opens the group's detail.
        tap(menu(ownSpace(groups, name)));
        return start(next(ActNewGroupGroupDetail.class));
    }

    /** The user's group, from the groups list (the first of his, shown while that section is closed; the hot ones may list it too): its space. */
    private static Activity ownSpace(Activity groups, String name) throws Exception {
        // The name is only awaited; the tap goes to the id_expened row whichever group it shows.
        runUntil(() -> Jobs.find(groups.findViewById(R.id.id_expened), name) != null);
        // Cleared so that next finds the space and not an earlier screen.
        Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        tap(groups.findViewById(R.id.id_expened));
        return start(next(ActCampusNewGroupSpace.class));
    }

    /** The title bar's menu button, which with one item stands for it, with its word whole. */
    private static View menu(Activity activity) {
        // The menu's first child is taken as the button; its title must fit on one line or the
        // assertion fails with the title text.
        TextImageView button = (TextImageView) ((ViewGroup) activity.findViewById(R.id.popup_menu)).getChildAt(0);
        assertTrue(button.titleView.getText().toString(), whole(button.titleView));
        return button;
    }

    /** A tab of the group space's title, with its word whole. */
    private static View tab(Activity space, int word) {
        // Finds the view showing the tab's word, asserts it fits on one line, then returns its
        // clickable row.
        assertTrue(space.getString(word), whole((TextView) Jobs.find(space.getWindow().getDecorView(), space.getString(word))));
        return row(space, space.getString(word));
    }

    /** Whether the text shows whole: on one line, within its view. */
    private static boolean whole(TextView text) {
        // True only for text on one line no wider than the view less its padding: width 200 with
        // padding 10 on each side allows a line up to 180.
        return text.getLayout().getLineCount() == 1
                && text.getLayout().getLineWidth(0) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
    }

    /** Runs the screen that the caller started for a result, then hands its result back to the caller. */
    private static void answer(Activity caller, Step step) throws Exception {
        // The screen the caller started for a result is taken from the caller's shadow, so the
        // caller must have started one.
        Intent request = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity screen = start(request);
        // The step works the screen and must end with it finishing, or the wait below never ends.
        step.on(screen);
        runUntil(screen::isFinishing);
        // The screen's result code and intent are handed back to the caller under the same request
        // intent.
        Shadows.shadowOf(caller).receiveResult(request, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        // The idle lets the caller apply the result before the next tap.
        Jobs.idle(500);
    }

    /** The text of the last toast that the app showed (through its AlertService), or null. */
    private static String lastToast() {
        String text = null;
        // Drains every queued service intent, keeping the last message found; a later call
        // therefore sees only toasts sent after this one.
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
            // Intents without the toast message extra leave the text as it was.
            text = i.hasExtra("toast_param_message") ? i.getStringExtra("toast_param_message") : text;
        }
        return text;
    }

    /**
     * A step may throw, which lets answer's lambdas call runUntil and tap directly.
     */
    private interface Step {
        void on(Activity screen) throws Exception;
    }

    /** Main screen, hi classmate tab, Groups: the groups list. */
    private static Activity openGroups(ActNewMain main) throws Exception {
        // The hi classmate tab must be open before its Groups entry can be shown and tapped.
        tap(main.findViewById(R.id.id_tab_hi_classmates));
        Jobs.idle(1000);
        // shown finds the visible Groups entry, since another view with that id may exist.
        tap(shown(main.getWindow().getDecorView(), R.id.id_group));
        return start(next(ActGroupList.class));
    }

    /** The shown view of the id (the chat tab, once opened, holds another of the same id). */
    private static View shown(View view, int id) {
        // A view that is not shown is skipped with its whole subtree, so only the visible copy of
        // an id is returned.
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        // Depth-first in child order; the first shown match wins, and null comes back when none is
        // found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The groups list's header: the group search. */
    private static Activity openSearch(ActNewMain main) throws Exception {
        // The groups list's header is the entry to the group search.
        tap(openGroups(main).findViewById(R.id.id_header));
        return start(next(ActNewGroupSearch.class));
    }
}
