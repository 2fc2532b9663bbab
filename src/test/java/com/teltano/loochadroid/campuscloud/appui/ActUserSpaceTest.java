/*
 * Starts a local CampusServer on the app's configured port, signs up a user over HTTP, signs in
 * through the login screen, then opens the user space and checks its texts. Sign-up needs a code
 * that the server prints to standard output, so output is captured around the code request. The
 * server is stopped in finally, which frees the port even when a check fails.
 */
package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;

/** The signed-in user's own space shows the user's name and how many logs the space holds. */
@RunWith(RobolectricTestRunner.class)
public class ActUserSpaceTest {

    @Test
    public void showsTheUsersOwnSpace() throws Exception {
        // Uses the app's configured port, so the app's own requests reach this server.
        CampusServer standIn = new CampusServer(Integer.parseInt(LoochaSettings.getWebServerPort()));
        standIn.start();
        try {
            String mobile = "13900000003";
            PrintStream out = System.out;
            ByteArrayOutputStream console = new ByteArrayOutputStream();
            // Output is redirected so the printed code can be read; the original stream comes back
            // in finally even if the request throws.
            System.setOut(new PrintStream(console, true));
            try {
                call("GET", "/code?mobile=" + mobile + "&type=0", null, null);
            } finally {
                System.setOut(out);
            }
            // Takes the first run of digits after "code " in the captured output.
            Matcher code = Pattern.compile("code (\\d+)").matcher(console.toString());
            assertTrue(code.find());
            // Registration answers with JSON holding the new id as a quoted digit string, and that
            // id is also the path prefix for the profile call.
            Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(call("POST", "/register", null,
                    "{\"name\":\"Cid\",\"mobile\":\"" + mobile + "\",\"password\":\"secret1\",\"code\":\"" + code.group(1) + "\"}"));
            assertTrue(id.find());
            // Creates the campus profile with the mobile and password as Basic credentials; the
            // name Cid is what the space must show later.
            call("POST", "/" + id.group(1) + "/campus/student", mobile + ":secret1", "{\"name\":\"Cid\",\"gender\":1}");

            Activity login = Robolectric.buildActivity(ActCampusRegisterAndLogin.class).setup().get();
            ((EditText) login.findViewById(R.id.id_loocha_enterprise_login_account)).setText(mobile);
            ((EditText) login.findViewById(R.id.id_loocha_enterprise_login_password)).setText("secret1");
            login.findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit).performClick();
            // Up to 300 rounds of 100 ms looper time, 30 seconds in all, stopping as soon as the
            // login screen finishes.
            for (int i = 0; i < 300 && !login.isFinishing(); i++) {
                idle(100);
            }
            assertTrue(LoochaSettings.isLoggedIn());

            Activity space = Robolectric.buildActivity(ActUserSpace.class).setup().get();
            // 3000 ms is 30 steps of the helper below, giving the space time to load the profile.
            idle(3000);
            String texts = Jobs.texts(space);
            assertTrue(texts, texts.contains("TextView: Cid\n"));
            // A new user has no logs, so the count string is formatted with 0.
            assertTrue(texts, texts.contains("TextView: " + space.getString(R.string.number_logs, 0) + "\n"));
            // No spinner stays over the title bar once the space shows.
            assertFalse(Jobs.seen(space.findViewById(R.id.id_custom_progress)) || Jobs.seen(space.findViewById(R.id.id_campus_loading_pb)));
        } finally {
            standIn.stop();
        }
    }

    /**
     * Advances the main looper in 100 ms steps with a 10 ms real sleep between them, so other
     * threads can post results. A value that is not a multiple of 100 rounds up: 250 gives three
     * steps (t = 0, 100, 200).
     */
    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Sends one request and returns its body as UTF-8 text. Basic auth is added when credentials
     * are given, and a JSON body when json is given.
     */
    private static String call(String method, String path, String credentials, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LoochaSettings.getWebServerUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (credentials != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream body = c.getOutputStream()) {
                body.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the code sends the request; any status other than 200 fails before the body is
        // read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
