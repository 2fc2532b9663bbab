package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActActivitiesContentCluster;
import com.teltano.loochadroid.campuscloud.appui.ActActivitiesHistory;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.view.SearchActivitiesListView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoung;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungParticipants;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import campusserver.CampusServer;

/**
 * The campus activities of the stand-in's data file, from the mine tab: the current ones by
 * level, one opened by its template and praised, and the past ones in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusActivitiesTest {

    private static final String MOBILE = "13900000231";

    private CampusServer standIn;
    private ActNewMain main;
    private String userId;

    @Before
    public void signIn() throws Exception {
        // A new device: no pictures in memory from the tests before (the banner draws the ones on its disk).
        DownloadManager4.getInstance().clearMemoryCache();
        standIn = Jobs.standIn(null);
        userId = Jobs.register("Ann", MOBILE);
        main = Jobs.signIn(MOBILE);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void listsActivitiesByLevelOpensOneAndShowsThePastOnes() throws Exception {
        Activity activities = openActivities();
        String shown = Jobs.texts(activities);
        assertTrue(shown.contains(activities.getString(R.string.country_activities) + "\n   TextView: ( 1 )"));
        assertTrue(shown.contains(activities.getString(R.string.province_activities) + "\n   TextView: ( 2 )"));
        assertFalse(shown.contains("Winter run"));

        // The adverts' banner heads the list, and a tap on it (a touch: it takes no clicks) opens its activity.
        View banner = ((ViewGroup) activities.findViewById(R.id.id_line)).getChildAt(0);
        assertTrue(Jobs.seen(banner));
        // It shows the advert's picture: the activity's logo, which the stand-in serves.
        Jobs.runUntil(() -> {
            Bitmap drawn = Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888);
            banner.draw(new Canvas(drawn));
            return Shadows.shadowOf(drawn).getDescription().contains("Bitmap for file:");
        });
        Jobs.runUntil(() -> {
            long now = SystemClock.uptimeMillis();
            banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
            return Shadows.shadowOf(BaseApplication.getInstance()).peekNextStartedActivity() != null;
        });
        Jobs.next(ActCampusYoungPre.class);

        // Photo walk, not a players' activity, shows its address and details.
        Activity walk = openYouthActivity(activities, "Photo walk");
        Jobs.runUntil(() -> Jobs.texts(walk).contains(": Address: North gate\n") && Jobs.texts(walk).contains(": Details: Photos of the old campus\n"));

        // The bar's search: a word and Search list the activities whose names hold it.
        Jobs.tap(Jobs.find(activities.getWindow().getDecorView(), activities.getString(com.teltano.loochadroid.R.string.str_search)));
        Jobs.idle(500);
        ((EditText) activities.findViewById(R.id.search_box_name)).setText("singer");
        Jobs.tap(activities.findViewById(R.id.search_box_button));
        View found = activities.findViewById(R.id.search_box_name);
        while (!(found instanceof SearchActivitiesListView)) {
            found = (View) found.getParent();
        }
        View results = found;
        Jobs.runUntil(() -> Jobs.find(results, "Campus top ten singers") != null);
        assertTrue(Jobs.find(results, "Campus singer") != null && Jobs.find(results, "Photo walk") == null);
        // A scroll of the results, the box already where it puts it, leaves the list the listener that moves the box on later scrolls.
        ListView list = ((PullToRefreshListView) results.findViewById(R.id.id_list)).getRefreshableView();
        list.scrollListBy(1);
        Jobs.idle(500);
        assertSame(results, ReflectionHelpers.getField(list, "mOnScrollListener"));
        // Cancel, with the box emptied, closes the search.
        ((EditText) activities.findViewById(R.id.search_box_name)).setText("");
        Jobs.tap(activities.findViewById(R.id.search_box_button));
        assertFalse(results.isShown());

        Jobs.tap(activities.findViewById(R.id.id_history));
        Activity history = Jobs.start(Jobs.next(ActActivitiesHistory.class));
        Jobs.runUntil(() -> Jobs.texts(history).contains("TextView: Winter run\n"));
        assertFalse(Jobs.texts(history).contains("Campus singer"));
    }

    @Test
    public void praisesEnrollsVotesAndQuitsAYouthActivity() throws Exception {
        Activity young = openYouthActivity(openActivities(), "Campus singer");
        // Its operations by its attribute: comment, support (praise), enroll.
        Jobs.runUntil(() -> Jobs.texts(young).contains(young.getString(R.string.str_campus_young_enroll) + "\n"));
        Jobs.tap(young.findViewById(R.id.id_operate_item_img_2));
        Jobs.runUntil(() -> Jobs.call("GET", "/" + userId + "/campus/activity/6001/5001/realtime_info", MOBILE, null)
                .contains("\"praise_count\":\"1\""));
        // The activity's rows in the stored lists take its new praise count, and no row without an activity comes in.
        Jobs.runUntil(() -> storedPraiseCounts("5001").matches("1(,1)*") && storedPraiseCounts("0").isEmpty());
        // A player's activity (type 6): the enrolled user may quit again.
        Jobs.tap(young.findViewById(R.id.id_operate_item_img_3));
        Jobs.runUntil(() -> Jobs.texts(young).contains(young.getString(R.string.str_campus_activities_proposer_delete) + "\n"));
        assertTrue(Jobs.call("GET", "/" + userId + "/campus/activity/6001/5001/realtime_info", MOBILE, null)
                .contains("\"user_sum\":\"1\",\"enter_flag\":\"true\""));
        // Its players list shows her.
        Jobs.tap(young.findViewById(R.id.id_operate_item_img_4));
        Activity players = Jobs.start(Jobs.next(ActCampusYoungParticipants.class));
        Jobs.runUntil(() -> Jobs.texts(players).contains("TextView: Ann\n"));
        // Her row's day header tells the day she signed up, today, as month/day.
        java.util.Calendar today = java.util.Calendar.getInstance();
        assertTrue(Jobs.texts(players).contains("TextView: " + (today.get(java.util.Calendar.MONTH) + 1) + "/\n   TextView: " + today.get(java.util.Calendar.DAY_OF_MONTH) + "\n"));
        // This list wires no Gift button (only the gift mode of the special contests' list does): none shows.
        assertFalse(Jobs.seen(players.findViewById(R.id.id_button_vote_gift)));
        // She votes for herself, confirmed in the vote dialog.
        Jobs.tap(players.findViewById(R.id.id_button_vote));
        Jobs.idle(500);
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_vote));
        Jobs.runUntil(() -> Jobs.call("GET", "/" + userId + "/campus/activity/0/5001/compete/users", MOBILE, null)
                .contains("\"vote_count\":\"1\""));
        // The screen then tells her the votes she has left: 2 of the activity's 3.
        String left = players.getString(R.string.rest_ticket_count, "2");
        boolean[] told = {false};
        Jobs.runUntil(() -> told[0] |= left.equals(CampusBeautyTest.lastToast()));
        Jobs.tap(young.findViewById(R.id.id_operate_item_img_3));
        Jobs.runUntil(() -> Jobs.call("GET", "/" + userId + "/campus/activity/6001/5001/realtime_info", MOBILE, null)
                .contains("\"user_sum\":\"0\",\"enter_flag\":\"false\""));
        Jobs.runUntil(() -> Jobs.texts(young).contains(young.getString(R.string.str_campus_activities_proposer_add) + "\n"));
    }

    /** The praise counts of an activity's rows in the stored activity lists, one per list, joined by ",". */
    private static String storedPraiseCounts(String activityId) {
        StringBuilder counts = new StringBuilder();
        try (Cursor rows = DatabaseHelper2.getInstance().getReadableDatabase().rawQuery(
                "SELECT _praise_count FROM _activity_info WHERE _id=?", new String[]{activityId})) {
            while (rows.moveToNext()) {
                counts.append(counts.length() > 0 ? "," : "").append(rows.getString(0));
            }
        }
        return counts.toString();
    }

    /** "Change province" over the province's activities: the picked province's own show, and another's none. */
    @Test
    public void changesTheProvinceOfTheActivitiesListed() throws Exception {
        Activity activities = openActivities();
        Jobs.tap(Jobs.find(activities.getWindow().getDecorView(), activities.getString(R.string.activities_switch_province)));
        Activity cluster = Jobs.start(Jobs.next(ActActivitiesContentCluster.class));
        pickProvince(cluster, "North Province");
        Jobs.runUntil(() -> Jobs.texts(cluster).contains("TextView: Photo walk\n"));
        // The head's "Activities in your province" picks again.
        View again = Jobs.find(cluster.getWindow().getDecorView(), cluster.getString(R.string.activities_field_swith_province));
        while (!again.hasOnClickListeners()) {
            again = (View) again.getParent();
        }
        Jobs.tap(again);
        pickProvince(cluster, "Harbour City");
        Jobs.runUntil(() -> !Jobs.texts(cluster).contains("Photo walk") && !Jobs.texts(cluster).contains("Campus top ten singers"));
        // The picker then offers one's own province again.
        Jobs.tap(again);
        pickProvince(cluster, cluster.getString(R.string.return_own_province));
        Jobs.runUntil(() -> Jobs.texts(cluster).contains("TextView: Photo walk\n"));
    }

    /** Picks the province in the picker that the screen opened, and hands it back. */
    private static void pickProvince(Activity screen, String name) throws Exception {
        Intent asked = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Jobs.startShown(asked);
        AccountJobsTest.pick(picker, name);
        Shadows.shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        Jobs.idle(500);
    }

    /** The mine tab's "All activities", once its current activities show. */
    private Activity openActivities() throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        Jobs.tap(main.findViewById(R.id.id_activitis));
        Activity activities = Jobs.start(Jobs.next(ActActivities.class));
        Jobs.runUntil(() -> Jobs.texts(activities).contains("TextView: Campus singer\n"));
        return activities;
    }

    /** The activity's row (its id_list_item), the list scrolled down to it as a user's swipes do: the banner heads it. */
    static View row(Activity activities, String name) throws Exception {
        ExpandableListView list = ((PullToRefreshExpandableListView) activities.findViewById(R.id.id_list)).getRefreshableView();
        Jobs.runUntil(() -> {
            if (Jobs.find(list, name) != null) {
                return true;
            }
            list.scrollListBy(list.getHeight() / 2);
            return false;
        });
        View row = Jobs.find(list, name);
        while (row.getId() != R.id.id_list_item) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The activity's row opens it by its template (0: the youth activity page). */
    private static Activity openYouthActivity(Activity activities, String name) throws Exception {
        Jobs.tap(row(activities, name));
        Activity pre = Jobs.start(Jobs.next(ActCampusYoungPre.class));
        Jobs.runUntil(() -> pre.isFinishing());
        return Jobs.start(Jobs.next(ActCampusYoung.class));
    }
}
