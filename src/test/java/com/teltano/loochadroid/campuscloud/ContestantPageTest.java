package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateParticipant;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import campusserver.CampusServer;

/**
 * A template contest's contestant page, opened from the contest's row of a contestant: the
 * contestant's name and declaration as signed up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to show the contest page's rows under its header
public class ContestantPageTest {

    private static final String MOBILE = "13900000239";

    private CampusServer standIn;

    @Before
    public void start() throws Exception {
        standIn = Jobs.standIn(null);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void opensAContestantsPage() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        assertTrue(Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}").contains("\"status\":\"0\""));
        Jobs.register("Ann", MOBILE);
        Activity home = openContest(Jobs.signIn(MOBILE));
        Jobs.runUntil(() -> Jobs.texts(home).contains("TextView: Bob\n"));
        View row = Jobs.find(home.getWindow().getDecorView(), "Bob");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity page = Jobs.start(Jobs.next(ActCampusTemplateParticipant.class));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: Bob\n") && Jobs.texts(page).contains("TextView: I sing\n"));
    }

    private static Activity openContest(ActNewMain main) throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        main.findViewById(R.id.id_tab_my).performClick();
        Jobs.idle(1000);
        main.findViewById(R.id.id_activitis).performClick();
        Activity activities = Jobs.start(Jobs.next(ActActivities.class));
        Jobs.runUntil(() -> Jobs.texts(activities).contains("TextView: Campus top ten singers\n"));
        View row = Jobs.find(activities.getWindow().getDecorView(), "Campus top ten singers");
        while (row.getId() != R.id.id_list_item) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity pre = Jobs.start(Jobs.next(ActCampusYoungPre.class)); // opens it by its template
        Jobs.runUntil(pre::isFinishing);
        return Jobs.start(Jobs.next(ActCampusTemplateHome.class));
    }
}
