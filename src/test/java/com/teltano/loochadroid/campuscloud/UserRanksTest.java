package com.teltano.loochadroid.campuscloud;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusUserRanks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campusserver.CampusServer;

/** The mine tab's rankings: the users ordered by the praises that their spaces received on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserRanksTest {

    private CampusServer standIn;

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void ranksUsersByThePraisesTheirSpacesReceived() throws Exception {
        standIn = Jobs.standIn(null);
        String ann = Jobs.register("Ann", "13900000251");
        String ben = Jobs.register("Ben", "13900000252");
        String cid = Jobs.register("Cid", "13900000253");
        Jobs.call("POST", "/" + ben + "/campus/myspace/praise/space/" + ann, "13900000252", null);
        Jobs.call("POST", "/" + ann + "/campus/myspace/praise/space/" + ben, "13900000251", null);
        Jobs.call("POST", "/" + cid + "/campus/myspace/praise/space/" + ben, "13900000253", null);
        ActNewMain main = Jobs.signIn("13900000251");
        Thread.sleep(600); // the main screen takes one tab switch per half second
        main.findViewById(R.id.id_tab_my).performClick();
        Jobs.idle(1000);
        main.findViewById(R.id.id_rank_group).performClick();
        Activity ranks = Jobs.start(Jobs.next(ActCampusUserRanks.class));
        ListView list = ((PullToRefreshListView) ranks.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        Jobs.runUntil(() -> rows(list).matches("(?s).*Ben\n2\n.*Ann\n1\n.*Cid\n0\n.*"));
    }

    /** The list's rows from top to bottom, scrolled to one by one: their texts, a line each. */
    private static String rows(ListView list) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            list.setSelection(i);
            Jobs.idle(100);
            collect(list.getChildAt(0), rows);
        }
        return rows.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
