/*
 * Exercises gifts against the CampusServer from Jobs.standIn. Setup registers Gil and Fay without
 * signing in, so each test decides when Gil signs in and may first act as Fay through Jobs.call.
 * The tests cover a received gift on Gil's space and gift list, picking a gift and a recipient
 * through activity results fed in by hand, a gift sent as a vote in a campus activity, and a level
 * up from the side pane. Credit totals are checked through "/credit/manage", and userIdOf reads a
 * user's id from the login response.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGiftPick;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGiftReturn;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoung;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungParticipants;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.model.server.RecordPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import campusserver.CampusServer;

/**
 * Gifts: a friend's gift, paid from her credits, reaches the own gift list (own space -> gift) and
 * opens there; the pick screen's special row and tabs; a gift sent as a vote for a player.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

    private static final String MOBILE = "13900002403";
    private static final String FRIEND = "13900002404";

    private CampusServer standIn;
    /**
     * Gil's id; Fay's is looked up with userIdOf when it is needed.
     */
    private String userId;
    private ActNewMain main;

    @Before
    public void signIn() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test may leave its user signed in
        standIn = Jobs.standIn(null);
        userId = Jobs.register("Gil", MOBILE);
        Jobs.register("Fay", FRIEND);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void giftFromAFriendShowsOnTheOwnGiftList() throws Exception {
        // Gil owns this message body; it is later reused, with message_type changed from "8" to
        // "0" and new text, as his own space post.
        String gift = "{\"space_type\":\"0\",\"message_type\":\"8\",\"enterprise_id\":\"1\",\"owner\":\"" + userId
                + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"For the concert\"}]}}";
        // Gift 2101 costs 30 credits; a "status" of "0" is the success answer.
        String fay = Jobs.call("POST", "/" + userIdOf(FRIEND) + "/commodity/gift/2101/to/" + userId + "?credit=30", FRIEND, gift);
        assertTrue(fay, fay.contains("\"status\":\"0\""));
        // Her 60 sign-up credits less the rose's 30 do not buy the 50-credit cake.
        String refused = Jobs.call("POST", "/" + userIdOf(FRIEND) + "/commodity/gift/2102/to/" + userId + "?credit=50", FRIEND, gift);
        // The refusal shows as status "96" in the response.
        assertTrue(refused, refused.contains("\"status\":\"96\""));
        // The only quoted "8" in the body is message_type's value, so the replace changes just
        // that field.
        Jobs.call("POST", "/" + userId + "/myspace", MOBILE, gift.replace("\"8\"", "\"0\"").replace("For the concert", "Off to the concert"));

        // Signing in after the server data exists means the first load of the space already counts
        // the gift and the post.
        main = Jobs.signIn(MOBILE);
        Thread.sleep(600);
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        Jobs.tap(main.findViewById(R.id.id_my_space));
        Activity space = Jobs.start(Jobs.next(ActUserSpace.class));
        // His space page counts her gift, which its gift list shows, and his one post, which its list shows.
        Jobs.runUntil(() -> Jobs.texts(space).contains(": " + space.getString(R.string.space_handler_gift, "1") + "\n"));
        assertTrue(Jobs.texts(space).contains(": " + space.getString(R.string.number_logs, 1) + "\n") && Jobs.texts(space).contains(": Off to the concert\n"));
        Jobs.tap(space.findViewById(R.id.id_space_control_gift));
        ActCampusGiftList gifts = (ActCampusGiftList) Jobs.start(Jobs.next(ActCampusGiftList.class));
        Jobs.runUntil(() -> Jobs.texts(gifts).contains(": Gift from Fay\n"));
        // Her gift opens as the rose, from her, with her words.
        View row = Jobs.find(gifts.getWindow().getDecorView(), "For the concert");
        while (row.findViewById(R.id.id_space_message_item_group) == null) {
            row = (View) row.getParent();
        }
        // The row tells when it came: today.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd ").format(new java.util.Date());
        TextView time = (TextView) row.findViewById(R.id.id_space_message_item_time);
        assertTrue(Jobs.seen(time) && time.getText().toString().startsWith(today));
        Jobs.tap(row.findViewById(R.id.id_space_message_item_group));
        Activity detail = Jobs.start(Jobs.next(ActCampusGiftDetail.class));
        String shown = Jobs.texts(detail);
        assertTrue(shown, shown.contains("TextView: Fay\n") && shown.contains("TextView: Rose\n") && shown.contains("TextView: For the concert\n"));
        // His "Return gift" opens the return gift screen for her.
        Jobs.tap(Jobs.find(detail.getWindow().getDecorView(), "Return gift"));
        Jobs.start(Jobs.next(ActCampusCommdityGiftReturn.class));
    }

    @Test
    public void pickingAndSendingAGift() throws Exception {
        main = Jobs.signIn(MOBILE);
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        Jobs.tap(main.findViewById(R.id.id_my_space));
        Activity space = Jobs.start(Jobs.next(ActUserSpace.class));
        Jobs.tap(space.findViewById(R.id.id_space_control_gift));
        ActCampusGiftList gifts = (ActCampusGiftList) Jobs.start(Jobs.next(ActCampusGiftList.class));
        // Calls the activity's menu handler directly instead of opening its title popup.
        gifts.onMenuItemSelected2(R.id.id_send); // the title's popup item "send gift"
        // The send screen opens the pick screen itself; the two Jobs.next calls take their intents
        // in start order.
        Activity send = Jobs.start(Jobs.next(ActCampusCommdityGiftReturn.class));
        Activity pick = Jobs.start(Jobs.next(ActCampusCommdityGiftPick.class));
        // The special row (the popular type) shows the rose, the Sweets tab the cake.
        Jobs.runUntil(() -> Jobs.texts(pick).contains("TextView: -30\n   TextView: Rose\n")
                && Jobs.texts(pick).contains("TextView: Sweets\n   TextView: -50\n   TextView: Cake\n"));
        View cake = Jobs.find(pick.getWindow().getDecorView(), "Cake");
        // Tapping the title area of the cake's row picks it; the pick screen then carries the
        // choice in its result.
        Jobs.tap(((View) cake.getParent()).findViewById(R.id.id_campus_title_area));
        ShadowActivity picked = Shadows.shadowOf(pick);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        // Robolectric does not pass results between activities, so the pick screen's result intent
        // is handed to the send screen by hand.
        Shadows.shadowOf(send).receiveResult(new Intent(send, ActCampusCommdityGiftPick.class), Activity.RESULT_OK, picked.getResultIntent());
        Jobs.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's honorary name view must be the very view that shows "Cake".
        assertEquals(dialog.findViewById(R.id.id_honorary_name), Jobs.find(dialog.getWindow().getDecorView(), "Cake"));
        // The friend chooser, opened from the dialog's target, answers Fay.
        RecordPair fay = new RecordPair();
        fay.server = userIdOf(FRIEND);
        fay.alias = "Fay";
        Jobs.tap(dialog.findViewById(R.id.id_gift_target));
        // Uses the intent the target tap started for a result, so the request it answers matches;
        // the chooser's answer is a one-item RecordPair list under "at_all_info_list".
        Shadows.shadowOf(send).receiveResult(Shadows.shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("at_all_info_list", new java.util.ArrayList<RecordPair>(java.util.List.of(fay))));
        Jobs.tap(Jobs.find(dialog.getWindow().getDecorView(), send.getString(R.string.send)));
        // The dialog closes once the send has gone through.
        Jobs.runUntil(() -> !dialog.isShowing());
        // Gil's 60 sign-up credits less the cake's 50.
        String manage = Jobs.call("GET", "/" + userIdOf(MOBILE) + "/credit/manage", MOBILE, null);
        assertTrue(manage, manage.contains("\"all_credit\":\"10\""));
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough to show the school level's activity in the list
    public void giftVoteForAPlayer() throws Exception {
        // Fay sings in the activity that takes gifts as votes.
        Jobs.call("POST", "/" + userIdOf(FRIEND) + "/campus/activity/6301/5301", FRIEND, null);
        main = Jobs.signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        Jobs.tap(main.findViewById(R.id.id_activitis));
        Activity activities = Jobs.start(Jobs.next(ActActivities.class));
        // CampusActivitiesTest.row finds the "Campus voice" row in the list.
        Jobs.tap(CampusActivitiesTest.row(activities, "Campus voice"));
        Activity pre = Jobs.start(Jobs.next(ActCampusYoungPre.class));
        // The pre screen finishes by itself and then opens the activity screen.
        Jobs.runUntil(pre::isFinishing);
        Activity young = Jobs.start(Jobs.next(ActCampusYoung.class));
        // The fourth operate item may be created or shown late, so both its existence and its
        // visibility are awaited.
        Jobs.runUntil(() -> young.findViewById(R.id.id_operate_item_img_4) != null && young.findViewById(R.id.id_operate_item_img_4).isShown());
        Jobs.tap(young.findViewById(R.id.id_operate_item_img_4));
        Activity players = Jobs.start(Jobs.next(ActCampusYoungParticipants.class));
        Jobs.runUntil(() -> Jobs.texts(players).contains("TextView: Fay\n"));
        // Gil votes for her with the activity's first vote gift, the rose (one vote, 30 credits).
        Jobs.tap(players.findViewById(R.id.id_button_vote_gift));
        // The vote intent is kept so the result below can be delivered against the same request.
        Intent vote = Shadows.shadowOf(players).getNextStartedActivityForResult().intent;
        Activity gift = Jobs.start(vote);
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.findViewById(R.id.id_honorary_name), Jobs.find(dialog.getWindow().getDecorView(), "Rose"));
        // Tapping the send text in the dialog sends the rose and closes the gift screen with
        // RESULT_OK.
        Jobs.tap(dialog.findViewById(R.id.id_campus_gift_send_desc));
        Jobs.runUntil(gift::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(gift).getResultCode());
        // Hands the gift screen's result back to the players list by hand, which then shows one
        // vote.
        Shadows.shadowOf(players).receiveResult(vote, Activity.RESULT_OK, null);
        String count = players.getString(R.string.str_vote_count, 1);
        Jobs.runUntil(() -> Jobs.texts(players).contains("TextView: " + count + "\n"));
        String manage = Jobs.call("GET", "/" + userIdOf(MOBILE) + "/credit/manage", MOBILE, null);
        // Gil's 60 sign-up credits less the rose's 30.
        assertTrue(manage, manage.contains("\"all_credit\":\"30\""));
    }

    /** The side pane names the user's level and title; a level up there, the new ones, also once the main screen shows again. */
    @Test
    public void levelUpFromTheSidePane() throws Exception {
        main = Jobs.signIn(MOBILE);
        View levelUp = main.findViewById(R.id.id_level_up);
        TextView title = (TextView) main.findViewById(R.id.id_designation);
        // The 60 sign-up credits reach level 2 (50), not level 3 (500).
        Jobs.openSidePane(main);
        Jobs.runUntil(() -> Jobs.seen(levelUp));
        Jobs.runUntil(() -> Jobs.seen(title) && "Freshman".equals(title.getText().toString()));
        Jobs.tap(levelUp);
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The level text is matched exactly, two spaces included.
        assertEquals("lv  2", ((TextView) dialog.findViewById(R.id.id_dialog_level_up_level)).getText().toString());
        assertEquals("Sophomore", ((TextView) dialog.findViewById(R.id.id_dialog_level_up_honorary)).getText().toString());
        dialog.findViewById(R.id.id_dialog_level_up_ok).performClick();
        String manage = Jobs.call("GET", "/" + userIdOf(MOBILE) + "/credit/manage", MOBILE, null);
        assertTrue(manage, manage.contains("\"level\":\"2\"") && manage.contains("\"next_level_credit\":\"500\""));
        // A second click, with the level already raised, is expected to end with the level-up view
        // hidden.
        levelUp.performClick();
        Jobs.runUntil(() -> !levelUp.isShown());
        // Back on the main screen from another, the pane still names the level and title reached.
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        // Pausing and resuming on the main thread stands for returning to the main screen, which
        // reloads the pane.
        system.runOnMainSync(() -> {
            system.callActivityOnPause(main);
            system.callActivityOnResume(main);
        });
        Jobs.idle(2000);
        assertTrue(Jobs.texts(main).contains("TextView: Level 2\n") && Jobs.seen(title) && "Sophomore".equals(title.getText().toString()));
    }

    private static String userIdOf(String mobile) throws Exception {
        // Gets the login response, whose first "id" field holds the user's server id.
        String login = Jobs.call("GET", "/login", mobile, null);
        // Takes the first "id":"digits" pair: for a response starting {"id":"42", the result is
        // "42".
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\":\"(\\d+)\"").matcher(login);
        // Fails the test, showing the response, when no id is present.
        assertTrue(login, id.find());
        return id.group(1);
    }
}
