/*
 * Walks the app as a visitor. signUp clears the signed-in user, resets the location manager and
 * registers one user on a fresh CampusServer. The test then posts, as that user, a home-page
 * photo, a space message and a topic, comments on the photo and the topic, and makes a group, all
 * before any screen opens. From ActAnonymousMain's experience button it reaches the signed-out
 * main screen and checks the tabs and the screens they open one after another, reading the data
 * posted earlier. The steps share one main activity, so their order matters: tab taps are spaced
 * by sleeps, and a write such as a praise leads to the sign-in screen.
 */
package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalPhotoView;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPush;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushClassify;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusUserRanks;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.utils.location.LocationManager2;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import campusserver.CampusServer;

/**
 * Browsing as a visitor: the not-signed-in main screen's "experience" opens the main screen signed
 * out, whose requests go as user "0" without credentials; the campus tab, hi classmate and the
 * post, topic, profile, space, world news and new classmates that they open read the stand-in, and
 * what writes asks for sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    /**
     * Used both to register Ann and as the caller of every Jobs.call made as her.
     */
    private static final String ANN = "13900000081";

    private CampusServer standIn;
    /**
     * The id that register returns, put into the request paths.
     */
    private String annId;

    @Before
    public void signUp() throws Exception {
        // "0" is the id that the check after entering the main screen expects a visitor to have.
        LoochaSettings.setLoginUserId("0"); // an earlier test class may leave the app signed in
        ReflectionHelpers.setStaticField(LocationManager2.class, "instance", ReflectionHelpers.callConstructor(LocationManager2.class)); // made once a JVM, its location client reads the first test's Application, not this one's
        standIn = standIn(null);
        annId = register("Ann", ANN);
    }

    @After
    public void stopStandIn() {
        stop(standIn);
    }

    @Test
    public void aVisitorReadsTheCampusAndItsPostsTopicsProfilesAndGroups() throws Exception {
        // Ann posts a photo on the home page, a post in her space and a topic, comments on each, and makes a group.
        String post = call("POST", "/" + annId + "/myspace/page", ANN, "{\"space_type\":\"0\",\"message_type\":\"0\",\"owner\":\"" + annId
                + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"By the lake\"},{\"type\":\"7\",\"object_data\":"
                + new ObjectMapper().writeValueAsString("{\"type\":\"3\",\"uri\":\"/files/0/2.png\",\"sub_uri\":\"/files/0/2.png\",\"local_uri\":\"/sdcard/2.png\",\"meta_data\":"
                + "\"{\\\"thumbnailWidth\\\":2,\\\"thumbnailHeight\\\":1,\\\"srcWidth\\\":2,\\\"srcHeight\\\":1}\"}") + "}]}}");
        call("POST", "/" + annId + "/myspace", ANN, "{\"space_type\":\"0\",\"message_type\":\"0\",\"owner\":\"" + annId
                + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"Exams are over\"}]}}");
        String topic = call("POST", "/" + annId + "/myspace/page", ANN, "{\"space_type\":\"0\",\"message_type\":\"15\",\"tag\":\"Study\",\"owner\":\""
                + annId + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"Best study spot?\"}]}}");
        for (String message : new String[]{post, topic}) {
            // The message id is cut out of the reply with replaceAll. If the reply spans lines or
            // lacks the field, the reply comes back unchanged and the path is wrong. These
            // comments are the "Floor 1" rows checked later.
            call("POST", "/" + annId + "/myspace/" + annId + "/" + message.replaceAll(".*\"message\":\"(\\d+)\".*", "$1") + "/comment", ANN,
                    "{\"comments\":[{\"comment\":[{\"type\":\"0\",\"message\":\"The roof\"}]}]}");
        }
        // This group is the source of the space's group count and of the club row on hi classmate.
        call("POST", "/" + annId + "/enterprise/1/group", ANN, "{\"name\":\"Chess club\",\"description\":\"Weekly games\"}");

        Activity anonymous = start(new Intent(BaseApplication.getInstance(), ActAnonymousMain.class));
        // The experience button opens the main screen without signing in; the assertion below
        // confirms that no user is signed in and the id is still "0".
        tap(anonymous.findViewById(R.id.id_goto_experience));
        ActNewMain main = (ActNewMain) start(next(ActNewMain.class));
        assertTrue(!LoochaSettings.isLoggedIn() && "0".equals(LoochaSettings.getLoginUserId()));
        // The campus tab: the adverts' strip with its pictures, and the home page's post.
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_school));
        WaterFallGridView grid = (WaterFallGridView) main.findViewById(R.id.id_water_fall);
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.id_ad_view).findViewById(R.id.ad_pager);
        // Waits until some pager page shows its advert image with its waiting view hidden. The |=
        // keeps a success from any page across the loop.
        runUntil(() -> {
            boolean shown = false;
            for (int i = 0; i < pager.getChildCount(); i++) {
                shown |= seen(pager.getChildAt(i).findViewById(R.id.id_ad_image_bg)) && !seen(pager.getChildAt(i).findViewById(R.id.id_ad_view_wait));
            }
            return shown;
        });
        // Exactly one tile is expected on the grid, and it must be visible before it is tapped.
        runUntil(() -> grid.getChildCount() == 1 && seen(grid.getChildAt(0)));
        // The post opens with its comment; a praise asks for sign-in.
        tap(grid.getChildAt(0));
        Activity detail = start(next(ActCampusSpaceDetail.class));
        runUntil(() -> texts(detail).contains("TextView: By the lake\n") && texts(detail).contains("TextView: Floor 1\n"));
        // A praise writes, so a visitor is sent to ActCampusRegisterAndLogin. That screen is not
        // started, and the test carries on from the detail page.
        tap(find(detail.getWindow().getDecorView(), detail.getString(R.string.praised)));
        next(ActCampusRegisterAndLogin.class);
        // The poster's avatar opens her profile, whose Space shows her counts and posts.
        tap(detail.findViewById(R.id.id_space_message_item_avatar));
        Activity posterProfile = start(next(ActSimpleProfile.class));
        tap(posterProfile.findViewById(R.id.id_space));
        Activity space = start(next(ActUserSpace.class));
        runUntil(() -> texts(space).contains("TextView: Posts 2\n") && texts(space).contains("TextView: Groups 1\n")
                && texts(space).contains("TextView: Exams are over\n"));
        ((PullToRefreshListView) space.findViewById(R.id.id_loocha_space_list)).getRefreshableView().scrollListBy(200);
        // The list was scrolled by 200 pixels first because the photo post lies below its first
        // screen.
        runUntil(() -> texts(space).contains("TextView: By the lake\n"));
        detail.finish();
        // World news, from the campus tab's menu: its head, a type's list and an item's page.
        NewsTest.tap(main.findViewById(R.id.menu_image));
        // The campus tab's menu opens as a dialog, so the world news entry is looked up in the
        // latest dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_daqian_world));
        Activity news = start(next(ActCampusPushClassify.class));
        runUntil(() -> texts(news).contains("TextView: Relay team breaks the record\n"));
        tap(news.findViewById(R.id.id_activity_entertaiment));
        Activity newsList = start(next(ActCampusPush.class));
        runUntil(() -> texts(newsList).contains("TextView: Campus band wins the city contest\n"));
        tap(newsList.findViewById(R.id.id_campus_push_image_head));
        Activity item = start(next(ActCampusContentInfoDetail.class));
        runUntil(() -> texts(item).contains("TextView: The campus band played three songs and won the city contest.\n"));
        // The topics: one opens with its comment, and its poster's name opens her profile.
        tap(clickable(find(main.getWindow().getDecorView(), "Meet classmates")));
        runUntil(() -> find(main.getWindow().getDecorView(), "Best study spot?") != null);
        tap(clickable(find(main.getWindow().getDecorView(), "Best study spot?")));
        Activity topicPage = start(next(ActTopicDetail.class));
        runUntil(() -> texts(topicPage).contains("TextView: Floor 1\n"));
        tap(topicPage.findViewById(R.id.id_name));
        Activity profile = start(next(ActSimpleProfile.class));
        runUntil(() -> texts(profile).contains("TextView: Ann\n") && texts(profile).contains("TextView: Level 1\n"));
        // Hi classmate recommends Ann's group.
        Thread.sleep(600);
        // Sleeps before each tab tap keep at least half a second between switches, which the main
        // screen needs.
        tap(main.findViewById(R.id.id_tab_hi_classmates));
        runUntil(() -> texts(main).contains("TextView: Chess club\n"));
        // The Me tab's Rankings, which a visitor opens, lists the users with a profile: Ann.
        Thread.sleep(600);
        tap(main.findViewById(R.id.id_tab_my));
        // The idle time lets the Me tab's views build before Rankings is looked for.
        idle(1000);
        tap(clickable(find(main.getWindow().getDecorView(), "Rankings")));
        Activity ranks = start(next(ActCampusUserRanks.class));
        runUntil(() -> texts(ranks).contains("TextView: Ann\n"));
        // New classmates, which the Me tab opens to a visitor too: Ann's wall photo, taken near him.
        NewClassmatesTest.school(annId, ANN);
        // These helpers store Ann's school and a wall photo before her position is reported.
        NewClassmatesTest.wallPhoto(annId, ANN, 3);
        // Ann's reported position and the location written below differ by about a hundredth of a
        // degree in each coordinate.
        call("POST", "/" + annId + "/trac/person", ANN, "{\"x\":39.91,\"y\":116.41}");
        // The last location is written straight into LocationClient's preference file, and commit
        // writes it synchronously, so the app has a position without any location fix.
        BaseApplication.getInstance().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9").putString("longitude", "116.4").commit();
        tap(main.findViewById(R.id.id_new_classmates));
        Activity photos = start(next(ActPersonalPhotoView.class));
        // One tile is expected: Ann's wall photo.
        runUntil(() -> ((ViewGroup) photos.findViewById(R.id.id_water_fall)).getChildCount() == 1);
    }

    /** The view, or the nearest of its parents, that takes clicks. */
    private static View clickable(View view) {
        // Climbs parents until a view has a click listener. The start view itself is returned if
        // it has one, and some ancestor must take clicks.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
