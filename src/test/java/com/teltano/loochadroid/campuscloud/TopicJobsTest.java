package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liu.hz.view.HorizontalAdapterView;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActTagTopicList;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopicList;
import com.teltano.loochadroid.ui.controls.NewTopicControl;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import campusserver.CampusServer;

/**
 * The campus topics of the main screen's campus tab against the server stand-in: a topic's
 * comments and a reply to one, a tag's topics.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

    private static final String MOBILE = "13900000024";

    private CampusServer standIn;
    private String userId;

    @Before
    public void signUp() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test class may leave the app signed in
        standIn = standIn(null);
        userId = register("Mo", MOBILE);
    }

    @After
    public void stopStandIn() {
        stop(standIn);
    }

    @Test
    public void commentsATopic() throws Exception {
        String topic = call("POST", "/" + userId + "/myspace/page", MOBILE, "{\"space_type\":\"0\",\"message_type\":\"15\",\"owner\":\"" + userId
                + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"Best study spot?\"}]}}");
        ActNewMain main = signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_school));
        idle(1000);
        tap(clickable(find(main.getWindow().getDecorView(), "Meet classmates")));
        runUntil(() -> find(main.getWindow().getDecorView(), "Best study spot?") != null);
        tap(clickable(find(main.getWindow().getDecorView(), "Best study spot?")));
        Activity detail = start(next(ActTopicDetail.class));
        // The foot bar's items: praise, comment, share, each with its count.
        List<View> counts = new ArrayList<>();
        all(detail.getWindow().getDecorView(), "0", counts);
        TextView commentCount = (TextView) counts.get(1);
        tap(clickable(commentCount));
        idle(1000);
        ((EditText) detail.findViewById(com.teltano.loochadroid.R.id.comment_view_editor_text_field)).setText("The library roof");
        tap(detail.findViewById(com.teltano.loochadroid.R.id.comment_view_send));
        runUntil(() -> texts(detail).contains("TextView: Floor 1\n   TextView: The library roof\n"));
        // A reply to that comment: its row, then the editor.
        String comments = "/" + userId + "/campus/comment/" + topic.replaceAll(".*\"message\":\"(\\d+)\".*", "$1");
        tap(clickable(find(detail.getWindow().getDecorView(), "Floor 1")));
        idle(1000);
        ((EditText) detail.findViewById(com.teltano.loochadroid.R.id.comment_view_editor_text_field)).setText("Too windy");
        tap(detail.findViewById(com.teltano.loochadroid.R.id.comment_view_send));
        // The stand-in keeps the reply as quoting that comment, and its floor quotes floor 1. The
        // send scrolls the list to its first row, which the quote may be added above when the
        // reply's row comes in twice (first stored, then with its quote): the newest comment is
        // scrolled to as a user would.
        ExpandableListView list = ((PullToRefreshExpandableListView) detail.findViewById(R.id.id_list)).getRefreshableView();
        runUntil(() -> call("GET", comments, MOBILE, null).contains("\"ref_ids\":\""));
        // The reply's row shows its text after the quote, and the comment it answers shows under
        // it on the same screen (a reply without pictures takes no room for them).
        runUntil(() -> {
            list.setSelectedGroup(0);
            String shown = texts(detail);
            return shown.contains("TextView: 1\n   TextView: The library roof\n   TextView: Too windy\n")
                    && shown.contains("TextView: Floor 1\n   TextView: The library roof\n");
        });
        // The foot bar counts both, a comment and its reply.
        runUntil(() -> "2".contentEquals(commentCount.getText()));
        // Back on the campus tab, the topic previews a comment from its stored summary comments (the
        // reply's own summary may land after the list's last query, so either comment may show).
        detail.finish();
        runUntil(() -> texts(main).contains("Mo: The library roof") || texts(main).contains("Mo: Too windy"));
    }

    /** Her own comment's long click offers Delete, which deletes it on the stand-in. */
    @Test
    public void deletesItsOwnComment() throws Exception {
        String topic = call("POST", "/" + userId + "/myspace/page", MOBILE, "{\"space_type\":\"0\",\"message_type\":\"15\",\"owner\":\"" + userId
                + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"Best study spot?\"}]}}");
        ActNewMain main = signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_school));
        idle(1000);
        tap(clickable(find(main.getWindow().getDecorView(), "Meet classmates")));
        runUntil(() -> find(main.getWindow().getDecorView(), "Best study spot?") != null);
        tap(clickable(find(main.getWindow().getDecorView(), "Best study spot?")));
        Activity detail = start(next(ActTopicDetail.class));
        List<View> counts = new ArrayList<>();
        all(detail.getWindow().getDecorView(), "0", counts);
        tap(clickable(counts.get(1)));
        idle(1000);
        ((EditText) detail.findViewById(com.teltano.loochadroid.R.id.comment_view_editor_text_field)).setText("The library roof");
        tap(detail.findViewById(com.teltano.loochadroid.R.id.comment_view_send));
        String comments = "/" + userId + "/campus/comment/" + topic.replaceAll(".*\"message\":\"(\\d+)\".*", "$1");
        runUntil(() -> call("GET", comments, MOBILE, null).contains("The library roof"));
        // Her comment's row, once it has its time from the stand-in, takes a long click.
        runUntil(() -> {
            View row = commentRow(detail.getWindow().getDecorView());
            return row != null && row.performLongClick() && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        String delete = detail.getString(R.string.menu_delete_comment_post);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (delete.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
            }
        }
        runUntil(() -> !call("GET", comments, MOBILE, null).contains("The library roof"));
        // Her row then tells that it was deleted.
        runUntil(() -> texts(detail).contains("TextView: " + detail.getString(R.string.this_comment_is_deleted) + "\n"));
    }

    /** The shown row that holds a comment (the row a long click offers its menu on), or null. */
    private static View commentRow(View view) {
        if (!seen(view) || view.getTag(R.id.id_comment) != null) {
            return seen(view) ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = commentRow(((ViewGroup) view).getChildAt(i));
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** A topic opened twice reads two views on the campus tab's list; its page lists a related topic with its views, which opens. */
    @Test
    public void aTopicCountsItsViews() throws Exception {
        topic("Best study spot?", "Study");
        ActNewMain main = signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_school));
        idle(1000);
        tap(clickable(find(main.getWindow().getDecorView(), "Meet classmates")));
        runUntil(() -> texts(main).contains("TextView: Views 0\n"));
        for (int read = 1; read <= 2; read++) {
            tap(clickable(find(main.getWindow().getDecorView(), "Best study spot?")));
            Activity detail = start(next(ActTopicDetail.class));
            String views = "\"clickCount\":\"" + read + "\"";
            runUntil(() -> call("GET", "/" + userId + "/campus/myspace/15/home", MOBILE, null).contains(views));
            detail.finish();
            idle(500);
        }
        // Back on the list, she pulls it down.
        View list = main.findViewById(R.id.id_list_view);
        View control = list;
        while (!(control instanceof NewTopicControl)) {
            control = (View) control.getParent();
        }
        ((NewTopicControl) control).onPullDownToRefresh((PullToRefreshBase) list);
        runUntil(() -> texts(main).contains("TextView: Views 2\n"));
        // Another topic with its tag, under a title (type 12, as the topic editor sends it): the
        // first one's page lists it after the comments with its title and views, and it opens.
        call("POST", "/" + userId + "/myspace/page", MOBILE, "{\"space_type\":\"0\",\"message_type\":\"15\",\"tag\":\"Study\",\"owner\":\"" + userId
                + "\",\"content\":{\"content\":[{\"type\":\"12\",\"message\":\"Quiet rooms\"},{\"type\":\"0\",\"message\":\"At night?\"}]}}");
        tap(clickable(find(main.getWindow().getDecorView(), "Best study spot?")));
        Activity detail = start(next(ActTopicDetail.class));
        runUntil(() -> find(detail.getWindow().getDecorView(), "Quiet rooms") != null);
        scrollTo(clickable(find(detail.getWindow().getDecorView(), "Quiet rooms"))); // down to the row's foot
        runUntil(() -> texts(detail).matches("(?s).*TextView: Quiet rooms\n.*TextView: Views 0\n.*"));
        tap(clickable(find(detail.getWindow().getDecorView(), "Quiet rooms")));
        Activity related = start(next(ActTopicDetail.class));
        runUntil(() -> texts(related).contains("TextView: Quiet rooms\n   TextView: Study\n"));
        // Its page names its poster, as the first one's does.
        assertTrue(texts(related), texts(related).contains("TextView: Mo\n"));
    }

    @Test
    public void aTopicsTagListsTheOtherTopicsWithIt() throws Exception {
        topic("Quiet rooms at night?", "Study");
        topic("Best canteen?", "Food");
        topic("Best study spot?", "Study");
        ActNewMain main = signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_school));
        idle(1000);
        tap(clickable(find(main.getWindow().getDecorView(), "Meet classmates")));
        // The newest topic heads the list, which may keep its place as the older ones come in
        // above it: she scrolls up to it.
        ListView topics = ((PullToRefreshListView) main.findViewById(R.id.id_list_view)).getRefreshableView();
        runUntil(() -> {
            topics.setSelection(0);
            return find(main.getWindow().getDecorView(), "Best study spot?") != null;
        });
        tap(clickable(find(main.getWindow().getDecorView(), "Best study spot?")));
        Activity detail = start(next(ActTopicDetail.class));
        // The topic shows with its tags, and its related topics, which open from their head with
        // their pages' controls.
        runUntil(() -> find(detail.getWindow().getDecorView(), "Study") != null);
        runUntil(() -> find(detail.getWindow().getDecorView(), "Related topics") != null);
        tap(find(detail.getWindow().getDecorView(), "Related topics"));
        idle(500);
        assertTrue(find(detail.getWindow().getDecorView(), "Next") != null);
        View tag = find(detail.getWindow().getDecorView(), "Study");
        // The tag is an item of the tags' list, which passes the tap to its item listener.
        assertTrue(seen(tag));
        HorizontalAdapterView<?> tags = (HorizontalAdapterView<?>) tag.getParent();
        tags.performItemClick(tag, 0, 0);
        Activity tagged = start(next(ActTagTopicList.class));
        runUntil(() -> texts(tagged).contains("Quiet rooms at night?"));
        assertFalse(texts(tagged).contains("Best canteen?"));
    }

    @Test
    public void theSortRadiosShowTheTopicsInTheNewOrder() throws Exception {
        String older = topic("Best study spot?", "Study").replaceAll(".*\"message\":\"(\\d+)\".*", "$1");
        String newer = topic("Best canteen?", "Food").replaceAll(".*\"message\":\"(\\d+)\".*", "$1");
        // The newer topic has one reply, the older one two, the newest reply of all.
        for (String id : new String[] {newer, older, older}) {
            call("POST", "/" + userId + "/myspace/" + userId + "/" + id + "/comment", MOBILE, "{\"comments\":[{\"comment\":[{\"message\":\"The roof\"}]}]}");
        }
        ActNewMain main = signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_school));
        idle(1000);
        tap(clickable(find(main.getWindow().getDecorView(), "Meet classmates")));
        // Newest first, then most commented ("Most replies"), then newest first again, then the
        // latest replied first ("Latest reply").
        runUntil(() -> rows(main).matches("(?s).*Best canteen\\?.*Best study spot\\?.*"));
        tap(main.findViewById(R.id.id_tab_radio3));
        runUntil(() -> rows(main).matches("(?s).*Best study spot\\?.*Best canteen\\?.*"));
        tap(main.findViewById(R.id.id_tab_radio2));
        runUntil(() -> rows(main).matches("(?s).*Best canteen\\?.*Best study spot\\?.*"));
        tap(main.findViewById(R.id.id_tab_radio1));
        runUntil(() -> rows(main).matches("(?s).*Best study spot\\?.*Best canteen\\?.*"));
        // The title's other tab takes her back to What's new.
        tap(clickable(find(main.getWindow().getDecorView(), "What's new")));
        runUntil(() -> seen(main.findViewById(R.id.id_ad_view)) && !seen(main.findViewById(R.id.id_list_view)));
    }

    /** The ad strip's topics advert opens the topic list: its topics show under the title bar's Topic tab, and its Rants tab lists the rants (no sort row), and back. */
    @Test
    public void theTopicsAdvertListsTopicsAndRants() throws Exception {
        topic("Quiet rooms at night?", null);
        topic("Open labs on Sunday?", null);
        topic("Best study spot?", "Study");
        topic("Best canteen?", "Food");
        ActNewMain main = signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_school));
        // She swipes the ad strip back to its last advert, the data file's topics (pager position 3).
        ViewPager strip = (ViewPager) main.findViewById(R.id.id_ad_view).findViewById(R.id.ad_pager);
        runUntil(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 5);
        strip.setCurrentItem(3, false);
        runUntil(() -> strip.findViewWithTag("adView3") != null && seen(strip.findViewWithTag("adView3").findViewById(R.id.id_ad_image_bg)));
        tap(strip.findViewWithTag("adView3").findViewById(R.id.id_ad_image_bg));
        Activity list = start(next(ActCampusTopicList.class));
        // One row fills the list here, and it may keep its place as the other comes in above it.
        String aTopic = "(?s).*TextView: Best (canteen|study spot)\\?\n.*";
        runUntil(() -> texts(list).matches(aTopic) && seen(list.findViewById(R.id.id_tab_area)));
        tap(list.findViewById(R.id.id_right));
        runUntil(() -> !seen(list.findViewById(R.id.id_tab_area)) && texts(list).matches(aTopic));
        tap(list.findViewById(R.id.id_left));
        runUntil(() -> seen(list.findViewById(R.id.id_tab_area)) && texts(list).matches(aTopic));
        // The two oldest topics have no tags: scrolled down to, the last one takes a row that showed
        // a tagged topic, and shows no tags.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.id_list_view)).getRefreshableView();
        runUntil(() -> {
            rows.scrollListBy(50);
            return find(list.getWindow().getDecorView(), "Quiet rooms at night?") != null;
        });
        View row = find(list.getWindow().getDecorView(), "Quiet rooms at night?");
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        List<View> tags = new ArrayList<>();
        all(row, "Study", tags);
        all(row, "Food", tags);
        assertTrue(tags.isEmpty());
    }

    /** The texts of the topic list's rows in their order, each row as the list's adapter makes it (one row fills the list here). */
    private static String rows(ActNewMain main) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.id_list_view)).getRefreshableView();
        List<View> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all(list.getAdapter().getView(i, null, list), null, texts);
        }
        StringBuilder rows = new StringBuilder();
        for (View text : texts) {
            rows.append(((TextView) text).getText()).append('\n');
        }
        return rows.toString();
    }

    /** A campus topic of the user with the given tag (null: none). */
    private String topic(String text, String tag) throws Exception {
        return call("POST", "/" + userId + "/myspace/page", MOBILE, "{\"space_type\":\"0\",\"message_type\":\"15\","
                + (tag == null ? "" : "\"tag\":\"" + tag + "\",") + "\"owner\":\""
                + userId + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"" + text + "\"}]}}");
    }

    /** The view, or the nearest of its parents, that takes clicks. */
    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown views whose text is the given one (null: every text view, shown or not). */
    private static void all(View view, String text, List<View> found) {
        if (view instanceof TextView && (text == null || text.contentEquals(((TextView) view).getText()) && seen(view))) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), text, found);
        }
    }
}
