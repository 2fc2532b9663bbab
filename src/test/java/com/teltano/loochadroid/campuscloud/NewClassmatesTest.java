package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.baidu.location.LocationClient;
import com.teltano.loochadroid.BaseApplication;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalPhotoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalPhotoView;
import com.teltano.loochadroid.campuscloud.appui.view.PersonalPhotosView;
import com.teltano.loochadroid.ui.controls.waterfall.PersonalPhotoGridCell;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.utils.location.LocationManager2;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import campusserver.CampusServer;

/**
 * The mine tab's "New classmates" against the server stand-in: the wall photos of classmates
 * nearby, and the photo tags to filter them by.
 */
@RunWith(RobolectricTestRunner.class)
public class NewClassmatesTest {

    private static final String MOBILE = "13900000026";
    private static final String BO = "13900000027";
    private static final String CY = "13900000028";
    private static final String DI = "13900000029";

    private CampusServer standIn;
    private String userId;

    @Before
    public void signUp() throws Exception {
        LoochaSettings.setLoggedIn(false);
        ReflectionHelpers.setStaticField(LocationManager2.class, "instance", ReflectionHelpers.callConstructor(LocationManager2.class)); // made once a JVM, its location client reads the first test's Application, not this one's
        standIn = standIn(null);
        userId = register("Yu", MOBILE);
        school(userId, MOBILE);
        String bo = register("Bo", BO);
        school(bo, BO);
        wallPhoto(bo, BO, 3);
        call("POST", "/" + bo + "/trac/person", BO, "{\"x\":39.91,\"y\":116.41}");
        String cy = register("Cy", CY);
        school(cy, CY);
        wallPhoto(cy, CY, 2);
        call("POST", "/" + cy + "/trac/person", CY, "{\"x\":31.2,\"y\":121.5}"); // far away
    }

    /** North College (group 9007), as the school picker of the profile writes it. */
    static void school(String id, String mobile) throws Exception {
        call("PUT", "/" + id + "/campus/student", mobile, "{\"data\":\"{\\\"sdatas\\\":[{\\\"school_serverId\\\":\\\"7\\\"}]}\"}");
    }

    /** A photo on the user's wall (the school group's space), its sizes as the stand-in gives an upload's. */
    static void wallPhoto(String id, String mobile, int width) throws Exception {
        ObjectMapper json = new ObjectMapper();
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("type", "3");
        file.put("uri", "/files/0/" + width + ".png");
        file.put("local_uri", "/sdcard/" + width + ".png");
        file.put("meta_data", "{\"thumbnailWidth\":" + width + ",\"thumbnailHeight\":1,\"srcWidth\":" + width + ",\"srcHeight\":1}");
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("publisher", id);
        content.put("content", Arrays.asList(Map.of("type", "7", "object_data", json.writeValueAsString(file))));
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("space_type", "1");
        message.put("message_type", "1603");
        message.put("owner", "9007");
        message.put("content", content);
        call("POST", "/" + id + "/campus/myspace/9007", mobile, json.writeValueAsString(message));
    }

    @After
    public void stopStandIn() {
        stop(standIn);
    }

    @Test
    public void showsTheWallPhotosOfClassmatesNearbyAndTheirTags() throws Exception {
        BaseApplication.getInstance().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9").putString("longitude", "116.4").commit();
        Activity photos = newClassmates(MOBILE);
        runUntil(() -> texts(photos).contains("Sunny smile"));
        // Bo's photo is within the default 10 km, Cy's is not.
        WaterFallGridView grid = (WaterFallGridView) photos.findViewById(R.id.id_water_fall);
        runUntil(() -> grid.getChildCount() > 0);
        idle(1000);
        assertEquals(1, grid.getChildCount());
        // Loaded, the screen shows no loading circle.
        assertFalse(Jobs.seen(photos.findViewById(R.id.id_campus_loading_pb)));
        // A tap on the photo before its picture shows tells to wait; once it shows, a tap opens it.
        PersonalPhotoGridCell cell = (PersonalPhotoGridCell) grid.getChildAt(0);
        assertFalse(cell.isLoadSucess());
        Jobs.tap(cell);
        assertEquals(null, Shadows.shadowOf(BaseApplication.getInstance()).peekNextStartedActivity());
        // Its picture comes as the downloader hands it over (the stand-in holds no file 0).
        PersonalPhotoGridCell.PhotoRequest picture = ReflectionHelpers.getField(cell, "photoRequest");
        picture.onLoaded(Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888), false, picture.getUrl());
        runUntil(() -> {
            cell.draw(new Canvas(Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888)));
            return cell.isLoadSucess();
        });
        Jobs.tap(cell);
        next(ActPersonalPhotoDetail.class);
        // The Hottest tab lists the photos again as the presenter's type 1.
        Jobs.tap(find(photos.getWindow().getDecorView(), "Hottest"));
        View wall = grid;
        while (!(wall instanceof PersonalPhotosView)) wall = (View) wall.getParent();
        PersonalPhotosView photoWall = (PersonalPhotosView) wall;
        runUntil(() -> photoWall.getPersonalPhotos().size() == 1 && photoWall.getPersonalPhotos().get(0).type == 1);
        // Dragged to its left end, the distance bar writes the chosen distance whole inside it.
        SeekBar bar = (SeekBar) photos.findViewById(R.id.id_move_bar);
        bar.setProgress(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowCanvas.TextHistoryEvent distance = Shadows.shadowOf(canvas).getDrawnTextEvent(0);
        float half = distance.paint.measureText(distance.text) / 2;
        assertEquals("0km", distance.text);
        assertTrue(distance.x - half >= 0 && distance.x + half <= bar.getWidth());
        // The search box says what it searches by, the school or (picked) a user's name; typed, Search takes the picker's place.
        assertTrue(texts(photos).contains("EditText: [" + photos.getString(R.string.hint_search_school) + "]\n"));
        assertTrue(texts(photos).contains("RadioButton: School\n"));
        Jobs.tap(find(photos.getWindow().getDecorView(), "User"));
        assertTrue(texts(photos).contains("EditText: [" + photos.getString(R.string.hint_search_user) + "]\n"));
        ((EditText) photos.findViewById(R.id.id_search_content)).setText("Bo");
        Jobs.tap(photos.findViewById(R.id.id_search_commit));
        runUntil(() -> texts(photos).contains("TextView: Bo\n"));
        // The gender switch shows the girls' photos: none nearby.
        Jobs.tap(photos.findViewById(R.id.id_gender));
        runUntil(() -> grid.getChildCount() == 0);
    }

    /** A user whose profile names no school asks for the photo tags as user "0" (PhotoTagRepository): they show, and he stays signed in. */
    @Test
    public void aUserWithoutASchoolGetsTheTagsAndStaysSignedIn() throws Exception {
        register("Di", DI);
        LoochaSettings.setCampusLoggedIn(false); // a fresh device: no profile with a school signed in here yet
        Activity photos = newClassmates(DI);
        runUntil(() -> texts(photos).contains("Sunny smile"));
        assertTrue(LoochaSettings.isLoggedIn());
    }

    /** Signs the user in and opens the mine tab's New classmates. */
    private static Activity newClassmates(String mobile) throws Exception {
        ActNewMain main = signIn(mobile);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        idle(1000);
        Jobs.tap(main.findViewById(R.id.id_new_classmates));
        return start(next(ActPersonalPhotoView.class));
    }
}
