package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.photoedit.ui.ActLoochaPhotoEditor;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.controls.tasks.AccountInsertTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import campusserver.CampusServer;

/**
 * The space message and profile jobs of a signed-in user, against the server stand-in: posting
 * a message with text and a photo on the send screen, which the user's space then lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceJobsTest {

    private static final String MOBILE = "13900000002";

    private CampusServer standIn;
    private String userId;

    @Before
    public void signIn() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test class may leave the app signed in
        standIn = standIn(null);
        userId = register("Ben", MOBILE);
        new AccountInsertTask("1").execute(MOBILE, PASSWORD);
        runUntil(LoochaSettings::isLoggedIn);
    }

    @After
    public void stopStandIn() {
        stop(standIn);
    }

    @Test
    public void postsTextAndPhotoThatTheUserSpaceLists() throws Exception {
        Intent intent = new Intent(BaseApplication.getInstance(), ActLoochaSContentSend.class);
        intent.putExtra("space_owner_id", userId);
        intent.putExtra("space_type", "0");
        intent.putExtra("message_type", "0");
        Activity send = Robolectric.buildActivity(ActLoochaSContentSend.class, intent).setup().get();
        ((EditText) send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Hello campus");
        // The user picks a photo from the gallery: the picker's result sends the message.
        com.teltano.loochadroid.utils.PhotoPicker.pickImage(send, 32);
        ShadowActivity shadow = Shadows.shadowOf(send);
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        ArrayList<String> files = new ArrayList<>();
        files.add(photo.getAbsolutePath());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("_result_file_list", files));
        runUntil(send::isFinishing);
        runUntil(() -> call("GET", "/" + userId + "/myspace", MOBILE, null).contains("Hello campus"));

        Activity space = openSpace("Hello campus");
        runUntil(() -> scrolledTo(list(space), BaseApplication.getInstance().getString(R.string.message_photo_desc, "1")));
        // Its detail shows the posted picture (1x1), loaded from the stand-in.
        next(ActLoochaPhotoEditor.class); // the picker's photo editor, started first
        tap(list(space).findViewById(R.id.id_space_message_item_group));
        Activity detail = start(next(ActCampusSpaceDetail.class));
        View picture = detail.findViewById(R.id.id_gallery_image_content);
        assertTrue(seen(picture));
        Field bitmap = BigLoadableImageView.class.getDeclaredField("bitmap");
        bitmap.setAccessible(true);
        runUntil(() -> bitmap.get(picture) != null);
        assertEquals(1, ((Bitmap) bitmap.get(picture)).getWidth());
    }

    @Test
    public void praisesAndCommentsAMessageOnItsDetailScreen() throws Exception {
        seed("Tell me more");
        tap(list(openSpace("Tell me more")).findViewById(R.id.id_space_message_item_group));
        ActivityController<? extends Activity> detailScreen = Robolectric.buildActivity(ActCampusSpaceDetail.class, next(ActCampusSpaceDetail.class)).setup();
        Activity detail = detailScreen.get();
        // The screen first loads the message's comments, whose answer the app also stores as the
        // message's praise count and flag, which its praise button then shows: like a user, the
        // test waits until that loading is over before it praises.
        View comments = detail.findViewById(R.id.id_loocha_base_list);
        runUntil(() -> !seen(((View) comments.getParent()).findViewById(R.id.id_campus_loading_area))
                && seen(detail.findViewById(R.id.id_button_prefer)));
        tap(detail.findViewById(R.id.id_button_prefer));
        runUntil(() -> call("GET", "/" + userId + "/myspace", MOBILE, null).contains("\"commendation_count\":\"1\""));
        runUntil(() -> find(detail.getWindow().getDecorView(), detail.getString(R.string.haspraised) + " 1") != null);

        tap(detail.findViewById(R.id.id_button_comment));
        detailScreen.pause();
        Activity comment = start(next(ActCampusCCommentSend.class));
        ((EditText) comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Nice one");
        tap(comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send));
        runUntil(() -> comment.isFinishing() && call("GET", "/" + userId + "/myspace", MOBILE, null).contains("\"comment_count\":\"1\""));
        detailScreen.resume();
        runUntil(() -> scrolledTo(((PullToRefreshListView) comments).getRefreshableView(), "Nice one"));
    }

    @Test
    public void deletesAMessageFromTheSpaceList() throws Exception {
        seed("Soon gone");
        ListView list = list(openSpace("Soon gone"));
        View item = list.findViewById(R.id.id_space_message_item_group);
        assertTrue(seen(item));
        item.performLongClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        String delete = BaseApplication.getInstance().getString(R.string.menu_space_message_delete);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (delete.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
            }
        }
        runUntil(() -> !call("GET", "/" + userId + "/myspace", MOBILE, null).contains("Soon gone"));
        runUntil(() -> find(list, "Soon gone") == null);
    }

    @Test
    public void readsAndUpdatesTheSignatureOnTheUserSpace() throws Exception {
        Activity space = start(new Intent(BaseApplication.getInstance(), ActUserSpace.class).putExtra("userId", userId));
        runUntil(() -> find(space.getWindow().getDecorView(), "Ben") != null);
        tap(space.findViewById(R.id.id_space_signature));
        ShadowActivity shadow = Shadows.shadowOf(space);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        Activity editor = start(request);
        ((EditText) editor.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Busy studying");
        tap(editor.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send));
        runUntil(editor::isFinishing);
        shadow.receiveResult(request, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
        runUntil(() -> call("GET", "/" + userId + "/campus/student", MOBILE, null).contains("\"signature\":\"Busy studying\""));
        runUntil(() -> find(space.getWindow().getDecorView(), "Busy studying") != null);
    }

    /** A message the user posted earlier, straight on the stand-in. */
    private void seed(String text) throws Exception {
        call("POST", "/" + userId + "/myspace/personal", MOBILE, "{\"space_type\":\"0\",\"message_type\":\"0\",\"owner\":\"" + userId
                + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"" + text + "\"}]}}");
    }

    /** Opens the user's own space and scrolls to the message with the given text; returns the space. */
    private Activity openSpace(String text) throws Exception {
        Activity screen = start(new Intent(BaseApplication.getInstance(), ActUserSpace.class).putExtra("userId", userId));
        runUntil(() -> scrolledTo(list(screen), text));
        return screen;
    }

    private static ListView list(Activity space) {
        return ((PullToRefreshListView) space.findViewById(R.id.id_loocha_space_list)).getRefreshableView();
    }

    /** Whether the list shows the text once the user scrolls past its header. */
    private static boolean scrolledTo(ListView list, String text) {
        list.setSelection(list.getHeaderViewsCount());
        return find(list, text) != null;
    }
}
