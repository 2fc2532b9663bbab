package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusDoubleRank;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoveArea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import campusserver.CampusServer;

/**
 * The pair area of the campus tab's filter menu: a ball caught makes a pair, which the best-pairs
 * rank and the pair list show, and leaves the balls to pick.
 */
@RunWith(RobolectricTestRunner.class)
public class PairAreaTest {

    private static final String ANN = "13900000261";

    private CampusServer standIn;

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void listsTheOpenBallsThePairsAndTheirRank() throws Exception {
        standIn = standIn(null);
        String ann = register("Ann", ANN);
        ball("Ben", "13900000262", "Who hums the campus song with me");
        String dora = ball("Dora", "13900000263", "Looking for a tennis partner");
        String cara = register("Cara", "13900000264");
        call("POST", "/" + cara + "/myspace/" + dora + "/break", "13900000264",
                "{\"space_type\":\"0\",\"message_type\":\"13\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"I play on Sundays\"}]}}");
        ActNewMain main = signIn(ANN);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        main.findViewById(R.id.id_tab_school).performClick();
        idle(1000);
        long now = SystemClock.uptimeMillis(); // the menu button takes touches, not clicks
        View menu = main.findViewById(R.id.menu_image);
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_pair).performClick();
        Activity love = start(next(ActCampusLoveArea.class));
        love.findViewById(R.id.id_campus_love_area_rank_jump).performClick();
        Activity rank = start(next(ActCampusDoubleRank.class));
        runUntil(() -> texts(rank).contains("Cara"));
        love.findViewById(R.id.id_campus_love_area_double_jump).performClick();
        Activity pairs = start(next(ActCampusHomePKAreaInfo.class));
        runUntil(() -> texts(pairs).contains("Cara"));
        // Dora's ball was caught: only Ben's is left to pick.
        assertTrue(call("GET", "/" + ann + "/myspace/14/area", ANN, null).contains("Who hums"));
        assertFalse(call("GET", "/" + ann + "/myspace/14/area", ANN, null).contains("tennis"));
    }

    /** A user who posts a ball; returns the ball's id. */
    private static String ball(String name, String mobile, String words) throws Exception {
        String id = register(name, mobile);
        String posted = call("POST", "/" + id + "/myspace/personal", mobile, "{\"space_type\":\"0\",\"message_type\":\"14\",\"owner\":\"" + id
                + "\",\"enterprise_id\":\"1\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"" + words + "\"}]}}");
        return posted.replaceAll("(?s).*?\"message\":\"(\\d+)\".*", "$1");
    }
}
