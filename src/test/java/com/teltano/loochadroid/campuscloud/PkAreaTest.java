/*
 * Exercises the campus tab's PK area against a CampusServer that openArea starts with either the
 * default data file or a changed copy. openArea registers Ann and Ben, lets Ben enter one
 * challenge straight through the server, then signs Ann in and opens the area. Tests read the list
 * through rows, which scrolls each row to the top and gathers its visible texts one per line, and
 * they open a row's challenge screen to check or cast votes. The class's own tap sends touch
 * events, which the menu button needs, while Jobs.tap handles the other views.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.ui.view.TextImageView;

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
 * The PK area of the campus tab's filter menu: the challenges of the stand-in's data file, one of
 * them entered by a user, and a vote on that challenge's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PkAreaTest {

    /**
     * Ann's mobile, which registers her, signs her in and goes with every server call made as her.
     */
    private static final String ANN = "13900000241";

    /**
     * Both fields are set by openArea: the server, which stop ends after each test, and Ann's id
     * for the paths of her server calls.
     */
    private CampusServer standIn;
    private String ann;

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void listsTheChallengesWithTheirChallengers() throws Exception {
        Activity area = openArea(null);
        ListView list = ((PullToRefreshListView) area.findViewById(R.id.id_water_fall_listview)).getRefreshableView();
        // Newest first: Eli's challenge waits for a challenger, Ben took Dora's; it ends three days
        // after the stand-in's start.
        Jobs.runUntil(() -> rows(list).matches("(?s).*Eli\n.*" + area.getString(R.string.pk_waiting) + ".*Dora\n.*Ben\n.*\n"
                + area.getString(R.string.str_pk_time_remain, "71 h5\\d min") + "\n.*"));
        // A row's stake and comment counts each show their mark (a coin, a bubble), not a bare number.
        View row = list.getChildAt(0);
        for (int count : new int[] {R.id.id_txt_credit, R.id.id_txt_comment_count}) {
            assertTrue(Jobs.seen(row.findViewById(count)) && ((TextView) row.findViewById(count)).getCompoundDrawables()[0] != null);
        }
    }

    @Test
    public void votesForTheChampionOnTheChallengeScreen() throws Exception {
        Activity area = openArea(null);
        ListView list = ((PullToRefreshListView) area.findViewById(R.id.id_water_fall_listview)).getRefreshableView();
        Jobs.runUntil(() -> rows(list).contains("Dora\n"));
        View row = Jobs.find(list, "Dora");
        // Climbs from the text holding the name to the list's direct child, which is the whole
        // row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        Jobs.tap(row.findViewById(R.id.id_container));
        Activity challenge = Jobs.start(Jobs.next(ActCampusSpaceChallenge.class));
        // Ben took Dora's challenge: the two compete, and a third user votes for one of them.
        View champion = challenge.findViewById(R.id.id_prefer_champion);
        // The champion's vote control appears only once the challenge has loaded.
        Jobs.runUntil(champion::isShown);
        // The title bar's menu button reads "Help" beside its expand mark, which leaves the word clear.
        View help = Jobs.find(challenge.findViewById(R.id.popup_menu), challenge.getString(R.string.help));
        while (!(help instanceof TextImageView)) {
            help = (View) help.getParent();
        }
        Bitmap mark = ((BitmapDrawable) ((TextImageView) help).indicatorView.getDrawable()).getBitmap();
        // The mark's leftmost pixel at mid height must be fully transparent (alpha 0), so the
        // mark's art leaves a gap beside the word, and the word itself must be visible.
        assertTrue(Jobs.seen(((TextImageView) help).titleView) && Color.alpha(mark.getPixel(0, mark.getHeight() / 2)) == 0);
        champion.performClick();
        // After the vote, the challenge's record holds key "3" with 9001, the same id that the
        // ended-challenge test posts its vote to.
        Jobs.runUntil(() -> Jobs.call("GET", "/" + ann + "/pk/8001", ANN, null).contains("\"3\":\"9001\""));
        // The screen must also show the favour text on a line of its own.
        assertTrue(Jobs.texts(challenge).contains(challenge.getString(R.string.young_has_favor) + "\n"));
    }

    /** Dora's challenge, which Ben entered, has ended with Ann's vote for Dora: its screen shows each player's votes whole. */
    @Test
    public void showsTheResultOfAnEndedChallenge() throws Exception {
        File ended = File.createTempFile("content", ".json");
        // Copies the default data file and adds endTime after the challenge's text and time. The
        // replace needs that exact text; without it the copy stays unchanged and the challenge
        // stays open.
        Files.writeString(ended.toPath(), Files.readString(Paths.get("stubs/server/content.json")).replace("\"text\": \"Who sings higher than me?\", \"time\": 1767225600000",
                "\"text\": \"Who sings higher than me?\", \"time\": 1767225600000, \"endTime\": 1767312000000"));
        Activity area = openArea(ended);
        // Ann's vote is posted through the server before the list is read, so the challenge screen
        // opens on the ended result.
        Jobs.call("POST", "/" + ann + "/pk/8001/9001/vote", ANN, null);
        ListView list = ((PullToRefreshListView) area.findViewById(R.id.id_water_fall_listview)).getRefreshableView();
        Jobs.runUntil(() -> rows(list).contains("Dora\n"));
        View row = Jobs.find(list, "Dora");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        Jobs.tap(row.findViewById(R.id.id_container));
        Activity challenge = Jobs.start(Jobs.next(ActCampusSpaceChallenge.class));
        TextView dora = (TextView) challenge.findViewById(R.id.id_champion_result);
        TextView ben = (TextView) challenge.findViewById(R.id.id_challenger_result);
        // Dora has one vote and Ben none, and both counts must be visible before their sizes are
        // checked.
        Jobs.runUntil(() -> Jobs.seen(dora) && Jobs.seen(ben) && dora.getText().toString().equals("1") && ben.getText().toString().equals("0"));
        for (TextView votes : new TextView[] {dora, ben}) {
            // Each count is at least one line tall and lies within its parent's height, so no
            // digits are cut off.
            assertTrue(votes.getHeight() >= votes.getLineHeight() && votes.getTop() >= 0 && votes.getBottom() <= ((View) votes.getParent()).getHeight());
        }
    }

    /** Ben has entered Dora's challenge; Ann opens the PK area from the campus tab's filter menu (with the given data file, null: the default one). */
    private Activity openArea(File content) throws Exception {
        standIn = Jobs.standIn(content);
        ann = Jobs.register("Ann", ANN);
        String ben = Jobs.register("Ben", "13900000242");
        // Ben enters challenge 8001 through the server before Ann signs in, so the area opens with
        // him already entered.
        Jobs.call("POST", "/" + ben + "/pk/8001/enter", "13900000242", null);
        ActNewMain main = Jobs.signIn(ANN);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_school));
        Jobs.idle(1000);
        // This is the class's own touch tap, not Jobs.tap, because the menu button takes touches
        // rather than clicks.
        tap(main.findViewById(R.id.menu_image));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_pk));
        return Jobs.start(Jobs.next(ActCampusHomePKAreaInfo.class));
    }

    /** The list's rows from top to bottom, scrolled to one by one: their texts, a line each. */
    private static String rows(ListView list) throws Exception {
        StringBuilder rows = new StringBuilder();
        // Header and footer views are skipped. setSelection brings row i to the top, so after a
        // short idle the list's first child is that row.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            list.setSelection(i);
            Jobs.idle(100);
            collect(list.getChildAt(0), rows);
        }
        return rows.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Only TextViews that Jobs.seen reports are taken, each followed by a newline, searched
        // depth first; the tests' regexes depend on this one-line-per-text format.
        if (view instanceof TextView && Jobs.seen(view)) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** A tap as the finger gives it: the campus tab's menu button takes touches, not clicks. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down at (0,0) and an up 50 ms later make one tap; the main looper then runs, so a
        // dialog the tap opens is ready to be looked up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
