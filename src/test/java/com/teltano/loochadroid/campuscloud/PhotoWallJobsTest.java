/*
 * Checks the own space's photo wall against a CampusServer started before each test. signUp
 * registers a user and gives her a school straight through the server. The test then signs in,
 * opens her space, adds a photo through the wall's add cell, the editor and the album, and reads
 * both the server and the grid back. startForResult only peeks at each request, so returnResult
 * can take it later and hand the finished screen's result to its caller.
 */
package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPhotoWallEdit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import campusserver.CampusServer;

/**
 * The photo wall of a user whose profile names a school, reached from the own space's cover,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallJobsTest {

    /**
     * Una's mobile, which registers her, signs her in and goes with every server call made as her.
     */
    private static final String MOBILE = "13900000029";

    private CampusServer standIn;
    /**
     * Una's id, used in the paths of the server reads made as her.
     */
    private String userId;

    @Before
    public void signUp() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test class may leave the app signed in
        standIn = standIn(null);
        // The school has to be set through the server before signIn, so the wall is one of a user
        // whose profile names a school.
        userId = register("Una", MOBILE);
        // North College (group 9007), as the school picker of the profile writes it.
        call("PUT", "/" + userId + "/campus/student", MOBILE, "{"
                + "\"data\":\"{\\\"sdatas\\\":[{\\\"school_serverId\\\":\\\"7\\\"}]}\"}");
    }

    @After
    public void stopStandIn() {
        // Runs after every test, even a failed one, so the server never outlives its test.
        stop(standIn);
    }

    @Test
    public void uploadsAPhotoFromTheOwnSpacesWallToTheSchoolGroup() throws Exception {
        MediaPostJobsTest.mediaStore("wall1.png");
        ActNewMain main = signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_my));
        idle(1000);
        tap(main.findViewById(R.id.id_my_space));
        Activity space = start(next(ActUserSpace.class));
        // Its title bar lies over the cover as a shadow that the cover's photos show through.
        for (int bar : new int[] {com.teltano.loochadroid.R.id.head_region, com.teltano.loochadroid.R.id.head}) {
            Drawable drawn = space.findViewById(bar).getBackground();
            // A missing background and one that is not opaque both let the cover show through the
            // bar.
            assertTrue(drawn == null || drawn.getOpacity() != PixelFormat.OPAQUE);
        }
        tap(space.findViewById(R.id.id_loocha_space_cover));
        Activity wall = start(next(ActCampusPhotoWallEdit.class));
        GridView grid = (GridView) wall.findViewById(R.id.id_loocha_base_grid);
        // The add cell, once the wall's loading spinner is gone.
        runUntil(() -> grid.getHeight() > 0 && grid.getChildCount() == 1 && !seen(wall.findViewById(R.id.id_campus_loading_pb)));
        tap(grid.getChildAt(0).findViewById(R.id.id_campus_main_photo_wall_item));
        idle(500);
        // The gallery entry of the add cell's dialog starts the photo editor for a result.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.learn_pa_photo_gallery));
        Activity editor = startForResult(wall);
        // The editor starts the album for a result in turn; both requests stay queued for
        // returnResult.
        Activity album = startForResult(editor);
        GridView photos = (GridView) album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_image_grid);
        runUntil(() -> photos.getChildCount() == 1);
        photos.performItemClick(photos.getChildAt(0), 0, 0); // one photo: the tap confirms it
        returnResult(editor, album);
        Jobs.tap(editor.findViewById(com.teltano.loochadroid.photoedit.R.id.id_editor_confirm));
        // The editor's result reaches the wall, and only after that does the server gain the photo
        // message checked below.
        returnResult(wall, editor);
        // The photo is a message of the wall's type (1603) in the school group's space.
        runUntil(() -> call("GET", "/" + userId + "/campus/myspace/9007/1603", MOBILE, null).contains("\"baseType\":7"));
        // The wall shows the photo, as large as the add cell, which stays whole beside it.
        runUntil(() -> grid.getChildCount() == 2);
        View photo = grid.getChildAt(0).findViewById(R.id.id_campus_main_photo_wall_item);
        View add = grid.getChildAt(1).findViewById(R.id.id_campus_main_photo_wall_item);
        Rect shown = new Rect();
        // The add cell's visible rect having its full height means no part of it is clipped, and
        // the photo's height must equal the add cell's height.
        runUntil(() -> add.getGlobalVisibleRect(shown) && shown.height() == add.getHeight() && photo.getHeight() == add.getHeight());
    }

    /** Starts the screen that the given one asked a result of. */
    private static Activity startForResult(Activity caller) throws Exception {
        // Only peeks at the request, so it stays queued for returnResult to take.
        return start(Shadows.shadowOf(caller).peekNextStartedActivityForResult().intent);
    }

    /** Waits for the screen to finish and hands its result to the caller. */
    private static void returnResult(Activity caller, Activity screen) throws Exception {
        runUntil(screen::isFinishing);
        // Takes the request that startForResult left queued and passes the finished screen's code
        // and intent back into the caller.
        Shadows.shadowOf(caller).receiveResult(Shadows.shadowOf(caller).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        // A second of idling lets the caller act on the result before the test goes on.
        idle(1000);
    }
}
