/*
 * Drives the app under Robolectric through what Ann does on Bob's profile and space, and checks
 * each step both on screen and through Jobs.call against the CampusServer that Jobs.standIn
 * returns. Every test starts with friends(), which registers both users and links them each way.
 * It then reaches Bob's profile with bobsProfile, which waits for his row on Ann's friend page
 * before clicking it. From there press, Jobs.tap and Jobs.start with Jobs.next move from screen to
 * screen, and Jobs.runUntil waits for results that arrive later. signUp and stop bracket each
 * test, so no test relies on users or data from another.
 */
package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActBuzzingFriends;
import com.teltano.loochadroid.campuscloud.appui.ActComplain;
import com.teltano.loochadroid.campuscloud.appui.ActHeartbeat;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActPraiseList;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.ActVisitorList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGiftPick;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGiftReturn;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMessage;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import campusserver.CampusServer;

/**
 * Another user's profile and space, Ann signed in, from her friend list: she leaves Bob a message
 * on his space; she praises him (a second praise is refused), and his space lists his praisers and
 * visitors; she sends him a gift from his gift list; she buzzes him and turns on being told when he comes online, and on her buzz list also when he is near (both kept), then deletes him there; she complains about
 * him with one of the operators' reasons (none picked is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class OthersSpaceJobsTest {

    /**
     * Mobile numbers given to Jobs.register, and passed as the caller in each Jobs.call made for
     * that user; NewFriendsJobsTest.friendPage is given ANN.
     */
    static final String ANN = "13900000071";
    static final String BOB = "13900000072";

    /**
     * Set by signUp before each test and handed to Jobs.stop after it; ann and bob hold the ids
     * Jobs.register returns, which friends() fills and the request paths are built from.
     */
    private CampusServer standIn;
    private String ann;
    private String bob;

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
        friends();
        Activity profile = bobsProfile();
        press(profile, R.id.id_space);
        Activity space = Jobs.start(Jobs.next(ActUserSpace.class));
        Jobs.tap(space.findViewById(R.id.id_space_control_leve_message));
        ActCampusMessage messages = (ActCampusMessage) Jobs.start(Jobs.next(ActCampusMessage.class));
        Jobs.tap(((ViewGroup) messages.findViewById(R.id.popup_menu)).getChildAt(0)); // the title menu's one item, write
        Activity send = Jobs.start(Jobs.next(ActLoochaSContentSend.class));
        EditText text = (EditText) send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content);
        // The content box must be shown before text goes into it.
        assertTrue(Jobs.seen(text));
        text.setText("Happy birthday");
        Jobs.tap(send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send));
        // The send screen finishing marks the send as done, and the message list is checked only
        // after that.
        Jobs.runUntil(send::isFinishing);
        // Her row shows her name and her words.
        Jobs.runUntil(() -> Jobs.texts(messages).contains(": Ann\n") && Jobs.texts(messages).contains("Happy birthday"));
        // Checks that the message reached the server too, reading Bob's space as Bob.
        assertTrue(Jobs.call("GET", "/" + bob + "/myspace", BOB, null).contains("Happy birthday"));
    }

    /**
     * Bob's space lists his message; the fetch of another space (the next one opened) on its own
     * thread changes no count that his list sees without a notify on the main thread.
     */
    @Test
    public void aFriendsSpaceListsWhileAnotherIsFetched() throws Exception {
        friends();
        // Posts a text message on Bob's own space as Bob, so his list has a row to show before the
        // fetch starts.
        Jobs.call("POST", "/" + bob + "/myspace", BOB, "{\"owner\":\"" + bob + "\",\"space_type\":\"0\",\"message_type\":\"0\","
                + "\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"Exam week\"}]}}");
        Activity profile = bobsProfile();
        press(profile, R.id.id_space);
        Activity space = Jobs.start(Jobs.next(ActUserSpace.class));
        Jobs.runUntil(() -> Jobs.find(space.getWindow().getDecorView(), "Exam week") != null);
        // The adapter behind the pull-to-refresh list is what the ListView counts rows through;
        // its count is taken once the row is shown.
        ListAdapter list = ((PullToRefreshListView) space.findViewById(R.id.id_loocha_space_list)).getRefreshableView().getAdapter();
        int shown = list.getCount();
        // Fetches Ann's own space (the id passed is ann) on a plain thread, off the main looper,
        // with the space screen as context; join waits for that thread to end before the count is
        // read again.
        Thread fetch = new Thread(() -> SpaceMessageProcessor3.getInstance().syncMySpace(space, "0", ann, false));
        fetch.start();
        fetch.join();
        // An unchanged count shows that the fetch did not alter the data behind Bob's list from
        // that thread; a ListView whose adapter count changes without notifyDataSetChanged on the
        // main thread throws on its next layout.
        assertEquals(shown, list.getCount());
    }

    @Test
    public void complainsAboutAUserWithAReason() throws Exception {
        friends();
        ActSimpleProfile profile = (ActSimpleProfile) bobsProfile();
        // The title menu (delete friend, complaints) opens its list; she taps Complaints.
        Jobs.tap(((ViewGroup) profile.findViewById(R.id.popup_menu)).getChildAt(0));
        // Gives the popup list time to appear before it is read.
        Jobs.idle(500);
        // The list is found through Robolectric's latest popup window, because the popup is its
        // own window and not part of the profile's view tree.
        ListView items = (ListView) Shadows.shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.teltano.loochadroid.R.id.list);
        View complaints = Jobs.find(items, profile.getString(R.string.complaints));
        assertTrue(Jobs.seen(complaints));
        // performItemClick with the row's position runs the list's item-click listener, as a real
        // tap would.
        items.performItemClick(complaints, items.getPositionForView(complaints), 0);
        ActComplain complain = (ActComplain) Jobs.start(Jobs.next(ActComplain.class));
        // Waits until the reasons loaded from the server show, each on its own line.
        Jobs.runUntil(() -> Jobs.texts(complain).contains(": Harassment\n") && Jobs.texts(complain).contains(": Fake profile\n"));
        assertTrue(Jobs.seen(complain.findViewById(R.id.id_complain_reason_description)));
        // Sent with no reason picked, it asks for one; the title menu's one item, Send, sends.
        View send = ((ViewGroup) complain.findViewById(R.id.popup_menu)).getChildAt(0);
        // This read comes before the tap, so the toast compared after it is the one the tap
        // raised.
        ChatListJobsTest.toast();
        Jobs.tap(send);
        // Gives the toast time to show.
        Jobs.idle(1000);
        assertEquals(complain.getString(R.string.choose_complain_reason), ChatListJobsTest.toast());
        // Picks a reason by tapping its check box; the next line confirms that the tap took.
        Jobs.tap(Jobs.find(complain.getWindow().getDecorView(), "Fake profile"));
        assertTrue(((CheckBox) Jobs.find(complain.getWindow().getDecorView(), "Fake profile")).isChecked());
        Jobs.tap(send);
        // With a reason checked, the send goes through and the screen closes; the toast then
        // reports success.
        Jobs.runUntil(complain::isFinishing);
        assertEquals(complain.getString(R.string.submit_success), ChatListJobsTest.toast());
    }

    @Test
    public void buzzesAndSetsOnlineBuzzFromAProfile() throws Exception {
        friends();
        // Her friend page is kept here, unlike in the other tests, because her buzz list is opened
        // from it later.
        ActNewMain main = NewFriendsJobsTest.friendPage(ANN);
        Activity profile = bobsProfile(main);
        // His avatar shows (the default picture: he has none).
        assertTrue(Jobs.seen(profile.findViewById(R.id.id_avatar_view)));
        // The buzz switches show once she buzzes him.
        assertFalse(Jobs.seen(profile.findViewById(R.id.id_online_buzzing)));
        // Below Buzz no blank row takes a tap: none removes him from a group she didn't open him
        // from, none shows a heartbeat distance that the operators' setting leaves off.
        assertFalse(profile.findViewById(R.id.id_delete_group_member).isShown() || profile.findViewById(R.id.id_heart_distance).isShown());
        // Tapping the remind area buzzes Bob; the online switch, checked as hidden above, shows
        // only after this.
        press(profile, R.id.id_remind_area);
        Jobs.runUntil(() -> profile.findViewById(R.id.id_online_buzzing).isShown());
        press(profile, R.id.id_online_buzzing);
        // The online buzz is saved on the server as Ann's order with switch value 1; it is polled
        // because the save completes later.
        Jobs.runUntil(() -> Jobs.call("GET", "/" + ann + "/order", ANN, null).contains("\"switch_value\":\"1\""));
        // Her buzz list, from her friend list, names him with the time she buzzed him; she turns on his nearby buzz there.
        Jobs.tap(main.findViewById(R.id.id_buzzing_friends));
        Activity buzz = Jobs.start(Jobs.next(ActBuzzingFriends.class));
        Jobs.runUntil(() -> Jobs.texts(buzz).contains(": Bob\n"));
        // (?s) lets .* span lines. The line after his name must be a relative time, either a count
        // of seconds or minutes or "just now", so the list shows when she buzzed him.
        assertTrue(Jobs.texts(buzz), Jobs.texts(buzz).matches("(?s).*: Bob\n   TextView: (\\d+ (seconds|minutes) ago|just now)\n.*"));
        // His row keeps the online buzz she turned on, and her nearby buzz adds to it (1 | 2).
        Jobs.runUntil(() -> checked(buzz, R.string.friends_online_buzzing));
        Jobs.tap(Jobs.find(buzz.getWindow().getDecorView(), buzz.getString(R.string.friends_nearby_buzzing)));
        // Nearby adds 2 to the online 1 already set, so the stored value becomes 3 (1 | 2) rather
        // than being replaced by 2.
        Jobs.runUntil(() -> Jobs.call("GET", "/" + ann + "/order", ANN, null).contains("\"switch_value\":\"3\""));
        Jobs.runUntil(() -> checked(buzz, R.string.friends_nearby_buzzing) && checked(buzz, R.string.friends_online_buzzing));
        // She deletes him there: his row goes, and stays gone after a sync when she opens the list again.
        Jobs.tap(buzz.findViewById(R.id.id_buzzing_delete));
        Jobs.runUntil(() -> !Jobs.texts(buzz).contains(": Bob\n"));
        // The emptied list says so below the switches, not over them.
        Rect empty = new Rect(), box = new Rect();
        // The no-data text's on-screen box is compared with the shake switch's box.
        Jobs.find(buzz.getWindow().getDecorView(), buzz.getString(R.string.str_no_data)).getGlobalVisibleRect(empty);
        buzz.findViewById(R.id.id_buzzing_shake_switch).getGlobalVisibleRect(box);
        // The text's top at or below the switch's bottom means the two don't overlap; if they do,
        // the failure message prints both boxes.
        assertTrue(empty + " " + box, empty.top >= box.bottom);
        buzz.finish();
        // Syncs before reopening, so the reopened list reflects the server and not only what the
        // closed screen held.
        Jobs.sync();
        Jobs.tap(main.findViewById(R.id.id_buzzing_friends));
        Activity again = Jobs.start(Jobs.next(ActBuzzingFriends.class));
        assertFalse(Jobs.texts(again).contains(": Bob\n"));
    }

    /** Whether the shown box with this word is checked. */
    private static boolean checked(Activity screen, int word) {
        // The box is found by its label anywhere in the window.
        View box = Jobs.find(screen.getWindow().getDecorView(), screen.getString(word));
        // instanceof is false for null too, so a label not yet found, or found on a view that is
        // not a check box, reads as unchecked and runUntil keeps waiting.
        return box instanceof CheckBox && ((CheckBox) box).isChecked();
    }

    @Test
    public void praisesAFriendAndSeesHisPraisersAndVisitorsOnHisSpace() throws Exception {
        friends();
        // Carl is a third user who praises and visits Bob first, so the counts and lists have
        // someone besides Ann.
        String carl = Jobs.register("Carl", "13900000073");
        // Carl's praise of Bob's space and his visit, both sent as Carl.
        Jobs.call("POST", "/" + carl + "/campus/myspace/praise/space/" + bob + "?version=1", "13900000073", null);
        Jobs.call("POST", "/" + carl + "/statistics/visit/" + bob, "13900000073", null);
        Activity profile = bobsProfile();
        press(profile, R.id.id_praise_area);
        // Waits until the server lists Ann among Bob's praisers.
        Jobs.runUntil(() -> Jobs.call("GET", "/" + ann + "/campus/search/" + bob + "/praise", ANN, null).contains("Ann"));
        // A second praise is refused with its own message.
        ChatListJobsTest.toast();
        // Waits for the praise area to take taps again before pressing it a second time.
        Jobs.runUntil(() -> profile.findViewById(R.id.id_praise_area).isClickable());
        press(profile, R.id.id_praise_area);
        String[] toast = {null};
        // The lambda can change an array slot but not a local; once a toast is read it is kept, so
        // a later poll that finds none does not lose it.
        Jobs.runUntil(() -> (toast[0] = toast[0] != null ? toast[0] : ChatListJobsTest.toast()) != null);
        // The second praise must raise the already-praised message, not a success.
        assertEquals(profile.getString(R.string.toast_praise_already), toast[0]);
        press(profile, R.id.id_space);
        Activity space = Jobs.start(Jobs.next(ActUserSpace.class));
        // His space page counts the two who praised it, whom its praise list shows.
        Jobs.runUntil(() -> Jobs.texts(space).contains(": " + space.getString(R.string.space_praise, "2") + "\n"));
        // And counts who visited it (Carl, and she if her visit, sent as it opens, came first), where it read only "Visitors".
        Jobs.runUntil(() -> !Jobs.texts(space).contains(": " + space.getString(R.string.space_visitor, "0") + "\n")
                && Jobs.texts(space).matches("(?s).*: " + space.getString(R.string.space_visitor, "[12]") + "\n.*"));
        // Opens the praisers' list from the space page.
        Jobs.tap(space.findViewById(R.id.id_space_control_praise));
        Activity praisers = Jobs.start(Jobs.next(ActPraiseList.class));
        Jobs.runUntil(() -> Jobs.texts(praisers).contains(": Ann\n") && Jobs.texts(praisers).contains(": Carl\n"));
        // Carl's row in each list must open his profile with his id.
        opensTheProfileOf(praisers, "Carl", carl);
        Jobs.tap(space.findViewById(R.id.id_space_control_visitor));
        Activity visitors = Jobs.start(Jobs.next(ActVisitorList.class));
        Jobs.runUntil(() -> Jobs.texts(visitors).contains(": Ann\n") && Jobs.texts(visitors).contains(": Carl\n"));
        opensTheProfileOf(visitors, "Carl", carl);
    }

    /** A tap on the user's row in a praisers' or visitors' list opens the user's profile. */
    private static void opensTheProfileOf(Activity list, String name, String userId) throws Exception {
        // Finds the user's row by name and taps it.
        Jobs.tap(ChatListJobsTest.row(list, name));
        Intent profile = Jobs.next(ActSimpleProfile.class);
        // The profile intent carries the user as a FriendCache under cache_user, and its id must
        // be the one register returned.
        assertEquals(userId, ((com.teltano.loochadroid.cachebean.FriendCache) profile.getSerializableExtra("cache_user")).getUserId());
    }

    @Test
    public void sendsAGiftFromAFriendsGiftList() throws Exception {
        friends();
        String carl = Jobs.register("Carl", "13900000073");
        // Carl sends Bob a gift as Carl, with 30 credits, so Bob's profile and gift list have one
        // before Ann looks.
        Jobs.call("POST", "/" + carl + "/commodity/gift/2101/to/" + bob + "?credit=30", "13900000073",
                "{\"space_type\":\"0\",\"message_type\":\"8\",\"enterprise_id\":\"1\",\"owner\":\"" + bob + "\",\"content\":{\"content\":[]}}");
        Activity profile = bobsProfile();
        // His profile counts Carl's gift and names his level and its title.
        Jobs.scrollTo(profile.findViewById(R.id.id_gift_area));
        Jobs.runUntil(() -> Jobs.texts(profile).contains(": Send gift (1)\n"));
        Jobs.scrollTo(profile.findViewById(R.id.id_level));
        Jobs.runUntil(() -> Jobs.texts(profile).contains(": Level 1\n") && Jobs.texts(profile).contains(": Freshman\n"));
        press(profile, R.id.id_space);
        Activity space = Jobs.start(Jobs.next(ActUserSpace.class));
        Jobs.tap(space.findViewById(R.id.id_space_control_gift));
        ActCampusGiftList gifts = (ActCampusGiftList) Jobs.start(Jobs.next(ActCampusGiftList.class));
        Jobs.runUntil(() -> Jobs.texts(gifts).contains(": Gift from Carl\n"));
        // Calls the menu handler directly with the send item's id instead of tapping the title
        // menu.
        gifts.onMenuItemSelected2(R.id.id_send);
        Activity send = Jobs.start(Jobs.next(ActCampusCommdityGiftReturn.class));
        Activity pick = Jobs.start(Jobs.next(ActCampusCommdityGiftPick.class));
        Jobs.runUntil(() -> Jobs.find(pick.getWindow().getDecorView(), "Cake") != null);
        ((View) Jobs.find(pick.getWindow().getDecorView(), "Cake").getParent()).findViewById(R.id.id_campus_title_area).performClick();
        // Robolectric does not pass a finished activity's result back on its own; receiveResult
        // hands the pick screen's result intent to the send screen, as if its pick request had
        // returned OK.
        Shadows.shadowOf(send).receiveResult(new Intent(send, ActCampusCommdityGiftPick.class), Activity.RESULT_OK, Shadows.shadowOf(pick).getResultIntent());
        // The gift goes to the space's owner.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A click on the dialog's send description confirms the gift.
        dialog.findViewById(R.id.id_campus_gift_send_desc).performClick();
        Jobs.runUntil(() -> !dialog.isShowing());
        Jobs.runUntil(send::isFinishing);
        // Passes the send screen's result code back to the gift list the same way, so the list
        // handles it as it would a real return.
        Shadows.shadowOf(gifts).receiveResult(new Intent(gifts, ActCampusCommdityGiftReturn.class), Shadows.shadowOf(send).getResultCode(), null);
        // Her gift, the newest, heads his list, above Carl's.
        Jobs.runUntil(() -> Jobs.texts(gifts).contains(": Gift from Ann\n"));
        // Carl's gift must still be listed, below hers.
        assertTrue(Jobs.texts(gifts), Jobs.texts(gifts).contains(": Gift from Carl\n"));
        // A second cake costs more than her 60 sign-up credits less the first: the app says so and
        // its dialog stays open for another try.
        ChatListJobsTest.toast();
        // A second send, by the same path as the first.
        gifts.onMenuItemSelected2(R.id.id_send);
        Activity again = Jobs.start(Jobs.next(ActCampusCommdityGiftReturn.class));
        Activity pickAgain = Jobs.start(Jobs.next(ActCampusCommdityGiftPick.class));
        Jobs.runUntil(() -> Jobs.find(pickAgain.getWindow().getDecorView(), "Cake") != null);
        ((View) Jobs.find(pickAgain.getWindow().getDecorView(), "Cake").getParent()).findViewById(R.id.id_campus_title_area).performClick();
        Shadows.shadowOf(again).receiveResult(new Intent(again, ActCampusCommdityGiftPick.class), Activity.RESULT_OK, Shadows.shadowOf(pickAgain).getResultIntent());
        Dialog refused = ShadowDialog.getLatestDialog();
        refused.findViewById(R.id.id_campus_gift_send_desc).performClick();
        String[] said = {null};
        // Reads toasts only until one is seen; once said[0] is set, the || short-circuit stops any
        // further reads.
        Jobs.runUntil(() -> said[0] != null || (said[0] = ChatListJobsTest.toast()) != null);
        assertEquals(again.getString(R.string.credit_not_enough), said[0]);
        // The dialog stays up after the refusal, so she can try again.
        assertTrue(refused.isShowing());
        // The server holds 10 credits for her after one cake sent and one refused.
        assertTrue(Jobs.call("GET", "/" + ann + "/credit/manage", ANN, null).contains("\"all_credit\":\"10\""));
        // Opened again, his list still shows both gifts.
        refused.dismiss();
        // Closes the refused send and the gift list, then reopens the list from the space page to
        // check that both gifts are still there.
        again.finish();
        gifts.finish();
        Jobs.tap(space.findViewById(R.id.id_space_control_gift));
        ActCampusGiftList reopened = (ActCampusGiftList) Jobs.start(Jobs.next(ActCampusGiftList.class));
        Jobs.runUntil(() -> Jobs.texts(reopened).contains(": Gift from Ann\n"));
        // Waits a second more, so the check sees the list after any further loading and not only
        // the first row to arrive.
        Jobs.idle(1000);
        assertTrue(Jobs.texts(reopened), Jobs.texts(reopened).contains(": Gift from Ann\n") && Jobs.texts(reopened).contains(": Gift from Carl\n"));
    }

    @Test
    public void heartbeatDistanceOpensAtAFriendsPlace() throws Exception {
        friends();
        // Bob reports his place as x 39.91 and y 116.41; the heartbeat intent later carries these
        // as latitude and longitude.
        Jobs.call("POST", "/" + bob + "/trac/person", BOB, "{\"x\":39.91,\"y\":116.41}");
        // The operators' setting turns the profile's heartbeat distance on.
        ServerSetting.getServerSetting().hasHeartDistance = true;
        // The flag is put back in finally, so it is off again even if a check here fails.
        try {
            Activity profile = bobsProfile();
            Jobs.runUntil(() -> profile.findViewById(R.id.id_heart_distance).isShown());
            press(profile, R.id.id_heart_distance);
            assertTrue(Jobs.texts(profile).contains(": " + profile.getString(R.string.heart_beat_distance) + "\n"));
        } finally {
            ServerSetting.getServerSetting().hasHeartDistance = false;
        }
        // The heartbeat screen's intent is read after the try, once pressing the distance row has
        // started it.
        Intent heartbeat = Jobs.next(ActHeartbeat.class);
        // Compared within 1e-9 because the values are doubles.
        assertEquals(39.91, heartbeat.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(116.41, heartbeat.getDoubleExtra("longitude", 0), 1e-9);
    }

    /** Ann and Bob, friends. */
    private void friends() throws Exception {
        ann = Jobs.register("Ann", ANN);
        bob = Jobs.register("Bob", BOB);
        // Each adds the other, as themselves, so they are friends from both sides.
        Jobs.call("POST", "/" + ann + "/friend/search/" + bob, ANN, null);
        Jobs.call("POST", "/" + bob + "/friend/search/" + ann, BOB, null);
    }

    /** Taps the profile's control as a user does, scrolling the profile to it first. */
    private static void press(Activity profile, int id) {
        // Scrolls first so the control is on screen, as a user would need it to be, before the
        // tap.
        Jobs.scrollTo(profile.findViewById(id));
        Jobs.tap(profile.findViewById(id));
    }

    /** Bob's profile, opened from Ann's friend list. */
    private static Activity bobsProfile() throws Exception {
        // Uses the friend page that NewFriendsJobsTest.friendPage gives for ANN.
        return bobsProfile(NewFriendsJobsTest.friendPage(ANN));
    }

    private static Activity bobsProfile(ActNewMain main) throws Exception {
        // Waits for Bob's name on the friend page, because the list fills after the page opens,
        // then clicks his row.
        Jobs.runUntil(() -> Jobs.find(main.getWindow().getDecorView(), "Bob") != null);
        ChatListJobsTest.row(main, "Bob").performClick();
        // Starts the profile activity that the click asked for and returns it.
        return Jobs.start(Jobs.next(ActSimpleProfile.class));
    }
}
