/*
 * Checks the rankings screen reached from the main screen's Me tab. Each test registers three
 * users on a fresh CampusServer and makes praises, gifts, PK entries, votes and space messages
 * through Jobs.call. It then signs in as the first user and opens ActCampusUserRanks. The rows
 * helper scrolls the pull-to-refresh list one position at a time and joins the visible texts, so
 * one regular expression can check both order and counts. The tab helper waits for the list's
 * async control to finish its request before switching tabs.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusUserRanks;
import com.teltano.loochadroid.ui.controls.AbstractAsyncControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;

/** The mine tab's rankings: the users and messages ordered by what the stand-in stored. */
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
        // Ben praises Ann's space, and Ann and Cid both praise Ben's. That gives Ben 2, Ann 1 and
        // Cid 0, the order the list is checked for below.
        Jobs.call("POST", "/" + ben + "/campus/myspace/praise/space/" + ann, "13900000252", null);
        Jobs.call("POST", "/" + ann + "/campus/myspace/praise/space/" + ben, "13900000251", null);
        Jobs.call("POST", "/" + cid + "/campus/myspace/praise/space/" + ben, "13900000253", null);
        ActNewMain main = Jobs.signIn("13900000251");
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        // The idle time lets the tab's views load before their texts are read.
        Jobs.idle(1000);
        // The Me tab's title names the page that it lists.
        assertTrue(Jobs.texts(main).contains("TextView: Discover\n"));
        Jobs.tap(main.findViewById(R.id.id_rank_group));
        Activity ranks = Jobs.start(Jobs.next(ActCampusUserRanks.class));
        // The ListView inside the pull-to-refresh wrapper holds the header views and rows that
        // rows() walks.
        ListView list = ((PullToRefreshListView) ranks.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        // The (?s) flag lets .* span the newlines between rows. The pattern only requires each
        // name to be followed directly by its count, with the three names in this order.
        Jobs.runUntil(() -> rows(list).matches("(?s).*Ben\n2\n.*Ann\n1\n.*Cid\n0\n.*"));
        // Ann and Cid share the row under Ben's; the row that hands Ann's place to it shows nothing, and takes no room but its divider.
        list.setSelection(0);
        Jobs.idle(100);
        // Header count plus one is the adapter position of the second data row. Subtracting the
        // first visible position turns it into an index among the views on screen.
        View handedOn = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
        // The measured height is the assertion message, so a failure reports it.
        assertTrue(String.valueOf(handedOn.getHeight()), handedOn.getHeight() <= 1);
        // The five tabs show their words, and the filled list no "no data" under it.
        list.setSelection(0);
        Jobs.idle(100);
        String shown = Jobs.texts(ranks);
        for (int tab : new int[] {R.string.campus_praise_most, R.string.campus_hot_message, R.string.campus_gift_most,
                R.string.campus_credit_most, R.string.campus_pk_message}) {
            assertTrue(shown, shown.contains("TextView: " + ranks.getString(tab) + "\n"));
        }
        // The no-data text must be absent because the list has rows.
        assertFalse(shown, shown.contains(ranks.getString(R.string.str_loocha_load_no_data)));
    }

    /**
     * The other tabs rank by what the stand-in stored: gifts received, the credit balance (sign-up
     * credits less the gifts sent), the votes received in PK challenges, and the most praised
     * space messages.
     */
    @Test
    public void theOtherTabsRankByGiftsCreditsPkVotesAndPraisedMessages() throws Exception {
        standIn = Jobs.standIn(null);
        String ann = Jobs.register("Ann", "13900000251");
        String ben = Jobs.register("Ben", "13900000252");
        String cid = Jobs.register("Cid", "13900000253");
        String gift = "{\"space_type\":\"0\",\"message_type\":\"8\",\"enterprise_id\":\"1\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"For you\"}]}}";
        Jobs.call("POST", "/" + ann + "/commodity/gift/2101/to/" + ben, "13900000251", gift); // a rose: 30 credits
        Jobs.call("POST", "/" + cid + "/commodity/gift/2102/to/" + ben, "13900000253", gift); // a cake: 50 credits
        // Ben and Cid enter different PKs and only Ben gets a vote, so the PK tab expects Ben 1,
        // Cid 0 and no row for Ann, who entered none.
        Jobs.call("POST", "/" + ben + "/pk/8001/enter", "13900000252", null);
        Jobs.call("POST", "/" + cid + "/pk/8002/enter", "13900000253", null);
        Jobs.call("POST", "/" + ann + "/pk/8001/" + ben + "/vote", "13900000251", null);
        // Two users praise Cid's message and one praises Ann's, giving the hot-message order
        // checked later with each text and count.
        String sunny = message(ann, "13900000251", "Sunny day");
        String rainy = message(cid, "13900000253", "Rainy day");
        Jobs.call("POST", "/" + ben + "/campus/myspace/praise/space_message/" + rainy, "13900000252", null);
        Jobs.call("POST", "/" + ann + "/campus/myspace/praise/space_message/" + rainy, "13900000251", null);
        Jobs.call("POST", "/" + ben + "/campus/myspace/praise/space_message/" + sunny, "13900000252", null);
        ActNewMain main = Jobs.signIn("13900000251");
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        Jobs.tap(main.findViewById(R.id.id_rank_group));
        Activity ranks = Jobs.start(Jobs.next(ActCampusUserRanks.class));
        ListView list = ((PullToRefreshListView) ranks.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        tab(ranks, list, R.id.id_gift_image);
        // Ben received both gifts, so he shows 2 and the two senders show 0.
        Jobs.runUntil(() -> rows(list).matches("(?s).*Ben\n2\n.*Ann\n0\n.*Cid\n0\n.*"));
        // A row there opens the gifts that its user received.
        list.setSelection(0);
        Jobs.idle(100);
        // Climbs from Ben's name to the ancestor with id id_loocha_friends_item_group and taps
        // that. The loop needs such an ancestor to exist above the text.
        View row = Jobs.find(list, "Ben");
        while (row.getId() != R.id.id_loocha_friends_item_group) {
            row = (View) row.getParent();
        }
        Jobs.tap(row);
        Activity gifts = Jobs.start(Jobs.next(ActCampusGiftList.class));
        Jobs.runUntil(() -> Jobs.texts(gifts).contains(": Gift from Ann\n") && Jobs.texts(gifts).contains(": Gift from Cid\n"));
        // Finishing the gift list returns to the rankings screen, so the next tab tap reaches it.
        gifts.finish();
        tab(ranks, list, R.id.id_credit_image);
        // The credits are Ben 60, Ann 30 and Cid 10. This matches a shared sign-up balance of 60:
        // Ann pays 30 for the rose (60 − 30 = 30), Cid pays 50 for the cake (60 − 50 = 10), and
        // Ben only receives.
        Jobs.runUntil(() -> rows(list).matches("(?s).*Ben\n60\n.*Ann\n30\n.*Cid\n10\n.*"));
        tab(ranks, list, R.id.id_pk_image);
        Jobs.runUntil(() -> rows(list).matches("(?s).*Ben\n1\n.*Cid\n0\n.*") && !rows(list).contains("Ann\n"));
        tab(ranks, list, R.id.id_space_image);
        Jobs.runUntil(() -> rows(list).matches("(?s).*Cid\nRainy day\n2\n.*Ann\nSunny day\n1\n.*"));
        // The hot posts' Help, on the title bar, tells how they are ranked.
        Jobs.runUntil(() -> Jobs.find(ranks.getWindow().getDecorView(), ranks.getString(R.string.help)) != null);
        View help = Jobs.find(ranks.getWindow().getDecorView(), ranks.getString(R.string.help));
        // The found view holds the text, so the loop climbs to the first ancestor that takes
        // clicks.
        while (!help.isClickable()) {
            help = (View) help.getParent();
        }
        Jobs.tap(help);
        // The idle time lets the help dialog show before the latest dialog is read.
        Jobs.idle(500);
        assertTrue(Jobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Posts are ranked by the praises they have received,"
                + " the most praised first; the number under a post's words is its praises.") != null);
    }

    /**
     * Taps a tab, which heads the list: the list is scrolled back to its top first, as a user would,
     * and once the last tab's request has ended (rows show a moment before it does, and the control
     * drops a tab's first load while another runs).
     */
    private static void tab(Activity ranks, ListView list, int tab) throws Exception {
        // Walks up from the list to the enclosing AbstractAsyncControl, whose isRequesting flag
        // says whether a load is still running.
        View control = list;
        while (!(control instanceof AbstractAsyncControl)) {
            control = (View) control.getParent();
        }
        AbstractAsyncControl rankControl = (AbstractAsyncControl) control;
        Jobs.runUntil(() -> !rankControl.isRequesting());
        list.setSelection(0);
        Jobs.idle(100);
        Jobs.tap(ranks.findViewById(tab));
    }

    /** A space message that the user posts; its id. */
    private static String message(String userId, String mobile, String text) throws Exception {
        String posted = Jobs.call("POST", "/" + userId + "/myspace", mobile, "{\"space_type\":\"0\",\"message_type\":\"0\","
                + "\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"" + text + "\"}]}}");
        // The post's reply carries the new message id as a digit string under "message". If find
        // fails, the assertion reports the whole reply.
        Matcher id = Pattern.compile("\"message\":\"(\\d+)\"").matcher(posted);
        assertTrue(posted, id.find());
        return id.group(1);
    }

    /** The list's rows from top to bottom, scrolled to one by one: their texts, a line each. */
    private static String rows(ListView list) throws Exception {
        StringBuilder rows = new StringBuilder();
        // Visits adapter positions between the headers and the footers. setSelection brings each
        // one on screen because a ListView holds views only for visible rows.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            list.setSelection(i);
            Jobs.idle(100);
            // Subtracting the first visible position converts the adapter position into a child
            // index.
            collect(list.getChildAt(i - list.getFirstVisiblePosition()), rows);
        }
        return rows.toString();
    }

    /**
     * A depth-first walk that appends each visible TextView's text on its own line, in child
     * order. Views that Jobs.seen rejects are skipped, so the result holds only what is on screen.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && Jobs.seen(view)) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        // The loop condition tests for ViewGroup, so a leaf view runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
