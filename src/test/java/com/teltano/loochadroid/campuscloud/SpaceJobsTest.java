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
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.ui.controls.tasks.AccountInsertTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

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

        Intent space = new Intent(BaseApplication.getInstance(), ActUserSpace.class).putExtra("userId", userId);
        Activity spaceScreen = Robolectric.buildActivity(ActUserSpace.class, space).setup().get();
        ListView list = ((PullToRefreshListView) spaceScreen.findViewById(R.id.id_loocha_space_list)).getRefreshableView();
        runUntil(() -> {
            list.setSelection(list.getHeaderViewsCount()); // the user scrolls past the space's header
            return texts(list).contains("Hello campus\n") && texts(list).contains(spaceScreen.getString(R.string.message_photo_desc, "1"));
        });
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
