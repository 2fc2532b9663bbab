/*
 * Checks a beauty contest from the server's data, reached from the mine tab's activity list.
 * Before each test two entrants register and each posts a photo message into the contest's space,
 * and then the viewer registers; each test signs in itself. Helpers find views by climbing from a
 * text to an ancestor that has a given id or holds a given child. lastToast reads toast texts from
 * the services the app starts, and CampusActivitiesTest uses it as well.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActActivityResult;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityVoteMessageDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBeautyParticipants;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoung;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import campusserver.CampusServer;

/**
 * A beauty contest of the data file ("Campus star"), from the mine tab's activities: the photos
 * that two entrants sent, a vote for one, one entrant's page, and a result made and an entrant named in it (once).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to show the city level's contest in the list
public class CampusBeautyTest {

    private static final String MOBILE = "13900000236";

    private CampusServer standIn;
    private String userId;
    /**
     * Entrants' ids, which are also used in the paths and file names of their photo messages.
     */
    private String bob;
    private String cid;

    @Before
    public void signIn() throws Exception {
        standIn = Jobs.standIn(null);
        bob = Jobs.register("Bob", "13900000237");
        cid = Jobs.register("Cid", "13900000238");
        photo(bob, "13900000237", "Bob by the lake");
        // Cid's photo is posted after Bob's, so in newest-first order it comes first, which the
        // grid test relies on.
        photo(cid, "13900000238", "Cid on the bridge");
        userId = Jobs.register("Ann", MOBILE);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    /** An entrant's photo message (a text and an image file), sent to the contest's group as the app's spokesperson send does. */
    private static void photo(String id, String mobile, String text) throws Exception {
        // object_data is a JSON object written as a string inside the JSON body, hence the escaped
        // quotes; its file uri is under /files/ followed by the entrant's id.
        Jobs.call("POST", "/" + id + "/campus/myspace/6202", mobile, "{\"message_type\":\"1712\",\"space_type\":\"4\","
                + "\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"" + text + "\"},{\"type\":\"7\",\"object_data\":"
                + "\"{\\\"file_id\\\":\\\"" + id + "\\\",\\\"type\\\":\\\"3\\\",\\\"uri\\\":\\\"/files/" + id + "/photo.png\\\",\\\"local_uri\\\":\\\"photo.png\\\"}\"}]}}");
    }

    @Test
    public void showsTheEntrantsVotesAndOpensOne() throws Exception {
        Activity star = openContest(Jobs.signIn(MOBILE));
        String beauties = star.getString(R.string.young_grab_beauty);
        Jobs.runUntil(() -> Jobs.texts(star).contains(beauties + "\n"));
        Jobs.tap(star.findViewById(R.id.id_operate_item_img_2)); // detail, beauties, result
        Activity grid = Jobs.start(Jobs.next(ActCampusBeautyParticipants.class));
        Jobs.runUntil(() -> Jobs.texts(grid).contains("TextView: Bob\n") && Jobs.texts(grid).contains("TextView: Cid\n"));

        // Newest first; a vote for Bob puts him first among the most voted. The ranks' tabs, which
        // share the grid's layout, are not here.
        String shown = Jobs.texts(grid);
        // Both sorting tabs must show with their labels, and the praise tab must not.
        assertTrue(shown, shown.contains("RadioButton: " + grid.getString(R.string.newest) + "\n")
                && shown.contains("RadioButton: Most votes\n"));
        assertFalse(shown, shown.contains(grid.getString(R.string.campus_praise_most)));
        // Newest first: Cid, who posted last, comes before Bob.
        assertTrue(shown.indexOf("Cid") < shown.indexOf("Bob"));
        Jobs.tap(cell(grid, "Bob").findViewById(R.id.id_vote));
        // Polls the server's beauty listing until it reports the expected count for the vote.
        Jobs.runUntil(() -> Jobs.call("GET", "/" + userId + "/campus/myspace/6202/beauty?gender=1", MOBILE, null).contains("\"38\":\"1\""));
        Jobs.tap(grid.findViewById(R.id.id_most_double));
        // After the vote, the most-votes order puts Bob before Cid.
        Jobs.runUntil(() -> Jobs.texts(grid).indexOf("Bob") < Jobs.texts(grid).indexOf("Cid"));
        Jobs.tap(cell(grid, "Cid").findViewById(R.id.id_beauty_item));
        Activity detail = Jobs.start(Jobs.next(ActCampusActivityVoteMessageDetail.class));
        Jobs.runUntil(() -> Jobs.texts(detail).contains("Cid on the bridge"));
        // The page's empty text (no comments) lies under the entrant's photo, not above it.
        Jobs.idle(1000);
        String page = Jobs.texts(detail);
        String noData = detail.getString(R.string.str_loocha_load_no_data);
        // Passes when there is no empty text, or when it comes after the photo's text in the walk
        // order.
        assertTrue(page, !page.contains(noData) || page.indexOf(noData) > page.indexOf("Cid on the bridge"));
    }

    /** The results page: a new result made there, and Cid named in it from the contest's entrants. */
    @Test
    public void makesAResultAndNamesAnEntrant() throws Exception {
        Activity star = openContest(Jobs.signIn(MOBILE));
        String results = star.getString(R.string.str_campus_young_result);
        Jobs.runUntil(() -> Jobs.texts(star).contains(results + "\n"));
        // The third operation opens the results page once its label has shown.
        Jobs.tap(star.findViewById(R.id.id_operate_item_img_3));
        Activity page = Jobs.start(Jobs.next(ActActivityResult.class));
        // Its title reads on the blue title bar: light.
        int title = ((android.widget.TextView) Jobs.find(page.getWindow().getDecorView(), page.getString(R.string.campus_activities_result))).getCurrentTextColor();
        // The sum of the channels must be above 600, an average over 200: white (765) passes, a
        // dark grey of 64 (192) fails.
        assertTrue(android.graphics.Color.red(title) + android.graphics.Color.green(title) + android.graphics.Color.blue(title) > 3 * 200);
        Jobs.tap(row(page, page.getString(R.string.campus_activities_select_create_new_result), R.id.id_activity_result_group_view));
        // The tap started the edit screen for a result; its intent is taken so that the result can
        // be paired with it.
        Intent create = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        Activity edit = Jobs.start(create);
        ((EditText) edit.findViewById(R.id.id_campus_edit_content)).setText("Top star");
        Jobs.tap(edit.findViewById(R.id.id_campus_confirm));
        // Returns the edit screen's own result code and data, since Robolectric does not deliver
        // them by itself.
        Shadows.shadowOf(page).receiveResult(create, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: Top star\n"));
        // Opens the new result so that its add-member row shows.
        Jobs.tap(row(page, "Top star", R.id.id_activity_result_group_view));
        name(page, "Cid");
        Jobs.runUntil(() -> Jobs.texts(page).contains(": Cid\n"));
        // Uses up the toasts so far, so the read below sees only the one that naming the same
        // entrant again gives.
        lastToast();
        name(page, "Cid"); // named already: the page says so
        String[] toast = {null};
        // Keeps the first toast text seen: once set, the slot is never overwritten by a later null
        // read.
        Jobs.runUntil(() -> (toast[0] = toast[0] == null ? lastToast() : toast[0]) != null);
        assertEquals(page.getString(R.string.campus_activities_add_had), toast[0]);
    }

    /** The result's add row, and the entrant picked in the member picker. */
    private static void name(Activity page, String entrant) throws Exception {
        // The add row is found by its plus text, and the page must have loaded it first.
        String plus = page.getString(R.string.campus_activities_select_create_member_plus);
        Jobs.runUntil(() -> Jobs.texts(page).contains(plus + "\n"));
        Jobs.tap(row(page, plus, R.id.id_loocha_friends_item_group));
        Intent pick = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        Activity select = Jobs.start(pick);
        Jobs.runUntil(() -> Jobs.texts(select).contains(": " + entrant + "\n"));
        // The picker must show its confirm button as a Button with the confirm label.
        assertTrue(Jobs.texts(select).contains("Button: " + select.getString(R.string.confirm) + "\n"));
        View row = Jobs.find(select.getWindow().getDecorView(), entrant);
        // Climbs from the entrant's name to the row that holds the check box.
        while (row.findViewById(R.id.id_loocha_friends_item_check) == null) {
            row = (View) row.getParent();
        }
        Jobs.tap(row.findViewById(R.id.id_loocha_friends_item_check));
        Jobs.tap(select.findViewById(R.id.id_confirm_button));
        // Hands the picker's code and data back to the page by hand, paired with the intent that
        // started it.
        Shadows.shadowOf(page).receiveResult(pick, Shadows.shadowOf(select).getResultCode(), Shadows.shadowOf(select).getResultIntent());
    }

    /** The text of the app's last toast since the previous call (its toasts go through its alert service). */
    static String lastToast() {
        String text = null;
        // Each started service intent is taken out once; the last one that carries a message wins,
        // and null comes back if none does: with services carrying "A" and then "B", the result is
        // "B".
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
            text = i.hasExtra("toast_param_message") ? i.getStringExtra("toast_param_message") : text;
        }
        return text;
    }

    /** The row (of the given id) that shows the text. */
    private static View row(Activity activity, String text, int id) {
        View row = Jobs.find(activity.getWindow().getDecorView(), text);
        // Climbs from the text view until its id matches.
        while (row.getId() != id) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View cell(Activity grid, String name) {
        View cell = Jobs.find(grid.getWindow().getDecorView(), name);
        // Climbs from the name to the grid cell, the first ancestor that holds a vote button.
        while (cell.findViewById(R.id.id_vote) == null) {
            cell = (View) cell.getParent();
        }
        return cell;
    }

    /** The mine tab's "All activities", and the contest opened by its template (0: the youth activity page). */
    private static Activity openContest(ActNewMain main) throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        Jobs.tap(main.findViewById(R.id.id_activitis));
        Activity activities = Jobs.start(Jobs.next(ActActivities.class));
        Jobs.tap(CampusActivitiesTest.row(activities, "Campus star"));
        Activity pre = Jobs.start(Jobs.next(ActCampusYoungPre.class));
        // The pre-screen forwards to the activity page and finishes; the test waits for that
        // before reading the next start.
        Jobs.runUntil(pre::isFinishing);
        return Jobs.start(Jobs.next(ActCampusYoung.class));
    }
}
