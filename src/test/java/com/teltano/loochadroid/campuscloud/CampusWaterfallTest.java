package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActWaterfallSubject;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPhotoCommentSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.ui.controls.tasks.RemoteCallTask;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallCell;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import campusserver.CampusServer;

/**
 * The campus tab's waterfalls against the server stand-in: the home page's posts and adverts on
 * its first load, and the screening menu's hot and photo waterfalls (ActWaterfallSubject); a
 * dig on a home-page post.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusWaterfallTest {

    private static final String MOBILE = "13900000025";

    private CampusServer standIn;
    private String userId;

    @Before
    public void signUp() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test class may leave the app signed in
        standIn = standIn(null);
        userId = register("Wu", MOBILE);
    }

    @After
    public void stopStandIn() {
        stop(standIn);
    }

    @Test
    public void homeWaterfallShowsPostsAndAdvertsWithoutAPull() throws Exception {
        String own = post("By the lake", 2);
        post("In the hall", 3);
        ActNewMain main = campusTab();
        WaterFallGridView grid = (WaterFallGridView) main.findViewById(R.id.id_water_fall);
        runUntil(() -> grid.getChildCount() == 2 && grid.getHeight() > 0);
        // The ad strip shows the data file's adverts; the activities advert opens the activities.
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.id_ad_view).findViewById(R.id.ad_pager);
        // The strip scrolls by itself: the first advert's page is the pager's position 1 (AdView).
        runUntil(() -> pager.findViewWithTag("adView1") != null);
        View page = pager.findViewWithTag("adView1");
        // Its picture comes from the stand-in, and the page's spinner goes.
        runUntil(() -> !seen(page.findViewById(R.id.id_ad_view_wait)) && seen(page.findViewById(R.id.id_ad_image_bg)));
        tap(page.findViewById(R.id.id_ad_image_bg));
        next(ActActivities.class);
        // A cell opens its post, which shows no part of other message kinds (a video's Play).
        tap(grid.getChildAt(0));
        Activity detail = start(next(ActCampusSpaceDetail.class));
        runUntil(() -> texts(detail).matches("(?s).*TextView: (In the hall|By the lake)\n.*"));
        assertFalse(texts(detail).contains("TextView: Play\n"));
        // His own post offers him no dig, and the stand-in refuses one (status 19).
        assertFalse(seen(detail.findViewById(R.id.id_space_message_dig)));
        new RemoteCallTask(detail, null).execute(own.replaceAll(".*\"message\":\"(\\d+)\".*", "$1"));
        boolean[] refused = {false};
        runUntil(() -> refused[0] |= detail.getString(R.string.toast_dig_self).equals(CampusBeautyTest.lastToast()));
    }

    @Test
    public void digOnAHomePostFindsItsCreditsOnce() throws Exception {
        String bo = register("Bo", "13900000026");
        JsonNode photo = new ObjectMapper().readTree(SpaceJobsTest.upload(bo, "13900000026", 240, 180)).path("syncfiles").path("syncFiles").get(0);
        post(bo, "13900000026", "By the lake", photo.path("uri").asText(), photo.path("meta_data").asText());
        ActNewMain main = campusTab();
        WaterFallGridView grid = (WaterFallGridView) main.findViewById(R.id.id_water_fall);
        runUntil(() -> grid.getChildCount() == 1 && grid.getHeight() > 0);
        tap(grid.getChildAt(0));
        Activity detail = start(next(ActCampusSpaceDetail.class));
        // Drawn as the device draws it, the photo takes its height (240 px), and Dig and the foot bar still show.
        View picture = detail.findViewById(R.id.id_gallery_image_content);
        View screen = detail.getWindow().getDecorView();
        runUntil(() -> {
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            return picture.getHeight() == 240;
        });
        assertTrue(seen(detail.findViewById(R.id.id_button_prefer)) && seen(detail.findViewById(R.id.id_button_share)));
        post(bo, "13900000026", "In the hall", "/files/0/3.png", "{}");
        tap(detail.findViewById(R.id.id_space_message_dig));
        // The data file's dig credits (5) on the sign-up's 60, and Bo's other post to dig next.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "In the hall") != null);
        View credits = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(credits, detail.getString(R.string.dig_credit, "65")) != null && find(credits, "5") != null);
        // The post to dig next, its poster and its words, reads dark on the dialog's white.
        for (String word : new String[] {"Bo", "In the hall"}) {
            int colour = ((TextView) find(credits, word)).getCurrentTextColor();
            assertTrue(word + " " + Integer.toHexString(colour), Color.red(colour) + Color.green(colour) + Color.blue(colour) < 3 * 128);
        }
        assertTrue(call("GET", "/" + userId + "/credit/manage", MOBILE, null).contains("\"all_credit\":\"65\""));
        tap(credits.findViewById(R.id.id_campus_confirm));
        tap(detail.findViewById(R.id.id_space_message_dig));
        boolean[] told = {false};
        runUntil(() -> told[0] |= detail.getString(R.string.toast_dig_duplicated).equals(CampusBeautyTest.lastToast()));
        assertTrue(call("GET", "/" + userId + "/credit/manage", MOBILE, null).contains("\"all_credit\":\"65\""));
    }

    /** Two posts of one photo: their cells, which ask for it at once, each show it, not the load-error picture. */
    @Test
    public void twoPostsOfOnePhotoBothShowIt() throws Exception {
        String bo = register("Bo", "13900000026");
        JsonNode photo = new ObjectMapper().readTree(SpaceJobsTest.upload(bo, "13900000026", 240, 180)).path("syncfiles").path("syncFiles").get(0);
        post(bo, "13900000026", "By the lake", photo.path("uri").asText(), photo.path("meta_data").asText());
        post(bo, "13900000026", "By the lake again", photo.path("uri").asText(), photo.path("meta_data").asText());
        ActNewMain main = campusTab();
        WaterFallGridView grid = (WaterFallGridView) main.findViewById(R.id.id_water_fall);
        runUntil(() -> grid.getChildCount() == 2 && grid.getHeight() > 0);
        for (int i = 0; i < 2; i++) {
            WaterFallCell.ThumbImageLoader thumb = ((WaterFallCell) grid.getChildAt(i)).getThumbView();
            runUntil(() -> thumb.bitmap != null);
        }
        idle(1000);
        // Bo shares other photos twice each: both cells ask the picture loader for each in one go.
        for (int n = 0; n < 4; n++) {
            String another = new ObjectMapper().readTree(SpaceJobsTest.upload(bo, "13900000026", 120 + n, 90))
                    .path("syncfiles").path("syncFiles").get(0).path("uri").asText();
            for (int i = 0; i < 2; i++) {
                WaterFallCell.ThumbImageLoader thumb = ((WaterFallCell) grid.getChildAt(i)).getThumbView();
                thumb.setUrl(another);
                thumb.bitmap = null;
                DownloadManager4.getInstance().download(thumb, another, 1);
            }
            for (int i = 0; i < 2; i++) {
                WaterFallCell.ThumbImageLoader thumb = ((WaterFallCell) grid.getChildAt(i)).getThumbView();
                runUntil(() -> thumb.bitmap != null);
                assertFalse(another, thumb.showingError);
            }
        }
    }

    /** A photo post whose file names no local path, as one from another phone comes: it shows on the home page. */
    @Test
    public void aPhotoPostWithoutALocalPathShows() throws Exception {
        ObjectMapper json = new ObjectMapper();
        String file = json.writeValueAsString(Map.of("type", "3", "uri", "/files/0/2.png", "sub_uri", "/files/0/2.png",
                "meta_data", "{\"thumbnailWidth\":2,\"thumbnailHeight\":1,\"srcWidth\":2,\"srcHeight\":1}"));
        call("POST", "/" + userId + "/myspace/page", MOBILE, json.writeValueAsString(Map.of("space_type", "0", "message_type", "0", "owner", userId,
                "content", Map.of("content", Arrays.asList(Map.of("type", "0", "message", "By the lake"), Map.of("type", "7", "object_data", file))))));
        ActNewMain main = campusTab();
        runUntil(() -> waterfall(main).getData().size() == 1);
    }

    /** A post that links a page opens that page, whose Comment lists the post's comments. */
    @Test
    public void aLinkedPagesCommentsList() throws Exception {
        ObjectMapper json = new ObjectMapper();
        String file = json.writeValueAsString(Map.of("type", "3", "uri", "/files/0/2.png", "sub_uri", "/files/0/2.png",
                "meta_data", "{\"thumbnailWidth\":2,\"thumbnailHeight\":1,\"srcWidth\":2,\"srcHeight\":1}"));
        String id = call("POST", "/" + userId + "/myspace/page", MOBILE, json.writeValueAsString(Map.of("space_type", "0", "message_type", "0", "owner", userId,
                "content", Map.of("content", Arrays.asList(Map.of("type", "0", "message", "Our fair"), Map.of("type", "53", "message", "about:blank"),
                        Map.of("type", "7", "object_data", file)))))).replaceAll(".*\"message\":\"(\\d+)\".*", "$1");
        call("POST", "/" + userId + "/myspace/" + userId + "/" + id + "/comment", MOBILE, "{\"comments\":[{\"comment\":[{\"type\":\"0\",\"message\":\"See you there\"}]}]}");
        ActNewMain main = campusTab();
        WaterFallGridView grid = (WaterFallGridView) main.findViewById(R.id.id_water_fall);
        runUntil(() -> grid.getChildCount() == 1 && grid.getHeight() > 0);
        tap(grid.getChildAt(0));
        Activity page = start(next(ActCampusWebSpaceDetail.class));
        tap(page.findViewById(R.id.id_comment));
        Activity comments = start(next(ActCampusPhotoCommentSend.class));
        runUntil(() -> texts(comments).contains("See you there"));
    }

    @Test
    public void screeningMenuOpensTheHotAndThePhotoWaterfalls() throws Exception {
        post("By the lake", 2);
        post("In the hall", 3);
        ActNewMain main = campusTab();
        WaterFallGridView grid = (WaterFallGridView) main.findViewById(R.id.id_water_fall);
        runUntil(() -> grid.getChildCount() == 2);
        // The menu's home item is the hot page (the newest is the tab itself).
        Activity hot = subject(main, R.id.id_home);
        assertTrue(texts(hot).contains(hot.getString(R.string.hotest)));
        runUntil(() -> waterfall(hot).getData().size() == 2);
        Activity photos = subject(main, R.id.id_picture);
        runUntil(() -> waterfall(photos).getData().size() == 2);
    }

    @Test
    public void aPullShowsTheNewestPostFirst() throws Exception {
        post("By the lake", 2);
        post("In the hall", 3);
        ActNewMain main = campusTab();
        WaterFallView home = waterfall(main);
        runUntil(() -> home.getData().size() == 2);
        String newest = post("On the roof", 2).replaceAll(".*\"message\":\"(\\d+)\".*", "$1");
        home.onPullDownToRefresh((PullToRefreshBase) main.findViewById(R.id.id_pulltorefresh_scroll));
        runUntil(() -> home.getData().size() == 3);
        assertEquals(Long.parseLong(newest), home.getData().get(0).getInfoId());
    }

    @Test
    public void aSchoolWithNoPostsEndsTheLoading() throws Exception {
        ActNewMain main = campusTab();
        // The stand-in's answer holds only the data file's funny tests, which have no picture to
        // show: the page stays empty, and the loading prompt goes with the answer.
        idle(4000);
        assertFalse(texts(main).contains(main.getString(R.string.str_data_loading)));
    }

    /** Signs in and opens the main screen's campus tab. */
    private ActNewMain campusTab() throws Exception {
        ActNewMain main = signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_school));
        return main;
    }

    /** Taps the home waterfall's menu button and the menu's item; the waterfall screen it opens, loaded. */
    private static Activity subject(ActNewMain main, int item) throws Exception {
        View menu = main.findViewById(R.id.menu_image);
        assertTrue(seen(menu));
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(500);
        tap(ShadowDialog.getLatestDialog().findViewById(item));
        Activity subject = start(next(ActWaterfallSubject.class));
        runUntil(() -> !waterfall(subject).getData().isEmpty());
        return subject;
    }

    private static WaterFallView waterfall(Activity activity) {
        View view = activity.findViewById(R.id.id_water_fall);
        while (!(view instanceof WaterFallView)) {
            view = (View) view.getParent();
        }
        return (WaterFallView) view;
    }

    /** A photo post of the user (its image's sizes as the stand-in gives an upload's). */
    private String post(String text, int width) throws Exception {
        return post(userId, MOBILE, text, "/files/0/" + width + ".png",
                "{\"thumbnailWidth\":" + width + ",\"thumbnailHeight\":1,\"srcWidth\":" + width + ",\"srcHeight\":1}");
    }

    /** A home-page post of the user with a photo at the uri. */
    private static String post(String userId, String mobile, String text, String uri, String metaData) throws Exception {
        ObjectMapper json = new ObjectMapper();
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("type", "3");
        file.put("uri", uri);
        file.put("sub_uri", uri);
        file.put("local_uri", "/sdcard" + uri.substring(uri.lastIndexOf('/')));
        file.put("meta_data", metaData);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("content", Arrays.asList(Map.of("type", "0", "message", text), Map.of("type", "7", "object_data", json.writeValueAsString(file))));
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("space_type", "0");
        message.put("message_type", "0");
        message.put("owner", userId);
        message.put("content", content);
        return call("POST", "/" + userId + "/myspace/page", mobile, json.writeValueAsString(message));
    }
}
