package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallBase;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBallArea;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusDoubleRank;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGetPairBoll;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoveArea;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewsSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;

import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import campusserver.CampusServer;

/**
 * The pair area of the campus tab's filter menu: a ball posted with a photo, words and a rolled
 * number, which the balls to pick then show; a ball caught makes a pair, which the best-pairs rank
 * and the pair list show, and leaves the balls to pick.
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
        String eve = ball("Eve", "13900000265", "Who draws the lake with me");
        for (String caught : new String[] {dora, eve}) {
            call("POST", "/" + cara + "/myspace/" + caught + "/break", "13900000264",
                    "{\"space_type\":\"0\",\"message_type\":\"13\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"I play on Sundays\"}]}}");
        }
        Activity love = openLoveArea(signIn(ANN));
        Jobs.tap(love.findViewById(R.id.id_campus_love_area_rank_jump));
        Activity rank = start(next(ActCampusDoubleRank.class));
        runUntil(() -> texts(rank).contains("Cara"));
        // Most pairs: Cara with her two pairs first.
        Jobs.tap(rank.findViewById(R.id.id_most_double));
        runUntil(() -> texts(rank).contains("Cara\n   TextView: " + rank.getString(R.string.have_post_number_of_double, "2")));
        // The checked tab's word reads on its dark selected art: light.
        int word = ((TextView) rank.findViewById(R.id.id_most_double)).getCurrentTextColor();
        assertTrue(android.graphics.Color.red(word) + android.graphics.Color.green(word) + android.graphics.Color.blue(word) > 3 * 200);
        Jobs.tap(love.findViewById(R.id.id_campus_love_area_double_jump));
        Activity pairs = start(next(ActCampusHomePKAreaInfo.class));
        runUntil(() -> texts(pairs).contains("Cara"));
        // A pair's praise, comment and share counts each show their mark (heart, bubble, arrow).
        for (int count : new int[] {R.id.id_space_message_item_prefer, R.id.id_txt_comment_count, R.id.id_space_message_item_forward}) {
            assertTrue(seen(pairs.findViewById(count)) && ((TextView) pairs.findViewById(count)).getCompoundDrawables()[0] != null);
        }
        assertNotNull(((ImageView) pairs.findViewById(R.id.id_campus_user_rank_logo)).getDrawable()); // the header art
        // Dora's ball was caught: only Ben's is left to pick.
        assertTrue(call("GET", "/" + ann + "/myspace/14/area", ANN, null).contains("Who hums"));
        assertFalse(call("GET", "/" + ann + "/myspace/14/area", ANN, null).contains("tennis"));
        // The title's "How it works" opens the area's rules page, which the file server serves.
        View how = Jobs.find(love.getWindow().getDecorView(), love.getString(R.string.message_love_area_guide));
        while (!how.hasOnClickListeners()) {
            how = (View) how.getParent();
        }
        Jobs.tap(how);
        Activity rules = start(next(ActCampusPkRuleLink.class));
        String url = Shadows.shadowOf((WebView) rules.findViewById(R.id.id_ranking_web_linked)).getLastLoadedUrl();
        assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("Rush a ball in the ball area"));
    }

    @Test
    public void postsABallWithAPhotoAndARolledNumber() throws Exception {
        standIn = standIn(null);
        String ann = register("Ann", ANN);
        MediaPostJobsTest.mediaStore("me.png");
        Activity love = openLoveArea(signIn(ANN));
        Jobs.tap(love.findViewById(R.id.id_campus_love_area_send_jump));
        Activity send = start(next(ActCampusNewsSend.class));
        forgetStartedScreens();
        attachPhoto(send);
        assertTrue(seen(send.findViewById(R.id.id_image_show))); // the picked photo, in the add cell's place
        ((EditText) send.findViewById(R.id.id_campus_edit_content)).setText("Who runs the lake path at six");
        Jobs.tap(send.findViewById(R.id.id_campus_publish));
        // The number rolls until it is tapped; the confirm then sends the ball with it.
        Dialog roll = ShadowDialog.getLatestDialog();
        runUntil(() -> numberIn(roll.getWindow().getDecorView()) != null);
        // The number sits on its strip above the reminder, not over the reminder.
        android.graphics.Rect number = new android.graphics.Rect();
        android.graphics.Rect strip = new android.graphics.Rect();
        android.graphics.Rect remind = new android.graphics.Rect();
        assertTrue(numberIn(roll.getWindow().getDecorView()).getGlobalVisibleRect(number) && roll.findViewById(R.id.id_activity_dialog_background).getGlobalVisibleRect(strip)
                && roll.findViewById(R.id.id_activity_dialog_message).getGlobalVisibleRect(remind));
        assertTrue(number.bottom <= strip.bottom && strip.bottom <= remind.top);
        Jobs.tap(numberIn(roll.getWindow().getDecorView()));
        Jobs.tap(roll.findViewById(com.teltano.loochashareutil.R.id.id_dialog_custom_positive_btn));
        runUntil(() -> call("GET", "/" + ann + "/myspace/14/area", ANN, null).contains("Who runs the lake path at six"));
        forgetStartedScreens();
        Jobs.tap(love.findViewById(R.id.id_campus_love_area_pick_jump));
        Activity balls = start(next(ActCampusBallArea.class));
        View cells = balls.findViewById(R.id.id_water_fall);
        runUntil(() -> ((ViewGroup) cells).getChildCount() == 1 && cells.getHeight() > 0);
        assertNotNull(((ImageView) balls.findViewById(R.id.id_pulltorefresh_head)).getDrawable()); // the header art
    }

    @Test
    public void aRushedBallPairsTheCatcherWithItsPoster() throws Exception {
        standIn = standIn(null);
        String ann = register("Ann", ANN);
        ball("Ben", "13900000262", "Who hums the campus song with me");
        MediaPostJobsTest.mediaStore("me.png");
        Activity love = openLoveArea(signIn(ANN));
        Jobs.tap(love.findViewById(R.id.id_campus_love_area_pick_jump));
        Activity balls = start(next(ActCampusBallArea.class));
        ViewGroup cells = (ViewGroup) balls.findViewById(R.id.id_water_fall);
        runUntil(() -> cells.getChildCount() == 1 && cells.getHeight() > 0);
        Jobs.tap(cells.getChildAt(0));
        Activity ball = start(next(ActCampusSpaceDetail.class));
        TextView rush = (TextView) ball.findViewById(R.id.id_button_comment);
        runUntil(() -> rush.getText().toString().equals(ball.getString(R.string.rush_pair_boll)));
        Jobs.scrollTo(rush); // under the ball's picture
        idle(500);
        Jobs.tap(rush);
        Activity comment = start(next(ActCampusCCommentSend.class));
        ((EditText) comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Me, every morning");
        comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send).performClick();
        // The rush caught the ball: the catcher is shown its number, then posts the pair's message.
        runUntil(() -> Shadows.shadowOf(BaseApplication.getInstance()).peekNextStartedActivity() != null
                && ActCampusGetPairBoll.class.getName().equals(Shadows.shadowOf(BaseApplication.getInstance()).peekNextStartedActivity().getComponent().getClassName()));
        Activity caught = start(next(ActCampusGetPairBoll.class));
        assertTrue(texts(caught).contains("42\n   TextView: Ball caught! Credits earned: 0\nTap OK to post with your pair Ben\n")); // the pair: the ball's poster
        Jobs.tap(caught.findViewById(R.id.id_task_complete_btn));
        Activity send = start(next(ActCampusNewsSend.class));
        forgetStartedScreens();
        // Above the catcher's words: the paired ball's poster and words.
        assertTrue(texts(send), texts(send).contains(": Who hums the campus song with me\n"));
        // The pair's message screen (layout_campus_double_send, not the ball's): its photo's add cell and Publish.
        attachPhoto(send);
        ((EditText) send.findViewById(R.id.id_campus_edit_content)).setText("Humming by the lake");
        Jobs.scrollTo(send.findViewById(R.id.id_campus_publish));
        Jobs.tap(send.findViewById(R.id.id_campus_publish));
        forgetStartedScreens();
        // The message goes up in the background (photo, then message): the pairs' list, read once on
        // opening, shows it once the stand-in holds it.
        runUntil(() -> call("GET", "/" + ann + "/myspace/13/area", ANN, null).contains("Humming by the lake"));
        Jobs.tap(love.findViewById(R.id.id_campus_love_area_double_jump));
        Activity pairs = start(next(ActCampusHomePKAreaInfo.class));
        runUntil(() -> texts(pairs).contains("Ben") && texts(pairs).contains("Ann"));
        // The pair's item opens the pair's page.
        Jobs.tap(pairs.findViewById(R.id.id_pk_full_item));
        start(next(ActCampusSpaceDouble.class));
    }

    /** A ball opened from the ball area and left with back: its card takes the page's counts and keeps its picture. */
    @Test
    public void aBallLeftWithBackKeepsItsCardsPicture() throws Exception {
        standIn = standIn(null);
        register("Ann", ANN);
        ball("Ben", "13900000262", "Who hums the campus song with me");
        Activity love = openLoveArea(signIn(ANN));
        Jobs.tap(love.findViewById(R.id.id_campus_love_area_pick_jump));
        Activity balls = start(next(ActCampusBallArea.class));
        View cells = balls.findViewById(R.id.id_water_fall);
        runUntil(() -> ((ViewGroup) cells).getChildCount() == 1 && cells.getHeight() > 0);
        Jobs.tap(((ViewGroup) cells).getChildAt(0));
        Intent open = next(ActCampusSpaceDetail.class);
        Activity ball = start(open);
        ball.onBackPressed();
        Shadows.shadowOf(balls).receiveResult(open, Shadows.shadowOf(ball).getResultCode(), Shadows.shadowOf(ball).getResultIntent());
        idle(1000);
        View view = cells;
        while (!(view instanceof WaterFallBase)) {
            view = (View) view.getParent();
        }
        assertEquals(null, ((WaterFallBase<?, ?>) view).getData().get(0).getImageUrl());
    }

    /** Adds the media store's photo to the send screen through its add cell, gallery and photo editor. */
    private static void attachPhoto(Activity send) throws Exception {
        Jobs.tap(send.findViewById(R.id.id_textview_add_image));
        pickFromGallery(send);
    }

    /** The add cell's choice, opened: the gallery, the album's one photo and the photo editor. */
    private static void pickFromGallery(Activity send) throws Exception {
        idle(500);
        ListView choice = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        choice.performItemClick(choice.getChildAt(1), 1, 1); // the gallery
        Activity editor = start(Shadows.shadowOf(send).peekNextStartedActivityForResult().intent);
        Activity album = start(Shadows.shadowOf(editor).peekNextStartedActivityForResult().intent);
        GridView grid = (GridView) album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_image_grid);
        runUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_browser_confirm).performClick();
        returnResult(editor, album);
        Jobs.tap(editor.findViewById(com.teltano.loochadroid.photoedit.R.id.id_editor_confirm));
        returnResult(send, editor);
    }

    /** The rolling number of the view's tree: a text of digits only. */
    private static View numberIn(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("\\d+")) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = numberIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the screen to finish and hands its result to the caller. */
    private static void returnResult(Activity caller, Activity screen) throws Exception {
        runUntil(screen::isFinishing);
        Shadows.shadowOf(caller).receiveResult(Shadows.shadowOf(caller).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        idle(1000);
    }

    /** The screens started before, such as the send screen and its album, are not the next tap's. */
    private static void forgetStartedScreens() {
        while (Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The first list in the view's tree. */
    private static ListView listIn(View view) {
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** The campus tab's filter menu, then its pair area. */
    private static Activity openLoveArea(ActNewMain main) throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_school));
        idle(1000);
        long now = SystemClock.uptimeMillis(); // the menu button takes touches, not clicks
        View menu = main.findViewById(R.id.menu_image);
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_pair));
        return start(next(ActCampusLoveArea.class));
    }

    /** A user who posts a ball with a photo and the number 42 rolled; returns the ball's id. */
    private static String ball(String name, String mobile, String words) throws Exception {
        String id = register(name, mobile);
        ObjectMapper json = new ObjectMapper();
        String photo = json.writeValueAsString(Map.of("type", "3", "uri", "/files/0/2.png", "sub_uri", "/files/0/2.png", "local_uri", "/sdcard/2.png",
                "meta_data", "{\"thumbnailWidth\":2,\"thumbnailHeight\":1,\"srcWidth\":2,\"srcHeight\":1}"));
        Map<String, Object> content = Map.of("content", Arrays.asList(Map.of("type", "0", "message", words),
                Map.of("type", "7", "object_data", photo), Map.of("type", "40", "item", "42")));
        String posted = call("POST", "/" + id + "/myspace/personal", mobile, json.writeValueAsString(Map.of("space_type", "0",
                "message_type", "14", "owner", id, "enterprise_id", "1", "content", content)));
        return posted.replaceAll("(?s).*?\"message\":\"(\\d+)\".*", "$1");
    }
}
