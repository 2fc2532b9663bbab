/*
 * Drives the app's start in Robolectric against a CampusServer that listens on the port
 * LoochaSettings reports, and sets up accounts over HTTP through register and call. Each test
 * starts the server, then sets serverUrl from LoochaSettings before any HTTP call, and stops the
 * server in a finally block so that a failed assertion still frees the port. Screens are opened
 * with start, which builds a controller, records it in running and lets pending work run; each
 * following step reads the intent the last screen launched through Jobs.next. NAME_ASCENDING runs
 * aCallNobody..., then aNewUser..., then startsSignsIn... last, which is why the first two reset
 * the signed-in flag when they finish.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActActivitiesHistory;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActProductGuide;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushToTalk;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolLocalSelect;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;

/**
 * The start as a user meets it, against the server stand-in on the app's own server address:
 * the launcher opens the product guide on a version's first start, then the not-signed-in main
 * screen; a user registered on the stand-in signs in on the app's sign-in screen and reaches the
 * main screen and its tabs. Each screen reached is printed with the texts that it shows.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {

    /**
     * Used both for the sign-up and as the Basic credentials "mobile:password" that call sends on
     * authenticated reads.
     */
    private static final String MOBILE = "13900000001";
    private static final String PASSWORD = "secret1";

    /**
     * Every controller that start built, so the first test can take them all down in lifecycle
     * order to act as a user leaving the app; JUnit makes a new instance per test, so the list
     * begins empty each time.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /**
     * Base of every call URL: if it is not set, the URL begins with "null" and new URL throws.
     */
    private String serverUrl;

    @Test
    public void startsSignsInAndOpensTheMainScreen() throws Exception {
        // The port comes from the app's own settings, so the app's requests reach this server with
        // no change to the app.
        CampusServer standIn = new CampusServer(Integer.parseInt(LoochaSettings.getWebServerPort()));
        standIn.start();
        serverUrl = LoochaSettings.getWebServerUrl();
        try {
            Activity nav = start(new Intent(BaseApplication.getInstance(), ActLoochaCampusNav.class));
            Activity guide = start(Jobs.next(ActProductGuide.class));
            ViewPager pages = (ViewPager) guide.findViewById(R.id.id_campus_guide);
            // Moves the pager to its last page, as swiping through the guide would, before the
            // enter button is tapped.
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            Jobs.idle(1000);
            Jobs.texts(guide);
            Jobs.tap(guide.findViewById(R.id.id_enter));
            start(Jobs.next(ActAnonymousMain.class));
            // Both the launcher and the guide must finish themselves, so that Back from the
            // not-signed-in screen does not return to them.
            assertTrue(nav.isFinishing() && guide.isFinishing());

            // The user leaves the app and starts it again: not signed in.
            for (ActivityController<? extends Activity> screen : running) {
                // Pause, stop and destroy in this order match what the system does when the app is
                // left; the controllers stay in the list.
                screen.pause().stop().destroy();
            }
            start(new Intent(BaseApplication.getInstance(), ActLoochaCampusNav.class));
            // Jobs.next expects ActAnonymousMain straight after the launcher, so the test fails if
            // the guide shows again on the second start.
            Activity anonymous = start(Jobs.next(ActAnonymousMain.class));
            // The page's title shows, and its gender rows sit below the buttons on top.
            assertTrue(Jobs.texts(anonymous).contains("TextView: Anonymous chat\n"));
            View loginButton = anonymous.findViewById(R.id.id_goto_login);
            // Window coordinates, index 1 being y: with the login button at y 100 and 48 high, the
            // male row must start at y 148 or lower down.
            int[] top = new int[2], man = new int[2];
            loginButton.getLocationInWindow(top);
            anonymous.findViewById(R.id.id_select_male).getLocationInWindow(man);
            assertTrue(man[1] >= top[1] + loginButton.getHeight());

            // With a campus profile made up front, the sign-in finishes at once instead of asking
            // for a profile.
            register("Ann", MOBILE, PASSWORD, true);
            Jobs.tap(anonymous.findViewById(R.id.id_goto_login));
            Activity login = start(Jobs.next(ActCampusRegisterAndLogin.class));
            type(login, R.id.id_loocha_enterprise_login_account, MOBILE);
            type(login, R.id.id_loocha_enterprise_login_password, PASSWORD);
            Jobs.tap(login.findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit));
            // The sign-in answers asynchronously, so the test waits for the screen to finish
            // before it checks the flag.
            Jobs.runUntil(login::isFinishing);
            assertTrue(LoochaSettings.isLoggedIn());

            ActNewMain main = (ActNewMain) start(Jobs.next(ActNewMain.class));
            int[] tabs = {R.id.id_tab_chat, R.id.id_tab_hi_classmates, R.id.id_tab_my, R.id.id_tab_school};
            for (int tab : tabs) {
                Thread.sleep(600); // the main screen takes one tab switch per half second
                Jobs.tap(main.findViewById(tab));
                // Each tab loads its content from the server; the wait lets that load land before
                // its texts are printed.
                Jobs.idle(3000);
                Jobs.texts(main);
            }
            // The foot bar: each tab's word and the camera's, and each tab's icon (the last tapped selected).
            assertTrue(Jobs.texts(main).contains("TextView: Chat\n   TextView: Campus\n   TextView: Camera\n   TextView: Hi classmate\n   TextView: Me\n"));
            // The school tab is the last one the loop taps, so its animator shows the second icon
            // view while the chat tab shows the plain one.
            View selected = main.findViewById(R.id.id_school_animator).findViewById(R.id.item_icon_2);
            View other = main.findViewById(R.id.id_chat_animator).findViewById(R.id.item_icon);
            assertTrue(Jobs.seen(selected) && selected.getBackground() != null && Jobs.seen(other) && other.getBackground() != null);
            // The signed-in user's name, from the profile on the stand-in, shows on the side pane.
            Jobs.openSidePane(main);
            assertTrue(Jobs.texts(main).contains(": Ann\n"));
            // The history of past activities (from the stand-in's data file) loads its first page.
            start(new Intent(BaseApplication.getInstance(), ActActivitiesHistory.class));
        } finally {
            standIn.stop();
        }
    }

    /** A user without a campus profile signs in, fills in the sign-in screen's profile panel and reaches the main screen. */
    @Test
    public void aNewUserCompletesTheProfileWhenSigningIn() throws Exception {
        CampusServer standIn = new CampusServer(Integer.parseInt(LoochaSettings.getWebServerPort()));
        standIn.start();
        serverUrl = LoochaSettings.getWebServerUrl();
        try {
            // No profile is made, so the sign-in has to ask for one; the returned id is kept to
            // read that profile back at the end.
            String id = register("Bob", MOBILE, PASSWORD, false);
            Activity anonymous = start(new Intent(BaseApplication.getInstance(), ActAnonymousMain.class));
            Jobs.tap(anonymous.findViewById(R.id.id_goto_login));
            Activity login = start(Jobs.next(ActCampusRegisterAndLogin.class));
            type(login, R.id.id_loocha_enterprise_login_account, MOBILE);
            type(login, R.id.id_loocha_enterprise_login_password, PASSWORD);
            Jobs.tap(login.findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit));
            // No profile yet: the sign-in asks for one instead of finishing.
            Jobs.runUntil(() -> Jobs.seen(login.findViewById(R.id.id_campus_register_profile_group)));
            assertTrue(!login.isFinishing());
            Jobs.tap(login.findViewById(R.id.id_sex_man));
            Jobs.tap(login.findViewById(R.id.id_school_university));
            // The picker lists the school dictionary that the stand-in serves; the user taps a school.
            Intent picker = Jobs.next(ActCampusSchoolLocalSelect.class);
            Activity schools = start(picker);
            AccountJobsTest.pick(schools, "North College");
            assertTrue(schools.isFinishing());
            // Robolectric does not deliver a started activity's result by itself: the picker's
            // result is handed back to the sign-in screen by hand, paired with the intent that
            // started it.
            Shadows.shadowOf(login).receiveResult(picker, Activity.RESULT_OK, Shadows.shadowOf(schools).getResultIntent());
            // The create button lies lower in the panel; it is scrolled into view first, as a user
            // would.
            Jobs.scrollTo(login.findViewById(R.id.id_campus_profile_create));
            Jobs.tap(login.findViewById(R.id.id_campus_profile_create));
            Jobs.runUntil(login::isFinishing);
            assertTrue(LoochaSettings.isLoggedIn());
            Activity main = start(Jobs.next(ActNewMain.class));
            Thread.sleep(600);
            Jobs.tap(main.findViewById(R.id.id_tab_chat));
            Jobs.idle(3000);
            // A new user has no conversations: the list says so, once loaded.
            assertTrue(Jobs.texts(main).contains("TextView: No data\n"));
            // The profile made on the panel is now on the stand-in, with the school picked there.
            String profile = call("GET", "/" + id + "/campus/student", MOBILE + ":" + PASSWORD, null);
            assertTrue(profile, profile.contains("\"name\":\"Bob\"") && profile.contains("North College"));
            // It belongs to the school's group, which the screens that need a school read.
            assertTrue(profile, profile.contains("\"school_group_id\":\"9007\""));
        } finally {
            standIn.stop();
            LoochaSettings.setLoggedIn(false); // the app's settings stay in memory: the start test that follows begins signed out
        }
    }

    /** A push-to-talk call that nobody answers: the call screen waits for an answer, and hanging up tells the friend of the call. */
    @Test
    public void aCallNobodyAnswersIsToldToTheFriend() throws Exception {
        CampusServer standIn = new CampusServer(Integer.parseInt(LoochaSettings.getWebServerPort()));
        standIn.start();
        serverUrl = LoochaSettings.getWebServerUrl();
        try {
            register("Ann", MOBILE, PASSWORD, true);
            // The friend's id goes into the call screen's extras; the friend's own credentials are
            // used later to read its messages.
            String friend = register("Bob", "13900000002", PASSWORD, true);
            LoochaSettings.setLoggedIn(false); // signed out, so the anonymous screen offers Login (as Jobs.signIn)
            Activity anonymous = start(new Intent(BaseApplication.getInstance(), ActAnonymousMain.class));
            Jobs.tap(anonymous.findViewById(R.id.id_goto_login));
            Activity login = start(Jobs.next(ActCampusRegisterAndLogin.class));
            type(login, R.id.id_loocha_enterprise_login_account, MOBILE);
            type(login, R.id.id_loocha_enterprise_login_password, PASSWORD);
            Jobs.tap(login.findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit));
            Jobs.runUntil(login::isFinishing);
            // Type 1: the caller's side of the call.
            Activity call = start(new Intent(BaseApplication.getInstance(), ActCampusPushToTalk.class)
                    .putExtra("Type", 1).putExtra("FriendId", friend));
            // Uses this class's own texts walk over the decor view, whose lines carry no
            // indentation, so the line match is exact.
            assertTrue(texts(call.getWindow().getDecorView()).contains("TextView: " + call.getString(R.string.waiting_answer_beep) + "\n"));
            Jobs.tap(call.findViewById(R.id.id_loocha_ptt_exit));
            // Hanging up must close the call screen at once.
            assertTrue(call.isFinishing());
            // A call that never started talking reaches the friend as content type 10 with no duration.
            String pm = "";
            for (int i = 0; i < 50 && !pm.contains("\"type\":\"10\""); i++) {
                Jobs.idle(200);
                pm = call("GET", "/" + friend + "/pm/all", "13900000002:" + PASSWORD, null);
            }
            // Exact fragment: content type "10", a null item and the message "0" for the call's
            // duration.
            assertTrue(pm, pm.contains("\"type\":\"10\",\"item\":null,\"message\":\"0\""));
        } finally {
            standIn.stop();
            LoochaSettings.setLoggedIn(false);
        }
    }

    /** Starts the activity as the system would, lets its work run and prints what it shows. */
    private Activity start(Intent intent) throws Exception {
        // Needs an explicit intent: the activity class is looked up from the component's class
        // name, and an intent without a component fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume so that it is shown as the
        // system would show it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        // Gives the screen's background loads time to finish before its texts are printed.
        Jobs.idle(3000);
        Jobs.texts(controller.get());
        return controller.get();
    }

    /** The call screen's texts (another area's screen, not yet laid out for a user): those of the views shown, a line each. */
    private static String texts(View view) {
        // A view adds its own line only while it is shown, with its text after "TextView: ".
        String texts = view instanceof TextView && view.isShown() ? "TextView: " + ((TextView) view).getText() + "\n" : "";
        // Children are walked only while the group itself is shown, so a hidden container hides
        // its whole subtree: a shown layout holding a shown "A" and a hidden "B" gives "TextView:
        // A\n".
        for (int i = 0; view instanceof ViewGroup && view.isShown() && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** Types the text into the screen's field, which the user must see. */
    private static void type(Activity screen, int field, String text) {
        // A field that the user cannot see fails the test instead of taking text silently.
        assertTrue(Jobs.seen(screen.findViewById(field)));
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Signs a user up over HTTP as the app's registration does: SMS code, account, campus profile if asked. */
    private String register(String name, String mobile, String password, boolean profile) throws Exception {
        // The server prints the SMS code to standard output in this same JVM, so the output is
        // captured around the code request only and restored in finally even if the request fails.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            call("GET", "/code?mobile=" + mobile + "&type=0", null, null);
        } finally {
            System.setOut(out);
        }
        // The captured output is echoed back so that the test log still shows it.
        System.out.print(console);
        // Reads the code digits from the line the server printed for this number; without such a
        // line the assertion fails.
        Matcher code = Pattern.compile("\\[sms to " + mobile + "\\] code (\\d+)").matcher(console.toString());
        assertTrue(code.find());
        // The fields go into the JSON unescaped, so they must hold no quotes or backslashes.
        String user = call("POST", "/register", null, "{\"name\":\"" + name + "\",\"mobile\":\"" + mobile
                + "\",\"password\":\"" + password + "\",\"code\":\"" + code.group(1) + "\"}");
        // The new user's id is the first string of digits under "id" in the response.
        Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(user);
        assertTrue(user, id.find());
        if (profile) {
            // The profile is made with the new user's own credentials, as the signed-in app would
            // make it.
            call("POST", "/" + id.group(1) + "/campus/student", mobile + ":" + password, "{\"name\":\"" + name + "\",\"gender\":2}");
        }
        System.out.println("-- signed up on the stand-in: " + name + " " + mobile + " (user " + id.group(1) + ")");
        return id.group(1);
    }

    /**
     * Sends one request to the server and returns its body as UTF-8; any status but 200 fails the
     * test.
     */
    private String call(String method, String path, String credentials, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        c.setRequestMethod(method);
        if (credentials != null) {
            // Basic authorization: Base64 of "mobile:password" in UTF-8.
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        if (json != null) {
            // Output is switched on only when there is a body, so GET requests go out without one.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream body = c.getOutputStream()) {
                body.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the status first means an error status fails with the code rather than with the
        // stream's exception.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
