package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;

/**
 * The space message and profile jobs of a signed-in user, against the server stand-in: posting
 * a message with text and a photo on the send screen, which the user's space then lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceJobsTest {

    private static final String MOBILE = "13900000002";
    private static final String PASSWORD = "secret2";

    private CampusServer standIn;
    private String userId;

    @Before
    public void signIn() throws Exception {
        standIn = new CampusServer(Integer.parseInt(LoochaSettings.getWebServerPort()));
        standIn.start();
        userId = register("Ben");
        new AccountInsertTask("1").execute(MOBILE, PASSWORD);
        runUntil(LoochaSettings::isLoggedIn);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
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
        runUntil(() -> call("GET", "/" + userId + "/myspace", "").contains("Hello campus"));

        ListView list = openSpace("Hello campus");
        assertTrue(texts(list).contains(BaseApplication.getInstance().getString(R.string.message_photo_desc, "1")));
    }

    @Test
    public void praisesAndCommentsAMessageOnItsDetailScreen() throws Exception {
        seed("Tell me more");
        openSpace("Tell me more").findViewById(R.id.id_space_message_item_group).performClick();
        ActivityController<? extends Activity> detailScreen = Robolectric.buildActivity(ActCampusSpaceDetail.class, next(ActCampusSpaceDetail.class)).setup();
        Activity detail = detailScreen.get();
        runUntil(() -> detail.findViewById(R.id.id_button_prefer) != null);
        detail.findViewById(R.id.id_button_prefer).performClick();
        runUntil(() -> call("GET", "/" + userId + "/myspace", "").contains("\"commendation_count\":\"1\""));
        runUntil(() -> ((TextView) detail.findViewById(R.id.id_button_prefer)).getText().toString().equals(detail.getString(R.string.haspraised) + " 1"));

        detail.findViewById(R.id.id_button_comment).performClick();
        detailScreen.pause();
        Activity comment = start(next(ActCampusCCommentSend.class));
        ((EditText) comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Nice one");
        comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send).performClick();
        runUntil(() -> comment.isFinishing() && call("GET", "/" + userId + "/myspace", "").contains("\"comment_count\":\"1\""));
        detailScreen.resume();
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        runUntil(() -> scrolledTo(comments, "Nice one"));
    }

    @Test
    public void deletesAMessageFromTheSpaceList() throws Exception {
        seed("Soon gone");
        ListView list = openSpace("Soon gone");
        list.findViewById(R.id.id_space_message_item_group).performLongClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        String delete = BaseApplication.getInstance().getString(R.string.menu_space_message_delete);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (delete.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
            }
        }
        runUntil(() -> !call("GET", "/" + userId + "/myspace", "").contains("Soon gone"));
        runUntil(() -> !texts(list).contains("Soon gone"));
    }

    /** A message the user posted earlier, straight on the stand-in. */
    private void seed(String text) {
        call("POST", "/" + userId + "/myspace/personal", "{\"space_type\":\"0\",\"message_type\":\"0\",\"owner\":\"" + userId
                + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"" + text + "\"}]}}");
    }

    /** Opens the user's own space and scrolls to the message with the given text; returns the list. */
    private ListView openSpace(String text) throws Exception {
        Activity screen = start(new Intent(BaseApplication.getInstance(), ActUserSpace.class).putExtra("userId", userId));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.id_loocha_space_list)).getRefreshableView();
        runUntil(() -> scrolledTo(list, text));
        return list;
    }

    /** Whether the list shows the text once the user scrolls past its header. */
    private static boolean scrolledTo(ListView list, String text) {
        list.setSelection(list.getHeaderViewsCount());
        return texts(list).contains(text + "\n");
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity that the app started last, which must be of the given class. */
    private static Intent next(Class<? extends Activity> type) {
        Intent next = null;
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null; ) {
            next = i;
        }
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Runs the main looper, and with it what background threads post to it, until done. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs a user up on the stand-in as the app's registration does; returns the user's id. */
    private String register(String name) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            call("GET", "/code?mobile=" + MOBILE + "&type=0", null);
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("code (\\d+)").matcher(console.toString());
        assertTrue(code.find());
        Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(call("POST", "/register", "{\"name\":\"" + name + "\",\"mobile\":\""
                + MOBILE + "\",\"password\":\"" + PASSWORD + "\",\"code\":\"" + code.group(1) + "\"}"));
        assertTrue(id.find());
        userId = id.group(1);
        call("POST", "/" + userId + "/campus/student", "{\"name\":\"" + name + "\",\"gender\":2}");
        return userId;
    }

    /** A request to the stand-in, signed as the user once one is registered. */
    private String call(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(LoochaSettings.getWebServerUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (userId != null) {
                c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((MOBILE + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
            }
            if (json != null && !json.isEmpty()) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream body = c.getOutputStream()) {
                    body.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
