/*
 * Drives the app's posting screens under Robolectric: each test signs a registered user into the
 * main screen, opens the publish dialog, walks into a send screen, attaches media and publishes,
 * then polls the CampusServer's /myspace listing until the post appears. A new server and user are
 * set up before each test and the server is stopped after it, so no test sees another's posts.
 * Screens opened for a result are chained by hand: startForResult starts the callee from the
 * caller's queued intent without consuming it, and returnResult later consumes that intent and
 * hands over the callee's result, so each caller needs them in that order. mediaStore registers a
 * content provider that serves files written to the temp directory as album images or songs.
 */
package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActESurfing;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActRecordVideo;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMusicSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSetChallengeSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTheYouthOlympicGamesHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusVideoSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusVoiceSend;

import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import campusserver.CampusServer;

/**
 * Posts with media from the main screen's publish dialog, against the server stand-in, with
 * files in the device's media store: photos picked in the album, which the campus home
 * waterfall then shows, the dialog's video and PK options.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPostJobsTest {

    /**
     * The one account every test in this class uses: it is passed to register, to signIn and as
     * the credential of each server call.
     */
    private static final String MOBILE = "13900000020";

    /**
     * Set in signUp and stopped in stopStandIn, so each test gets its own server.
     */
    private CampusServer standIn;
    /**
     * The server's id for the registered user, used to build the /{id}/myspace paths that tests
     * poll.
     */
    private String userId;

    /**
     * Runs before each test: signed out first, then the server is started, then the user is
     * registered on it, because registering needs the running server.
     */
    @Before
    public void signUp() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test class may leave the app signed in
        standIn = standIn(null);
        userId = register("Ida", MOBILE);
    }

    @After
    public void stopStandIn() {
        stop(standIn);
    }

    @Test
    public void postsTwoPhotosPickedInTheAlbumThatTheCampusWaterfallShows() throws Exception {
        // The provider must be registered before the album opens, because the album reads it when
        // its grid loads.
        mediaStore("photo1.png", "photo2.png");
        ActNewMain main = signIn(MOBILE);
        // The camera button opens the publish dialog, and the half-second idle lets it show before
        // getLatestDialog picks it up.
        tap(main.findViewById(R.id.id_camera));
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.id_publish_picture));
        // The picture option leads to ActCampusVoiceSend, which asks for the editor, which in turn
        // asks for the album, so the chain is started from the outermost screen inward.
        Activity send = start(next(ActCampusVoiceSend.class));
        Activity editor = startForResult(send);
        Activity album = startForResult(editor);
        GridView grid = (GridView) album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_image_grid);
        // The album fills its grid asynchronously from the media store, so the clicks wait until
        // both rows from mediaStore have cells.
        runUntil(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(texts(album).contains("2 selected"));
        tap(album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_browser_confirm));
        // The album's result goes back first, then the editor's; this reverses the order in which
        // startForResult opened them.
        returnResult(editor, album);
        // The editor shows both picked photos in its strip.
        GridView picked = (GridView) editor.findViewById(com.teltano.loochadroid.photoedit.R.id.id_editor_gallery_image);
        runUntil(() -> picked.getChildCount() == 2 && seen(picked.getChildAt(1)));
        tap(editor.findViewById(com.teltano.loochadroid.photoedit.R.id.id_editor_confirm));
        returnResult(send, editor);
        // The editor shows the picked photos' thumbnails, the text field and Publish.
        assertTrue(seen(send.findViewById(R.id.id_image_show)));
        assertTrue(seen(send.findViewById(R.id.id_campus_edit_content)));
        ((EditText) send.findViewById(R.id.id_campus_edit_content)).setText("Two by the lake");
        tap(send.findViewById(R.id.id_campus_publish));
        // Publishing is asynchronous, so the listing is polled until the typed text shows up
        // there.
        runUntil(() -> call("GET", "/" + userId + "/myspace", MOBILE, null).contains("Two by the lake"));
        String space = call("GET", "/" + userId + "/myspace", MOBILE, null);
        // Counts occurrences of the marker: a listing holding it twice splits into three pieces,
        // and 3 - 1 = 2, one for each photo. The listing itself is the failure message.
        assertEquals(space, 2, space.split("\"baseType\":7").length - 1);
        // The campus tab's home waterfall, pulled down, shows the post as one cell.
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_school));
        WaterFallGridView grid2 = (WaterFallGridView) main.findViewById(R.id.id_water_fall);
        // Climbs from the grid through its parents until it reaches a WaterFallView; the grid has
        // to sit inside one for the loop to stop.
        View page = grid2;
        while (!(page instanceof WaterFallView)) {
            page = (View) page.getParent();
        }
        ((WaterFallView) page).onPullDownToRefresh((PullToRefreshBase) main.findViewById(R.id.id_pulltorefresh_scroll));
        // A nonzero height is awaited as well as the cell, so the check passes only once the grid
        // is laid out.
        runUntil(() -> grid2.getChildCount() == 1 && grid2.getHeight() > 0);
    }

    /** A voice clip recorded on the post screen, nothing else attached, enables Publish and is posted. */
    @Test
    public void postsAVoiceClipAlone() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // the clip plays 3 s
        ActNewMain main = signIn(MOBILE);
        tap(main.findViewById(R.id.id_camera));
        idle(500);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_publish_picture));
        Activity send = start(next(ActCampusVoiceSend.class));
        View record = send.findViewById(com.teltano.loochashareutil.R.id.id_loocha_widget_message_edit_controls_audio);
        assertTrue(seen(record));
        // Both events share `now` as their down time; the up event's time of now + 500 and the
        // idle between them make the press last half a second.
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(500);
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        // The voice group appearing shows that the recording ended and was attached.
        runUntil(() -> seen(send.findViewById(R.id.id_message_item_voice_group)));
        // Played back for a second, the player tells where it is in the 3 s clip.
        tap(send.findViewById(com.teltano.loochashareutil.R.id.id_message_item_voice_icon));
        idle(1000);
        // After one second of playback the position must still lie inside the clip, and the
        // duration must be the 3000 ms that the media info provider returns.
        assertTrue(AudioDownloadPlayer.getInstance().getCurrentPosition() < 3000 && AudioDownloadPlayer.getInstance().getDuration() == 3000);
        assertTrue(send.findViewById(R.id.id_campus_publish).isEnabled());
        tap(send.findViewById(R.id.id_campus_publish));
        // The posted clip shows up in the listing as an .amr file name.
        runUntil(() -> call("GET", "/" + userId + "/myspace", MOBILE, null).contains(".amr"));
    }

    @Test
    public void publishDialogExpandsItsVideoAndPkOptions() throws Exception {
        ActNewMain main = signIn(MOBILE);
        tap(main.findViewById(R.id.id_camera));
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Its two groups, posts to one's home and photos to the photo wall, read under their titles.
        View content = dialog.getWindow().getDecorView();
        // find looks for a view by its visible text anywhere in the dialog's window.
        assertTrue(find(content, "My home") != null && find(content, "Photo wall") != null);
        tap(dialog.findViewById(R.id.id_publish_video));
        runUntil(() -> dialog.findViewById(R.id.id_publish_video_area).getVisibility() == View.VISIBLE);
        // The short idle lets the expanded area finish showing before its buttons are tapped.
        idle(300);
        tap(dialog.findViewById(R.id.id_publish_video_select));
        // The chosen option reaches the video screen as the "send_selection" extra.
        assertEquals("selection_video", next(ActCampusVideoSend.class).getStringExtra("send_selection"));

        // The code keeps using the first `dialog` reference here, so it counts on the camera
        // button showing that same dialog again.
        tap(main.findViewById(R.id.id_camera));
        idle(500);
        tap(dialog.findViewById(R.id.id_publish_pk));
        runUntil(() -> dialog.findViewById(R.id.id_publish_pk_area).getVisibility() == View.VISIBLE);
        idle(300);
        tap(dialog.findViewById(R.id.id_publish_pk_picture));
        // The PK picture option starts the challenge screen with "selection_image" as its
        // selection.
        assertEquals("selection_image", next(ActCampusSetChallengeSend.class).getStringExtra("send_selection"));
    }

    /** Take video: the camera app hands its clip back as a file address; the video screen shows it and posts it. */
    @Test
    public void postsAVideoThatTheCameraHandsBackAsAFile() throws Exception {
        ActNewMain main = signIn(MOBILE);
        tap(main.findViewById(R.id.id_camera));
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.id_publish_video));
        runUntil(() -> dialog.findViewById(R.id.id_publish_video_area).getVisibility() == View.VISIBLE);
        idle(300);
        tap(dialog.findViewById(R.id.id_publish_video_take));
        Activity send = start(next(ActCampusVideoSend.class));
        Activity editor = startForResult(send);
        // 64 zero bytes in the temp directory are enough for a file: URI that the video screen can
        // point to.
        File clip = new File(System.getProperty("java.io.tmpdir"), "clip.mp4");
        Files.write(clip.toPath(), new byte[64]);
        // No camera app runs; the editor's pending request is consumed here and answered directly
        // with RESULT_OK and the file URI.
        Shadows.shadowOf(editor).receiveResult(Shadows.shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        returnResult(send, editor);
        assertTrue(seen(send.findViewById(R.id.id_message_video_play)));
        ((EditText) send.findViewById(R.id.id_campus_edit_content)).setText("A clip of the lake");
        tap(send.findViewById(R.id.id_campus_publish));
        runUntil(() -> call("GET", "/" + userId + "/myspace", MOBILE, null).contains("A clip of the lake"));
    }

    /** Micro video: a held press records with a microphone rate that the recorder takes. */
    @Test
    public void microVideoRecordsItsSoundAtARealSampleRate() throws Exception {
        // Registers a low-quality profile for camera 0 whose audio fields (AAC, 64000 bit/s, 44100
        // Hz, one channel) the recorder can read when it sets up.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_LOW,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 300000, 15, 320, 240, MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1));
        Activity recorder = openMicroVideo();
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, so the press is still held when the recorder's state is read.
        recorder.findViewById(R.id.id_touch).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Reads the activity's private field of that name by reflection to get the recorder that
        // the press set up.
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "mediaRecorder");
        int rate = Shadows.shadowOf(mediaRecorder).getAudioSamplingRate();
        // The message carries the actual rate, so a failure shows the value the recorder was
        // given.
        assertTrue("sampling rate " + rate, rate >= 8000 && rate <= 48000);
    }

    /** Micro video: a call that rings while nothing is recorded sends no video and keeps the screen. */
    @Test
    public void aCallWhileTheMicroVideoScreenWaitsSendsNothing() throws Exception {
        Activity recorder = openMicroVideo();
        TelephonyManager phone = (TelephonyManager) recorder.getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing state is set while nothing is being recorded, and the two-second idle gives
        // the screen time to react.
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(2000);
        assertTrue(!recorder.isFinishing());
        // A null result means no activity start is queued on the application at this point.
        assertEquals(null, Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity());
    }

    /** The publish dialog's video option, then Micro video: the recorder screen. */
    private Activity openMicroVideo() throws Exception {
        ActNewMain main = signIn(MOBILE);
        tap(main.findViewById(R.id.id_camera));
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.id_publish_video));
        runUntil(() -> dialog.findViewById(R.id.id_publish_video_area).getVisibility() == View.VISIBLE);
        idle(300);
        tap(dialog.findViewById(R.id.id_publish_video_micro));
        return start(next(ActRecordVideo.class));
    }

    @Test
    public void youthOlympicsCameraMenuClosesOnCancel() throws Exception {
        ActNewMain main = signIn(MOBILE);
        // The menu handler is called directly with the item id rather than by opening the menu.
        main.onMenuItemSelected2(R.id.id_tianyi); // the "+" menu's e-surfing item (for a Jiangsu telecom user)
        Activity surfing = start(next(ActESurfing.class));
        tap(surfing.findViewById(R.id.id_green_olympic));
        Activity olympics = start(next(ActCampusTheYouthOlympicGamesHome.class));
        tap(olympics.findViewById(R.id.id_campus_the_youth_olypic_games_home_btnCamera));
        idle(500);
        Dialog menu = ShadowDialog.getLatestDialog();
        // After cancel and another idle, the same dialog object must no longer be showing.
        tap(menu.findViewById(R.id.id_campus_pk_cacel));
        idle(500);
        assertTrue(!menu.isShowing());
        // Opened again, its Record voice opens the voice post's screen.
        tap(olympics.findViewById(R.id.id_campus_the_youth_olypic_games_home_btnCamera));
        idle(500);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_campus_pk_share_voice));
        next(ActCampusVoiceSend.class);
    }

    @Test
    public void postsASongPickedInTheMusicPickerWithAPhoto() throws Exception {
        mediaStore("photo1.png", "song1.mp3");
        ActNewMain main = signIn(MOBILE);
        tap(main.findViewById(R.id.id_camera));
        idle(500);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_publish_music));
        Activity send = start(next(ActCampusMusicSend.class));
        // Before a song and a photo are attached, Publish starts out disabled.
        assertTrue(!send.findViewById(R.id.id_campus_publish).isEnabled());
        // The post's head shows her avatar with her name, as the other send screens do.
        assertTrue(seen(send.findViewById(R.id.id_space_message_item_avatar)));
        tap(send.findViewById(R.id.id_message_item_music_group));
        Activity picker = startForResult(send);
        ListView songs = (ListView) picker.findViewById(R.id.id_loocha_base_list);
        runUntil(() -> songs.getChildCount() == 1); // the song's folder
        // The first click opens the folder; once song1 is listed, the same position picks the
        // song.
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        runUntil(() -> texts(picker).contains("song1"));
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        returnResult(send, picker);
        assertTrue(texts(send).contains("song1.mp3"));
        // A music post needs a photo too: the add cell's gallery, then the album.
        tap(send.findViewById(R.id.id_textview_add_image));
        idle(500);
        ListView choice = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        choice.performItemClick(choice.getChildAt(1), 1, 1); // the gallery
        Activity editor = startForResult(send);
        Activity album = startForResult(editor);
        GridView grid = (GridView) album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_image_grid);
        // Only one image cell is expected, because mediaStore files song1.mp3 under songs, not
        // images.
        runUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        tap(album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_browser_confirm));
        returnResult(editor, album);
        tap(editor.findViewById(com.teltano.loochadroid.photoedit.R.id.id_editor_confirm));
        returnResult(send, editor);
        ((EditText) send.findViewById(R.id.id_campus_edit_content)).setText("Song of the lake");
        // With song, photo and text in place, Publish becomes enabled.
        assertTrue(send.findViewById(R.id.id_campus_publish).isEnabled());
        tap(send.findViewById(R.id.id_campus_publish));
        runUntil(() -> call("GET", "/" + userId + "/myspace", MOBILE, null).contains("Song of the lake"));
        assertTrue(call("GET", "/" + userId + "/myspace", MOBILE, null).contains("song1.mp3"));
    }

    /** The first list in the view's tree. */
    private static ListView listIn(View view) {
        // Searches depth first: the loop runs only while the view is a ViewGroup and not itself a
        // ListView, and returns the first list found in its children in order. A leaf or a
        // ListView skips the loop and falls to the last line.
        for (int i = 0; !(view instanceof ListView) && view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        // Reached once no child held a list: the view is returned if it is a ListView, otherwise
        // null.
        return view instanceof ListView ? (ListView) view : null;
    }

    /** Starts the screen that the given one asked a result of. */
    private static Activity startForResult(Activity caller) throws Exception {
        // peek leaves the intent queued on the caller, so returnResult can later consume the same
        // request.
        return start(Shadows.shadowOf(caller).peekNextStartedActivityForResult().intent);
    }

    /** Waits for the screen to finish and hands its result to the caller. */
    private static void returnResult(Activity caller, Activity screen) throws Exception {
        // Waits until the callee has called finish, by which time its result code and data are
        // set.
        runUntil(screen::isFinishing);
        // Consumes the caller's queued request and delivers the callee's result code and intent as
        // if the system returned them.
        Shadows.shadowOf(caller).receiveResult(Shadows.shadowOf(caller).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        // Gives the caller a second to handle the result, so its views reflect it before the next
        // step.
        idle(1000);
    }

    /** The device's media store with the given images and songs (.mp3), newest first. */
    static void mediaStore(String... names) throws Exception {
        // These are the columns each query returns, whatever projection the caller asks for.
        String[] columns = {"_id", "_data", "date_added", "_display_name", "mime_type", "title", "duration"};
        java.util.List<Object[]> images = new java.util.ArrayList<>(), songs = new java.util.ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            File file = new File(System.getProperty("java.io.tmpdir"), names[i]);
            // Every file, image or song, gets the same bytes decoded from one Base64 string.
            Files.write(file.toPath(), Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
            boolean song = names[i].endsWith(".mp3");
            (song ? songs : images).add(new Object[]{i + 1, file.getAbsolutePath(), 100 - i, names[i],
                    song ? "audio/mpeg" : "image/png", names[i], 1000});
        }
        // Registered under the "media" authority, so the app's media-store queries reach this
        // provider; the lists are captured and read at query time.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Selection, arguments and sort order are ignored: any URI whose path contains "audio"
            // gets all songs, and every other URI gets all images.
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor rows = new MatrixCursor(columns);
                (uri.getPath().contains("audio") ? songs : images).forEach(rows::addRow);
                return rows;
            }
            // The remaining operations do nothing: they return null or 0 and change no rows.
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues v) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }
}
