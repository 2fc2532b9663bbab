package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.call;
import static com.teltano.loochadroid.campuscloud.Jobs.next;
import static com.teltano.loochadroid.campuscloud.Jobs.runUntil;
import static com.teltano.loochadroid.campuscloud.Jobs.start;
import static com.teltano.loochadroid.campuscloud.Jobs.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.teltano.loochadroid.campuscloud.appui.ActGroupList;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupGroupDetail;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import campusserver.CampusServer;

/**
 * The group jobs of two signed-in users, from the main screen (hi classmate tab, Groups), against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    private static final String ANN = "13900000221";
    private static final String BOB = "13900000222";

    private CampusServer standIn;
    private String annId;
    private String bobId;

    @Before
    public void registerUsers() throws Exception {
        standIn = Jobs.standIn(null);
        annId = Jobs.register("Ann", ANN);
        bobId = Jobs.register("Bob", BOB);
    }

    @After
    public void stopStandIn() {
        Jobs.stop(standIn);
    }

    @Test
    public void opensTheDetailOfAGroupFoundBySearch() throws Exception {
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        Activity search = openSearch(Jobs.signIn(BOB));
        ((EditText) search.findViewById(R.id.search_box_name)).setText("Chess");
        search.findViewById(R.id.search_box_button).performClick();
        runUntil(() -> texts(search).contains(": Chess club\n"));
        ((View) Jobs.find(search.getWindow().getDecorView(), "Chess club").getParent()).performClick();
        Activity detail = start(next(ActNewGroupGroupDetail.class));
        runUntil(() -> texts(detail).contains(": Weekly games\n"));
        String shown = texts(detail);
        assertTrue(shown, shown.contains(": Chess club\n") && shown.contains(": Ann\n")
                && shown.contains(": " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\n"));
    }

    @Test
    public void listsTheGroupsOfAMember() throws Exception {
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.sync();
        Activity groups = openGroups(main);
        runUntil(() -> texts(groups).contains(": Chess club\n"));
    }

    /** Main screen, hi classmate tab, Groups: the groups list. */
    private static Activity openGroups(ActNewMain main) throws Exception {
        main.findViewById(R.id.id_tab_hi_classmates).performClick();
        Jobs.idle(1000);
        main.findViewById(R.id.id_group).performClick();
        return start(next(ActGroupList.class));
    }

    /** The groups list's header: the group search. */
    private static Activity openSearch(ActNewMain main) throws Exception {
        openGroups(main).findViewById(R.id.id_header).performClick();
        return start(next(ActNewGroupSearch.class));
    }
}
