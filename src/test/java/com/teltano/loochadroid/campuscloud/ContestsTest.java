/*
 * Drives one contest end to end through the app's screens, against a CampusServer that is started
 * before each test and stopped after it. Setup goes through raw calls with Jobs.call: two players
 * enroll, and a follow and a photo post give the rankings something to sort on. A third user then
 * signs in and walks from the mine tab to the contest home, and every later screen is opened from
 * there. Votes, a gift, a comment and a search each wait with Jobs.runUntil until the server's
 * answer appears as screen text. The steps must stay in order, since each count and rank check
 * assumes the earlier votes landed.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateGiftVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePopList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateSearch;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTemplateControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import campusserver.CampusServer;

/**
 * A template contest of the data file, opened from the mine tab's activities: two contestants
 * signed up, a free vote (once) and a gift vote for one that change the counts and ranks, and a search by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to show the contest page's rows under its header
public class ContestsTest {

    /**
     * The voter's mobile serves both for registering and as the caller of the direct API checks,
     * so the server counts UI actions and calls as the same user.
     */
    private static final String MOBILE = "13900000233";

    /**
     * Created in start and handed back to Jobs.stop in stop, so each test has its own server and
     * no enrollments or votes carry over.
     */
    private CampusServer standIn;

    @Before
    public void start() throws Exception {
        standIn = Jobs.standIn(null);
        ActCampusTemplateGiftVote.showLoading(); // a new start of the app: no gifts kept from earlier tests
    }

    @After
    public void stop() {
        // An @After method runs even when the test fails, so a failed run still stops its server.
        Jobs.stop(standIn);
    }

    @Test
    public void signsUpTwoVotesWithAGiftAndSearches() throws Exception {
        // Appended to each player's id, so one path serves every enrollment in contest 5101.
        String enroll = "/activity/spacemessage/5101/enroll";
        String bob = Jobs.register("Bob", "13900000234");
        String cid = Jobs.register("Cid", "13900000235");
        // Success is read as status "0" by a substring match on the reply, so the order of the
        // JSON fields doesn't matter.
        assertTrue(Jobs.call("POST", "/" + bob + enroll, "13900000234", "{\"declaration\":\"I sing\"}").contains("\"status\":\"0\""));
        assertTrue(Jobs.call("POST", "/" + cid + enroll, "13900000235", "{\"declaration\":\"I sing too\"}").contains("\"status\":\"0\""));
        // Twice is refused: "has enrolled".
        assertTrue(Jobs.call("POST", "/" + cid + enroll, "13900000235", "{}").contains("\"status\":\"654\""));
        String ann = Jobs.register("Ann", MOBILE);
        // The follow is scoped to activity 5101 and gives Bob his one fan, which the by-fans
        // ranking later uses to put him ahead of Cid.
        Jobs.call("POST", "/" + ann + "/telecom/follow/" + bob + "/follow?activity_id=5101", MOBILE, "{}");
        // The photo object is escaped a second time because it travels as a string value inside
        // object_data of the outer body.
        String photo = "{\\\"type\\\":\\\"3\\\",\\\"uri\\\":\\\"/files/0/40.png\\\"}";
        // Bob's only work; Cid posts none, which is why the works tab later lists Bob alone.
        Jobs.call("POST", "/" + bob + "/telecom/5101/user/music", "13900000234", "{\"message_type\":\"200\",\"content\":{\"content\":[{\"type\":\"7\",\"object_data\":\"" + photo + "\"}]}}");
        ActNewMain main = Jobs.signIn(MOBILE);

        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        Jobs.tap(main.findViewById(R.id.id_activitis));
        Activity activities = Jobs.start(Jobs.next(ActActivities.class));
        Jobs.tap(CampusActivitiesTest.row(activities, "Campus top ten singers"));
        Activity pre = Jobs.start(Jobs.next(ActCampusYoungPre.class)); // opens it by its template
        Jobs.runUntil(() -> pre.isFinishing());
        Activity home = Jobs.start(Jobs.next(ActCampusTemplateHome.class));
        // Waits for both rows, since the list loads asynchronously and one row may render before
        // the other.
        Jobs.runUntil(() -> Jobs.texts(home).contains("TextView: Bob\n") && Jobs.texts(home).contains("TextView: Cid\n"));
        // Each row's counts say what they count; the judge-only buttons wait for a verified judge.
        assertTrue(Jobs.texts(home).contains("TextView: " + home.getString(R.string.share) + " 0\n"));
        assertFalse(Jobs.seen(home.findViewById(R.id.id_top_ten_header_btn_judge_home)));
        // Players have signed up: the empty contest's sign-up prompt is not offered.
        assertFalse(Jobs.seen(home.findViewById(R.id.id_campus_activity_to_signup)));

        Jobs.tap(home.findViewById(R.id.id_top_ten_header_btn_vote));
        Activity vote = Jobs.start(Jobs.next(ActCampusTemplateVote.class));
        // The zero-count text stays on screen as Bob's count throughout, so the later checks also
        // confirm that only Cid's count moved.
        String none = vote.getString(R.string.top_ten_vote_count_2, "0");
        Jobs.runUntil(() -> Jobs.texts(vote).contains("TextView: Cid\n"));
        assertTrue(Jobs.texts(vote).contains(none));
        Dialog gifts = supportPanel(vote, "Cid");
        // Each gift row names the gift it sends (the contest's lowest and highest gift ids).
        assertNotNull(Jobs.find(gifts.getWindow().getDecorView(), "Rose"));
        assertNotNull(Jobs.find(gifts.getWindow().getDecorView(), "Cake"));
        Jobs.tap(gifts.findViewById(R.id.id_top_ten_vote)); // the free vote: one a voter
        Jobs.idle(2000);
        // The vote list, reopened, counts it and ranks Cid first; a second free vote for her is refused.
        Jobs.tap(home.findViewById(R.id.id_top_ten_header_btn_vote));
        Activity voted = Jobs.start(Jobs.next(ActCampusTemplateVote.class));
        // Formatted with the first vote screen's resources, which give the same app strings as the
        // reopened screen.
        String one = vote.getString(R.string.top_ten_vote_count_2, "1");
        Jobs.runUntil(() -> Jobs.texts(voted).contains(one));
        // Comparing indexes in the flattened text checks row order, with Cid's row before Bob's;
        // the first argument is the failure message, so a failing run prints the whole screen.
        assertTrue(Jobs.texts(voted), Jobs.texts(voted).indexOf("Cid") < Jobs.texts(voted).indexOf("Bob") && Jobs.texts(voted).contains(none));
        // A second free vote for the same player; the server check below is what shows that it was
        // refused.
        Jobs.tap(supportPanel(voted, "Cid").findViewById(R.id.id_top_ten_vote));
        Jobs.idle(2000);
        // After two free-vote taps, the server's vote list still holds a count of 1.
        assertTrue(Jobs.call("GET", "/" + ann + "/telecom/activity/5101/votelist", MOBILE, null).contains("\"vote_count\":\"1\""));
        Jobs.tap(supportPanel(voted, "Cid").findViewById(R.id.id_top_ten_vote_flower)); // the rose: one vote more
        Jobs.idle(2000);
        // The home, pulled down, counts Cid's gift.
        View list = home.findViewById(R.id.id_loocha_base_list);
        // Climbs from the list to the CampusTemplateControl ancestor, because the refresh handler
        // is on that control and not on the list.
        View control = list;
        while (!(control instanceof CampusTemplateControl)) {
            control = (View) control.getParent();
        }
        ((CampusTemplateControl) control).onPullDownToRefresh((PullToRefreshBase<ListView>) list);
        Jobs.runUntil(() -> Jobs.texts(home).contains(home.getString(R.string.gift) + " 1\n"));

        Jobs.tap(home.findViewById(R.id.id_top_ten_header_btn_vote));
        Activity counted = Jobs.start(Jobs.next(ActCampusTemplateVote.class));
        // Two votes now: the free one and the one added by the rose.
        String two = vote.getString(R.string.top_ten_vote_count_2, "2");
        Jobs.runUntil(() -> Jobs.texts(counted).contains(two));
        String shown = Jobs.texts(counted);
        assertTrue(shown, shown.indexOf("Cid") < shown.indexOf("Bob") && shown.contains(none));

        // A comment: the Comment page's entry opens the writer, and the page lists what was sent.
        Jobs.tap(home.findViewById(R.id.id_top_ten_header_btn_comment));
        Activity comments = Jobs.start(Jobs.next(ActCampusClassGroupSpace.class));
        Jobs.tap(Jobs.find(comments.getWindow().getDecorView(), comments.getString(R.string.write_a_comment)));
        Activity send = Jobs.start(Jobs.next(ActLoochaSContentSend.class));
        ((EditText) send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Sing it loud");
        Jobs.tap(send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send));
        Jobs.runUntil(() -> Jobs.texts(comments).contains("TextView: Sing it loud\n"));
        // The rankings open on the most popular: Cid, with her vote, first; then by fans, then works.
        Jobs.tap(home.findViewById(R.id.id_top_ten_header_btn_rank));
        Activity ranks = Jobs.start(Jobs.next(ActCampusTemplatePopList.class));
        // (?s) lets .* span newlines, so the pattern checks that Cid's row comes before Bob's
        // anywhere on the screen.
        Jobs.runUntil(() -> Jobs.texts(ranks).matches("(?s).*TextView: Cid\n.*TextView: Bob\n.*"));
        Jobs.tap(ranks.findViewById(R.id.id_tab_radio2)); // by fans: Ann follows Bob
        Jobs.runUntil(() -> Jobs.texts(ranks).matches("(?s).*TextView: Bob\n.*TextView: Cid\n.*"));
        Jobs.tap(ranks.findViewById(R.id.id_tab_radio3)); // Bob's photo
        // Only players with posted works appear on this tab, so Cid must be absent.
        Jobs.runUntil(() -> Jobs.texts(ranks).contains("TextView: Bob\n") && !Jobs.texts(ranks).contains("Cid"));

        Jobs.tap(home.findViewById(R.id.id_campus_activity_search_people));
        Activity search = Jobs.start(Jobs.next(ActCampusTemplateSearch.class));
        ((EditText) search.findViewById(R.id.id_top_ten_zone_search)).setText("bo");
        Jobs.tap(search.findViewById(R.id.id_top_ten_zone_action));
        Jobs.runUntil(() -> Jobs.texts(search).contains("TextView: Bob\n") && !Jobs.texts(search).contains("Cid"));
    }

    /** Opens the support panel of the player's Vote on the vote list. */
    private static Dialog supportPanel(Activity vote, String player) throws Exception {
        // Finds the view that shows the player's name, which is the starting point for locating
        // that player's row.
        View row = Jobs.find(vote.getWindow().getDecorView(), player);
        // Climbs parents until reaching a view that contains a vote button, so the button tapped
        // belongs to this player's row and not to a neighbouring one.
        while (row.findViewById(R.id.id_campus_top_ten_vote) == null) {
            row = (View) row.getParent();
        }
        Jobs.tap(row.findViewById(R.id.id_campus_top_ten_vote));
        // The vote button opens the gift vote screen, and that screen must be started before its
        // panel dialog exists.
        Jobs.start(Jobs.next(ActCampusTemplateGiftVote.class));
        // Waits until the newest dialog is actually showing, so the returned dialog's free-vote
        // and gift buttons can be tapped right away.
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
