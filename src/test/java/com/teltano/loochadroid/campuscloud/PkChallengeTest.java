/*
 * Plays whole PK challenges against a CampusServer started from richUsers, a copy of the data file
 * with a larger sign-up credit so stakes can be paid. Users register and enter challenges through
 * the server, Ann then works the screens, and the tests read the server's records and her credits
 * back. Screens are reached through a fixed chain of helpers: openArea opens the PK area from the
 * campus tab's menu, row scrolls to a champion's row, and openChallenge opens it. addPhoto and
 * pickTheOnePhoto run the editor and the album through startForResult and returnResult, and
 * forgetStartedScreens empties the queued starts before each tap whose screen next() must find.
 */
package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSetChallengeSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceChallenge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import campusserver.CampusServer;

/**
 * PK challenges: from the campus tab's PK area a user enters a waiting challenge with a photo, her
 * words and a stake, and bets on the challenger of another; the stakes are spent from her credits.
 */
@RunWith(RobolectricTestRunner.class)
public class PkChallengeTest {

    /**
     * The mobiles of Ann and Ben, which register and sign them in and go with every server call
     * made as each of them.
     */
    private static final String ANN = "13900000251";
    private static final String BEN = "13900000252";

    /**
     * Each test starts this server from richUsers, and stop ends it after the test.
     */
    private CampusServer standIn;

    @After
    public void stop() {
        // The spinner property is set partway through the first test and cleared here, so it never
        // reaches a later test, even when this test fails before its end.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        Jobs.stop(standIn);
    }

    @Test
    public void entersAWaitingChallengeWithAPhotoAndBetsOnAnother() throws Exception {
        // With richUsers every user signs up with 8000 credits; the stakes below are paid out of
        // that sum.
        standIn = standIn(richUsers());
        String ann = register("Ann", ANN);
        String ben = register("Ben", BEN);
        // Ben enters challenge 8001 with a stake of 1000, which is the 1000 shown in the head of
        // Dora's challenge later.
        call("POST", "/" + ben + "/pk/8001/enter?bet_score=1000", BEN, null);
        // Puts the one photo that the album will show into the media store.
        MediaPostJobsTest.mediaStore("jump.png");
        ActNewMain main = signIn(ANN);
        Activity area = openArea(main);
        // Eli's challenge waits: Ann accepts it with a photo, her words and a stake.
        Activity challenge = openChallenge(area, "Eli");
        // The champion's words go under the champion's name.
        TextView words = (TextView) challenge.findViewById(R.id.id_campus_champion_message);
        // The words must read exactly as shown, with the champion's name and the champion_logo
        // marker before them.
        runUntil(() -> words.getText().toString().equals("Eli [champion_logo] : Beat my best jump"));
        // The champion's star sign, by its name (his birthday in the data file is the first of January).
        TextView starSign = (TextView) challenge.findViewById(R.id.id_constellation_left);
        runUntil(() -> challenge.getString(R.string.str_constellation_capricorn).equals(starSign.getText().toString()));
        // Her comment on it shows under the challenge, posted: the first floor.
        tap(challenge.findViewById(R.id.id_challenge_comment));
        Activity comment = start(next(ActCampusCCommentSend.class));
        ((EditText) comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Go Eli");
        comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send).performClick();
        ListView eli = ((PullToRefreshListView) challenge.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        // Each try scrolls 50 pixels further, until the first floor's line with her comment
        // appears.
        runUntil(() -> {
            eli.scrollListBy(50); // she scrolls down to the comments under the challenge
            return texts(challenge).contains(challenge.getString(R.string.floor_number, "1") + "\n   TextView: Go Eli\n");
        });
        // Going back to the top brings the accept control into view again.
        eli.setSelection(0);
        idle(500);
        tap(challenge.findViewById(R.id.id_challenge_wait_accept));
        // Accepting starts the send screen for a result, which addPhoto then fills.
        Activity send = startForResult(challenge);
        addPhoto(send);
        ((EditText) send.findViewById(R.id.id_campus_edit_content)).setText("I jump higher");
        // With no stake set yet, the publish is refused with the please_bet toast, which toast()
        // reads back.
        send.findViewById(R.id.id_campus_publish).performClick();
        // The app's toasts go through its alert service.
        assertEquals(send.getString(R.string.please_bet), toast());
        send.findViewById(R.id.id_add_tags).performClick();
        idle(500);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_bet_positive_btn)); // the first stake, 1000
        send.findViewById(R.id.id_campus_publish).performClick();
        // Accepting is done once the server's challenge 8002 holds her words; the next line checks
        // that it holds her name as well.
        runUntil(() -> call("GET", "/" + ann + "/pk/8002", ANN, null).contains("\"message\":\"I jump higher\""));
        assertTrue(call("GET", "/" + ann + "/pk/8002", ANN, null).contains("\"name\":\"Ann\""));
        // Dora's challenge, which Ben took: Ann bets on Ben, and her balance pays for it.
        Activity dora = openChallenge(area, "Dora");
        // Its head tells the credits in play: Ben's stake, then with Ann's bet.
        TextView head = (TextView) dora.findViewById(R.id.id_challenge_score);
        runUntil(() -> seen(head) && head.getText().toString().equals("1000"));
        // It runs three days from the stand-in's start: the result's countdown.
        assertTrue(texts(dora).contains(": " + dora.getString(R.string.announce_result_remain_time, "71:5")));
        View bet = dora.findViewById(R.id.id_challenge_bet);
        ListView page = ((PullToRefreshListView) dora.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        // Each try scrolls 50 pixels further, until the bet control's label is on screen.
        runUntil(() -> {
            page.scrollListBy(50); // she scrolls down to the bet under the challenge
            return texts(dora).contains("TextView: " + dora.getString(R.string.bet) + "\n");
        });
        tap(bet);
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The bet is placed on the challenger, Ben, not on the champion.
        tap(dialog.findViewById(R.id.id_bet_challenger_to_win));
        // Her own stake: "Other" in the stake list, then 2000 in the box that takes its place.
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the pick reaches the app with its row, as on a phone
        tap(dialog.findViewById(R.id.id_bet_score));
        idle(500);
        ListView stakes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entry 3 of the stake array is "Other". It is found by its text, and its position is
        // taken from the view itself so that the item click lands on that row.
        View other = find(stakes, dora.getResources().getStringArray(R.array.bet_score_array)[3]);
        stakes.performItemClick(other, stakes.getPositionForView(other), 0);
        idle(500);
        EditText own = (EditText) dialog.findViewById(R.id.id_bet_score_custom_edit);
        // Choosing "Other" has to bring up the box for an own stake, and this fails if the box
        // stays hidden.
        assertTrue(seen(own));
        own.setText("2000");
        tap(dialog.findViewById(R.id.id_dialog_bet_positive_btn));
        // The bet control then shows her challenger bet with the 2000 she entered.
        runUntil(() -> ((TextView) bet).getText().toString().equals(dora.getString(R.string.bet_challenger_score, "2000")));
        page.setSelection(0);
        // Back at the top, the head adds up the stakes: Ben's 1000 plus Ann's 2000 gives 3000.
        runUntil(() -> seen(head) && head.getText().toString().equals("3000"));
        // The PK list row of Dora's challenge shows the same 3000 in its credit count.
        runUntil(() -> ((TextView) row(area, "Dora").findViewById(R.id.id_txt_credit)).getText().toString().equals("3000"));
        // The challenge's record holds Ben's id and 2000 side by side, under keys "4" and "5".
        assertTrue(call("GET", "/" + ann + "/pk/8001", ANN, null).contains("\"4\":\"" + ben + "\",\"5\":\"2000\""));
        // The 8000 sign-up credit, less her 1000 stake on Eli's challenge and her 2000 bet, leaves
        // 5000.
        assertTrue(call("GET", "/" + ann + "/credit/manage", ANN, null).contains("\"all_credit\":\"5000\""));
        // The PK area, opened again, counts her comment on Eli's row.
        Activity again = openArea(main);
        // Her one comment on Eli's challenge shows as a count of 1 on that row.
        runUntil(() -> ((TextView) row(again, "Eli").findViewById(R.id.id_txt_comment_count)).getText().toString().equals("1"));
    }

    @Test
    public void setsAChallengeFromThePublishDialogThatThePkAreaLists() throws Exception {
        standIn = standIn(richUsers());
        String ann = register("Ann", ANN);
        MediaPostJobsTest.mediaStore("song.png");
        ActNewMain main = signIn(ANN);
        // The camera button opens the publish dialog, whose PK option shows the PK choices.
        main.findViewById(R.id.id_camera).performClick();
        Dialog publish = ShadowDialog.getLatestDialog();
        publish.findViewById(R.id.id_publish_pk).performClick();
        runUntil(() -> publish.findViewById(R.id.id_publish_pk_area).getVisibility() == View.VISIBLE);
        publish.findViewById(R.id.id_publish_pk_picture).performClick();
        // The picture choice starts the photo challenge's send screen.
        Activity send = start(next(ActCampusSetChallengeSend.class));
        assertTrue(texts(send).contains(": " + send.getString(R.string.pk_image_challenge) + "\n")); // the photo challenge's screen
        // The picture option opens the album straight away.
        Activity editor = startForResult(send);
        pickTheOnePhoto(editor);
        // The editor's result reaches the send screen before the words and the stake are set.
        returnResult(send, editor);
        ((EditText) send.findViewById(R.id.id_campus_edit_content)).setText("Sing it better");
        send.findViewById(R.id.id_add_tags).performClick();
        idle(500);
        // The bet dialog's positive button takes the first stake, 1000.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_bet_positive_btn));
        send.findViewById(R.id.id_campus_publish).performClick();
        // The challenge counts as set once the server's PK area list contains her words.
        runUntil(() -> call("GET", "/" + ann + "/pk/0/area", ANN, null).contains("Sing it better"));
        // The 8000 sign-up credit less the 1000 stake leaves 7000.
        assertTrue(call("GET", "/" + ann + "/credit/manage", ANN, null).contains("\"all_credit\":\"7000\""));
        // The PK area lists it first, waiting for a challenger.
        Activity area = openArea(main);
        // Her new challenge is found in the list by her own name, Ann, as its champion.
        Activity challenge = openChallenge(area, "Ann");
        runUntil(() -> texts(challenge).contains("Sing it better"));
        // She can't accept her own challenge: its accept control is off, and shows the PK area's art for that.
        View accept = challenge.findViewById(R.id.id_challenge_wait_accept);
        // The accept control is shown but disabled for her own challenge.
        assertTrue(seen(accept) && !accept.isEnabled());
        // getCurrent resolves a state list to the drawable in use, and its source resource must be
        // the disabled accept art.
        assertEquals(R.drawable.ic_campus_accept_challenge_disable, Shadows.shadowOf(((ImageView) accept).getDrawable().getCurrent()).getCreatedFromResId());
        // Her stake is in play.
        assertEquals("1000", ((TextView) challenge.findViewById(R.id.id_challenge_score)).getText().toString());
        // It runs three days: the result's countdown, not "Ended".
        assertTrue(texts(challenge).contains(": " + challenge.getString(R.string.announce_result_remain_time, "71:5")));
        // Her own space shows the post with the challenge's state.
        main.findViewById(R.id.id_tab_my).performClick();
        idle(1000);
        // Empties the queued starts so that the next() after the space tap finds the user space
        // screen.
        forgetStartedScreens();
        main.findViewById(R.id.id_my_space).performClick();
        Activity space = start(next(com.teltano.loochadroid.campuscloud.appui.ActUserSpace.class));
        ListView posts = ((PullToRefreshListView) space.findViewById(R.id.id_loocha_space_list)).getRefreshableView();
        runUntil(() -> {
            posts.setSelection(posts.getHeaderViewsCount()); // scrolled past the space's header
            return texts(space).contains(": " + space.getString(R.string.wait_challenger) + "\n");
        });
    }

    /** The app's latest toast: it shows them through its alert service. */
    private static String toast() {
        String text = null;
        // Takes every started service off the queue. The last one carrying a toast_param_message
        // extra wins, others leave the text as it was, and null comes back when none carried a
        // toast.
        for (android.content.Intent i; (i = Shadows.shadowOf(com.teltano.loochadroid.BaseApplication.getInstance()).getNextStartedService()) != null; ) {
            text = i.hasExtra("toast_param_message") ? i.getStringExtra("toast_param_message") : text;
        }
        return text;
    }

    /** The campus tab's filter menu, then its PK area. */
    private static Activity openArea(ActNewMain main) throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        main.findViewById(R.id.id_tab_school).performClick();
        idle(1000);
        // The menu is opened with a down and an up 50 ms apart, and the looper then runs so the
        // filter dialog exists before it is looked up.
        long now = SystemClock.uptimeMillis(); // the menu button takes touches, not clicks
        View menu = main.findViewById(R.id.menu_image);
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Empties earlier starts so that next() finds the PK area and not a screen started before.
        forgetStartedScreens();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_pk).performClick();
        return start(next(ActCampusHomePKAreaInfo.class));
    }

    /** The screens started before, such as the send screen and its album, are not the next tap's. */
    private static void forgetStartedScreens() {
        while (Shadows.shadowOf(com.teltano.loochadroid.BaseApplication.getInstance()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The named champion's challenge, from the PK area's list. */
    private static Activity openChallenge(Activity area, String champion) throws Exception {
        View row = row(area, champion);
        // Called after row, so that any starts queued while scrolling are dropped and next() finds
        // the challenge screen.
        forgetStartedScreens();
        row.findViewById(R.id.id_container).performClick();
        return start(next(ActCampusSpaceChallenge.class));
    }

    /** The named champion's row in the PK area's list, scrolled to. */
    private static View row(Activity area, String champion) throws Exception {
        ListView list = ((PullToRefreshListView) area.findViewById(R.id.id_water_fall_listview)).getRefreshableView();
        runUntil(() -> {
            // Each try walks the list one position at a time and stops once the name is in a shown
            // row; a retry starts again from the top.
            for (int i = 0; i < list.getCount() && find(list, champion) == null; i++) {
                list.setSelection(i); // scrolled to one by one
                idle(100);
            }
            return find(list, champion) != null;
        });
        View row = find(list, champion);
        // Climbs from the text holding the name to the list's direct child, which is the whole
        // row; it is only valid while scrolled into view.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The send screen's add cell, the gallery, the album's one photo. */
    private static void addPhoto(Activity send) throws Exception {
        send.findViewById(R.id.id_textview_add_image).performClick();
        idle(500);
        ListView choice = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Item 1 of the add cell's choice list opens the gallery.
        choice.performItemClick(choice.getChildAt(1), 1, 1); // the gallery
        // The send screen starts the photo editor for a result, and pickTheOnePhoto runs the album
        // behind it.
        Activity editor = startForResult(send);
        pickTheOnePhoto(editor);
        returnResult(send, editor);
    }

    /** The photo editor's album, its one photo, and the editor's confirm. */
    private static void pickTheOnePhoto(Activity editor) throws Exception {
        // The editor starts the album for a result; the request stays queued for returnResult.
        Activity album = startForResult(editor);
        GridView grid = (GridView) album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_image_grid);
        // The grid holds one cell because the media store holds one photo.
        runUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_browser_confirm).performClick();
        // The album's result reaches the editor before the editor's confirm, and the caller must
        // then pass the editor's result on with returnResult.
        returnResult(editor, album);
        Jobs.tap(editor.findViewById(com.teltano.loochadroid.photoedit.R.id.id_editor_confirm));
    }

    /** The first list in the view's tree. */
    private static ListView listIn(View view) {
        // A ListView is returned as it is, without searching inside it. Otherwise the children are
        // searched depth first, and null means there is no list in the tree.
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** Starts the screen that the given one asked a result of. */
    private static Activity startForResult(Activity caller) throws Exception {
        // Only peeks at the request, so it stays queued for returnResult to take.
        return start(Shadows.shadowOf(caller).peekNextStartedActivityForResult().intent);
    }

    /** Waits for the screen to finish and hands its result to the caller. */
    private static void returnResult(Activity caller, Activity screen) throws Exception {
        runUntil(screen::isFinishing);
        // Takes the request that startForResult left queued and passes the finished screen's code
        // and intent back into the caller.
        Shadows.shadowOf(caller).receiveResult(Shadows.shadowOf(caller).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        // A second of idling lets the caller act on the result before the test goes on.
        idle(1000);
    }

    /** The user signs in and opens the named champion's challenge from the campus tab's PK area. */
    private Activity openChallenge(String mobile, String champion) throws Exception {
        ActNewMain main = signIn(mobile);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        main.findViewById(R.id.id_tab_school).performClick();
        idle(1000);
        long now = SystemClock.uptimeMillis(); // the menu button takes touches, not clicks
        View menu = main.findViewById(R.id.menu_image);
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_pk).performClick();
        Activity area = start(next(ActCampusHomePKAreaInfo.class));
        ListView list = ((PullToRefreshListView) area.findViewById(R.id.id_water_fall_listview)).getRefreshableView();
        // The same one-position-at-a-time scroll search as row, run on the area that this method
        // opens itself.
        runUntil(() -> {
            for (int i = 0; i < list.getCount() && find(list, champion) == null; i++) {
                list.setSelection(i); // scrolled to one by one
                idle(100);
            }
            return find(list, champion) != null;
        });
        View row = find(list, champion);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.id_container).performClick();
        Activity challenge = start(next(ActCampusSpaceChallenge.class));
        texts(challenge);
        return challenge;
    }

    /** The data file with a sign-up credit that covers a stake. */
    private static File richUsers() throws Exception {
        File file = File.createTempFile("content", ".json");
        // Copies the default data file with the Sign up entry's credit raised from 60 to 8000. The
        // replace needs that exact text, or the copy keeps 60 and no stake can be paid.
        Files.writeString(file.toPath(), Files.readString(Paths.get("stubs/server/content.json"))
                .replace("\"name\": \"Sign up\", \"credit\": \"60\"", "\"name\": \"Sign up\", \"credit\": \"8000\""));
        return file;
    }
}
