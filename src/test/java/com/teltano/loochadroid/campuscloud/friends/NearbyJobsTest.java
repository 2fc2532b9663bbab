package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActGroupPickup;
import com.teltano.loochadroid.campuscloud.appui.ActHeartbeat;
import com.teltano.loochadroid.campuscloud.appui.ActNearBy;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyClassmateCluster;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCategoryConversations;
import com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.utils.location.LocationManager2;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import campusserver.CampusServer;

/** People nearby, Ann signed in: the nearby screen from the hi classmate tab lists the users whose places the stand-in holds; its map draws them by their avatars, a tap on a cluster lists its people, and its group pickup spends her credits and reaches them. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

    static final String ANN = "13900000061";
    static final String BOB = "13900000062";

    private CampusServer standIn;

    @Before
    public void signUp() throws Exception {
        ReflectionHelpers.setStaticField(LocationManager2.class, "instance", ReflectionHelpers.callConstructor(LocationManager2.class)); // made once a JVM, its location client reads the first test's Application, not this one's
        standIn = Jobs.standIn(null);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void nearbyListsOthersWithAPlace() throws Exception {
        Jobs.register("Ann", ANN);
        String bob = Jobs.register("Bob", BOB);
        Jobs.register("Carl", "13900000063"); // no place: not listed
        Jobs.call("PUT", "/" + bob + "/campus/student", BOB, "{\"gender\":1}");
        Jobs.call("POST", "/" + bob + "/trac/person", BOB, "{\"x\":39.91,\"y\":116.41}");
        String eve = Jobs.register("Eve", "13900000065"); // a girl, as Ann is: not listed
        Jobs.call("POST", "/" + eve + "/trac/person", "13900000065", "{\"x\":39.91,\"y\":116.41}");
        BaseApplication.getInstance().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9").putString("longitude", "116.4").commit();
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.tap(main.findViewById(R.id.id_tab_hi_classmates));
        Jobs.runUntil(() -> Jobs.seen(main.findViewById(R.id.id_nearby_enter)));
        Jobs.tap(main.findViewById(R.id.id_nearby_enter));
        Activity nearby = Jobs.start(Jobs.next(ActNearBy.class));
        // Bob is 1.4 km away (the list measures from the places that the stand-in sends).
        String bobAway = ": " + nearby.getString(R.string.distance_value_km, 1.4) + "\n   TextView: Bob\n";
        Jobs.runUntil(() -> Jobs.texts(nearby).contains(bobAway));
        assertTrue(Jobs.texts(nearby), !Jobs.texts(nearby).contains(": Carl\n") && !Jobs.texts(nearby).contains(": Eve\n"));
        // His row's button says what it opens, as the profile's does: the distance between them.
        Jobs.tap(Jobs.find(nearby.getWindow().getDecorView(), nearby.getString(R.string.heart_beat_distance)));
        Jobs.next(ActHeartbeat.class);
        // The newest tab: Dora, placed last and far away, comes before Bob (the list scrolled to its top).
        String dora = Jobs.register("Dora", "13900000064");
        Jobs.call("PUT", "/" + dora + "/campus/student", "13900000064", "{\"gender\":1}");
        Jobs.call("POST", "/" + dora + "/trac/person", "13900000064", "{\"x\":31.2,\"y\":121.5}");
        Jobs.tap(nearby.findViewById(R.id.id_newwest));
        ListView people = ((PullToRefreshListView) nearby.findViewById(R.id.id_vertical_sliding_front)).getRefreshableView();
        Jobs.runUntil(() -> {
            people.setSelection(0);
            String shown = Jobs.texts(nearby);
            return shown.contains(": Dora\n") && !shown.matches("(?s).*: Bob\n.*: Dora\n.*");
        });
        // Group pickup, from the same screen: it offers the chat to the gender that the screen
        // asks for (boys, the other gender than Ann's own, which her profile gave the app); the
        // 20 people's option costs more credits than a new user has, which its dialog says.
        Jobs.tap(nearby.findViewById(R.id.id_group_pickup));
        Activity pickup = Jobs.start(Jobs.next(ActGroupPickup.class));
        assertTrue(Jobs.texts(pickup), Jobs.texts(pickup).contains(": " + pickup.getString(R.string.send_chat_with_males) + "\n"));
        // Each option says to how many it goes and its price.
        assertTrue(Jobs.texts(pickup), Jobs.texts(pickup).contains(": To: 20 people nearby\n   TextView: Costs 1500 credits\n"));
        Jobs.tap(pickup.findViewById(R.id.id_btn_1));
        Jobs.idle(500);
        assertTrue(Jobs.texts(pickup), ShadowDialog.getLatestDialog().isShowing()
                && Jobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pickup.getString(R.string.campus_activities_create_no_enough_credit)) != null);
        // Its title, words and buttons are dark on its white, as over the app's light screens,
        // though the pickup's own theme is a dark one with light words.
        for (int id : new int[]{R.id.id_dialog_custom_title_text, R.id.id_dialog_content_text, R.id.id_dialog_custom_positive_btn, R.id.id_dialog_custom_negative_btn}) {
            int word = ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getCurrentTextColor();
            assertTrue(Integer.toHexString(word), Color.red(word) + Color.green(word) + Color.blue(word) < 3 * 128);
        }
    }

    @Test
    public void mapClusterOfTwoListsThem() throws Exception {
        boy(Jobs.register("Ann", ANN), ANN); // the map shows the other gender: Bob and Dora are girls
        // The map draws a user by the avatar (none: no marker), so both upload one.
        String bob = Jobs.register("Bob", BOB);
        String dora = Jobs.register("Dora", "13900000064");
        for (String[] user : new String[][]{{bob, BOB}, {dora, "13900000064"}}) {
            avatar(user[0], user[1]);
            Jobs.call("POST", "/" + user[0] + "/trac/person", user[1], "{\"x\":39.91,\"y\":116.41}");
        }
        BaseApplication.getInstance().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9").putString("longitude", "116.4").commit();
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.tap(main.findViewById(R.id.id_tab_hi_classmates));
        Jobs.runUntil(() -> Jobs.seen(main.findViewById(R.id.id_nearby_enter)));
        Jobs.tap(main.findViewById(R.id.id_nearby_enter));
        Activity nearby = Jobs.start(Jobs.next(ActNearBy.class));
        Jobs.tap(nearby.findViewById(R.id.id_show_map));
        MapView map = mapView(nearby.getWindow().getDecorView());
        // Both stand at one place: one marker, which a tap opens as the cluster's list.
        Jobs.runUntil(() -> {
            Point at = map.getMap().getProjection().toScreenLocation(new LatLng(39.91, 116.41));
            tap(map, at.x, at.y - 4);
            return Shadows.shadowOf(BaseApplication.getInstance()).peekNextStartedActivity() != null;
        });
        Activity cluster = Jobs.start(Jobs.next(ActNearbyClassmateCluster.class));
        // Its grid shows each one's avatar and distance.
        AdapterView<?> grid = adapterView(cluster.getWindow().getDecorView());
        Jobs.runUntil(() -> grid.getCount() == 2);
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((UserNearBy) grid.getItemAtPosition(i)).getName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Bob", "Dora")), names);
        assertTrue(Jobs.texts(cluster), Jobs.texts(cluster).contains(": " + cluster.getString(R.string.distance_formate_km, "1") + "\n"));
    }

    private static AdapterView<?> adapterView(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static MapView mapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MapView found = mapView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user's profile gives gender 1 (Jobs.register gives 2). */
    private static void boy(String userId, String mobile) throws Exception {
        Jobs.call("PUT", "/" + userId + "/campus/student", mobile, "{\"gender\":1}");
    }

    /** Uploads a small PNG as the user's avatar, as the profile editor does. */
    private static void avatar(String userId, String mobile) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpURLConnection c = (HttpURLConnection) new URL(LoochaSettings.getWebServerUrl() + "/" + userId + "/campus/student/avatar").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((mobile + ":" + Jobs.PASSWORD).getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        out.write(png.toByteArray());
        out.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(c.getResponseCode() == 200);
    }

    @Test
    public void groupPickupSpendsCreditsAndReachesTheGirls() throws Exception {
        // A stand-in whose sign-up rule gives 2000 credits, enough for the 20 people's option (1500).
        Jobs.stop(standIn);
        File content = File.createTempFile("content", ".json");
        content.deleteOnExit();
        Files.writeString(content.toPath(), Files.readString(Paths.get("stubs/server/content.json"))
                .replace("\"id\": \"register\", \"name\": \"Sign up\", \"credit\": \"60\"", "\"id\": \"register\", \"name\": \"Sign up\", \"credit\": \"2000\""));
        standIn = Jobs.standIn(content);
        String ann = Jobs.register("Ann", ANN);
        boy(ann, ANN);
        String beth = Jobs.register("Beth", BOB); // a girl, whom the pickup of a boy reaches
        Jobs.call("POST", "/" + beth + "/trac/person", BOB, "{\"x\":39.91,\"y\":116.41}");
        BaseApplication.getInstance().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9").putString("longitude", "116.4").commit();
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.tap(main.findViewById(R.id.id_tab_hi_classmates));
        Jobs.runUntil(() -> Jobs.seen(main.findViewById(R.id.id_nearby_enter)));
        Jobs.tap(main.findViewById(R.id.id_nearby_enter));
        Activity nearby = Jobs.start(Jobs.next(ActNearBy.class));
        Jobs.tap(nearby.findViewById(R.id.id_group_pickup));
        Activity pickup = Jobs.start(Jobs.next(ActGroupPickup.class));
        Jobs.tap(pickup.findViewById(R.id.id_btn_1));
        Jobs.runUntil(() -> Jobs.seen(pickup.findViewById(R.id.id_send)));
        ((EditText) pickup.findViewById(R.id.id_content)).setText("coffee after class?");
        Jobs.tap(pickup.findViewById(R.id.id_send));
        Jobs.runUntil(() -> Jobs.call("GET", "/" + beth + "/pm/all", BOB, null).contains("coffee after class?"));
        assertTrue(Jobs.call("GET", "/" + ann + "/credit/manage", ANN, null).contains("\"all_credit\":\"500\""));
        // Beth, signed in, finds it under her chat tab's pickup row.
        LoochaSettings.setLoggedIn(false);
        ActNewMain hers = Jobs.signIn(BOB);
        Jobs.sync();
        Jobs.tap(hers.findViewById(R.id.id_tab_chat));
        Jobs.idle(1000);
        Jobs.tap(ChatListJobsTest.row(hers, hers.getString(R.string.str_campus_waterfall_item_pms_label)));
        // The app syncs again on its repeating alarm; a sync that came while her sign-in's own one
        // was still running may have left the row out, so the alarm is fired again.
        long[] nextSync = {System.currentTimeMillis() + 5000};
        Jobs.runUntil(() -> {
            if (System.currentTimeMillis() > nextSync[0]) {
                nextSync[0] = System.currentTimeMillis() + 5000;
                Jobs.fireSyncAlarm();
            }
            return Jobs.find(hers.getWindow().getDecorView(), hers.getString(R.string.pickup_message)) != null;
        });
        Jobs.tap(ChatListJobsTest.row(hers, hers.getString(R.string.pickup_message)));
        Activity pickups = Jobs.start(Jobs.next(ActCategoryConversations.class));
        assertTrue(Jobs.texts(pickups), Jobs.texts(pickups).contains(": Ann\n") && Jobs.texts(pickups).contains("coffee after class?"));
    }

    @Test
    public void addFriendByNearbyListsOthersWithAPlace() throws Exception {
        boy(Jobs.register("Ann", ANN), ANN); // the list shows the other gender: Bob is a girl
        String bob = Jobs.register("Bob", BOB);
        Jobs.register("Carl", "13900000063"); // no place: not listed
        Jobs.call("POST", "/" + bob + "/trac/person", BOB, "{\"x\":39.91,\"y\":116.41}");
        BaseApplication.getInstance().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9").putString("longitude", "116.4").commit();
        ActNewMain main = NewFriendsJobsTest.friendPage(ANN);
        Jobs.tap(ChatListJobsTest.row(main, main.getString(R.string.new_friends)));
        ActNewFriendsList requests = (ActNewFriendsList) Jobs.start(Jobs.next(ActNewFriendsList.class));
        requests.onMenuItemSelected2(R.id.id_add_friend);
        Activity add = Jobs.start(Jobs.next(ActAddFriend.class));
        Jobs.scrollTo(add.findViewById(R.id.add_friend_by_nearby));
        Jobs.idle(300);
        Jobs.tap(add.findViewById(R.id.add_friend_by_nearby));
        Activity nearby = Jobs.start(Jobs.next(ActNearbyUser.class));
        // Bob is 1.4 km away, shown in whole kilometres.
        String bobAway = ": " + nearby.getString(R.string.distance_formate_km, "1") + "\n";
        Jobs.runUntil(() -> Jobs.texts(nearby).contains(": Bob\n") && Jobs.texts(nearby).contains(bobAway));
        assertTrue(Jobs.texts(nearby), !Jobs.texts(nearby).contains(": Carl\n"));
    }

    /** Her friend nearby is marked as a friend and his button says he is added, with nothing to press; another nearby gets Add. */
    @Test
    public void aFriendNearbyShowsAddedAndOthersAdd() throws Exception {
        String ann = Jobs.register("Ann", ANN);
        boy(ann, ANN); // the list shows the other gender: Bob and Carl are girls
        String bob = Jobs.register("Bob", BOB);
        String carl = Jobs.register("Carl", "13900000063");
        Jobs.call("POST", "/" + ann + "/friend/search/" + bob, ANN, null);
        Jobs.call("POST", "/" + bob + "/friend/search/" + ann, BOB, null);
        Jobs.call("POST", "/" + bob + "/trac/person", BOB, "{\"x\":39.91,\"y\":116.41}");
        Jobs.call("POST", "/" + carl + "/trac/person", "13900000063", "{\"x\":39.91,\"y\":116.41}");
        BaseApplication.getInstance().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9").putString("longitude", "116.4").commit();
        ActNewMain main = NewFriendsJobsTest.friendPage(ANN);
        Jobs.tap(ChatListJobsTest.row(main, main.getString(R.string.new_friends)));
        ActNewFriendsList requests = (ActNewFriendsList) Jobs.start(Jobs.next(ActNewFriendsList.class));
        requests.onMenuItemSelected2(R.id.id_add_friend);
        Activity add = Jobs.start(Jobs.next(ActAddFriend.class));
        Jobs.scrollTo(add.findViewById(R.id.add_friend_by_nearby));
        Jobs.idle(300);
        Jobs.tap(add.findViewById(R.id.add_friend_by_nearby));
        Activity nearby = Jobs.start(Jobs.next(ActNearbyUser.class));
        Jobs.runUntil(() -> Jobs.texts(nearby).contains(": Bob\n") && Jobs.texts(nearby).contains(": Carl\n"));
        View bobs = nearbyRow(nearby, "Bob");
        TextView bobsButton = (TextView) bobs.findViewById(R.id.id_add);
        assertTrue(Jobs.seen(bobs.findViewById(R.id.id_friend)));
        assertEquals(nearby.getString(R.string.friend_has_add), bobsButton.getText().toString());
        assertTrue(!bobsButton.hasOnClickListeners());
        View carls = nearbyRow(nearby, "Carl");
        assertTrue(!Jobs.seen(carls.findViewById(R.id.id_friend)));
        assertEquals(nearby.getString(R.string.friend_add), ((TextView) carls.findViewById(R.id.id_add)).getText().toString());
    }

    /** The nearby list's row that shows the name. */
    private static View nearbyRow(Activity nearby, String name) {
        View row = Jobs.find(nearby.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
