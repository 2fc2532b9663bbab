/*
 * Helpers that the job tests call in a fixed order. standIn starts a CampusServer on the port the
 * app's settings name, and register or account create users over HTTP through call. signIn then
 * drives the app's own screens to the main screen, and stop ends background work before it stops
 * the server. Screens are built with Robolectric by start or startShown and advanced by pumping
 * the main looper with idle, while seen, tap, find and texts look only at views a user could see.
 * The app's settings singletons, the AsyncTask pool and the push connection thread outlive each
 * test, so every standIn must be paired with stop.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.utils.ServerSettingManager;
import com.teltano.loochadroid.BroadcastActions;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;

/**
 * Steps that the job tests share: the server stand-in on the app's own address, users signed up on
 * it, the sign-in through the app's own screens up to the main screen, and the screens' texts.
 * Every user has the password {@link #PASSWORD}.
 */
public final class Jobs {

    /**
     * register sends it in the sign-up body and call sends it in every Basic-auth header, so one
     * change here keeps both in step.
     */
    public static final String PASSWORD = "secret1";

    private Jobs() {
    }

    /** The stand-in on the app's server port, started, with the operators' content of the given file (null: the default one). */
    public static CampusServer standIn(File content) throws Exception {
        // Runs before the server starts, so sign-ins recorded by earlier tests do not count toward
        // this device's account limit.
        newDevice();
        // The port comes from the app's own setting, so the app's requests reach this server
        // unchanged; parseInt throws if the setting is not a number.
        int port = Integer.parseInt(LoochaSettings.getWebServerPort());
        CampusServer server = content == null ? new CampusServer(port) : new CampusServer(port, content);
        server.start();
        return server;
    }

    /**
     * Stops the stand-in and leaves the app signed out (its settings stay in memory between tests).
     * First the AsyncTasks that the test's screens started end (at most 10 s) and their results are
     * delivered, so that none lands in the next test's app (a late sign-in check would sign it in);
     * and the push connection thread, which outlives each test's app, is paused in its wait, as its
     * keep-alive writes settings that Robolectric resets between tests. A sign-in's service resumes it.
     */
    public static void stop(CampusServer server) {
        // The cast gives access to getActiveCount and getQueue, which the wait loop below needs.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ConnectionService connection = ConnectionService.getInstance();
        // Pausing comes first so that the loop can then wait for the thread to settle in its wait.
        connection.pauseService();
        try {
            // Each pass waits while a task runs or is queued, or while the connection thread is
            // not yet waiting; after 10 s the loop gives up without an assertion and the teardown
            // goes on.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || !waiting(connection)); ) {
                // Pumping the main looper here delivers results that finished tasks posted, so
                // those tasks can complete.
                idle(100);
            }
            // One more round delivers results posted by tasks that ended during the last pass.
            idle(100);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the server is still stopped below.
            Thread.currentThread().interrupt();
        }
        server.stop();
        // Settings stay in memory, so without this the next test would start already signed in.
        LoochaSettings.setLoggedIn(false);
        newDevice();
    }

    /** Whether the thread has not started or waits in its own run loop. */
    private static boolean waiting(Thread thread) {
        // Frames come top-first, so a thread parked in Object.wait has Object frames before its
        // own.
        StackTraceElement[] at = thread.getStackTrace();
        int i = 0;
        while (i < at.length && at[i].getClassName().equals(Object.class.getName())) {
            i++;
        }
        // For example, the stack [Object.wait, <thread class>.run, ...] skips one frame, so i is
        // 1, and frame 1 is run of the thread's runtime class, which gives true. A thread busy in
        // any other method, or not inside Object at the top (i is 0), gives false.
        return !thread.isAlive() || i > 0 && i < at.length && at[i].getClassName().equals(thread.getClass().getName())
                && at[i].getMethodName().equals("run");
    }

    /**
     * Each test is a new device: the app's settings held in memory since earlier tests forget the
     * accounts signed in on it, of which the app lets one device have five.
     */
    private static void newDevice() {
        // Clearing the list forgets every account recorded as signed in on this device.
        ServerSettingManager.getInstance().getSetting().loginAccounts = null;
    }

    /** Signs a user up over HTTP as the app's registration does (SMS code, account, campus profile); returns the user id. */
    public static String register(String name, String mobile) throws Exception {
        // account does the SMS code and the account itself; only the campus profile is added here.
        String id = account(name, mobile);
        // The profile is posted with the new user's own Basic-auth credentials; the name goes into
        // the JSON as it is, so it must hold no quote or backslash.
        call("POST", "/" + id + "/campus/student", mobile, "{\"name\":\"" + name + "\",\"gender\":2}");
        return id;
    }

    /** An account whose sign-up stopped before its campus profile; the user id. */
    public static String account(String name, String mobile) throws Exception {
        // The server prints the SMS code to the console, so System.out is captured during the code
        // request and restored in finally even when the call fails.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            call("GET", "/code?mobile=" + mobile + "&type=0", null, null);
        } finally {
            System.setOut(out);
        }
        // A captured line "[sms to 13900000020] code 4711" gives group 1 "4711"; the mobile goes
        // into the pattern as it is, so it must hold no regex metacharacters.
        Matcher code = Pattern.compile("\\[sms to " + mobile + "\\] code (\\d+)").matcher(console.toString());
        assertTrue(code.find());
        // The code read from the console is sent back with the account data, as the app's
        // registration form would.
        String user = call("POST", "/register", null, "{\"name\":\"" + name + "\",\"mobile\":\"" + mobile
                + "\",\"password\":\"" + PASSWORD + "\",\"code\":\"" + code.group(1) + "\"}");
        // The id is expected as a quoted string of digits in the answer; on failure the whole body
        // becomes the assertion message.
        Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(user);
        assertTrue(user, id.find());
        return id.group(1);
    }

    /** Signs the user in on the app's own sign-in screen, from the not-signed-in main screen; returns the main screen. */
    public static ActNewMain signIn(String mobile) throws Exception {
        // The device starts signed out, so the anonymous screen offers Login (an earlier test's late sign-in task may have set it).
        LoochaSettings.setLoggedIn(false);
        // The anonymous main screen is where a signed-out user finds Login.
        Activity anonymous = start(new Intent(BaseApplication.getInstance(), ActAnonymousMain.class));
        tap(anonymous.findViewById(R.id.id_goto_login));
        // next fails unless the Login tap started the sign-in screen.
        Activity login = start(next(ActCampusRegisterAndLogin.class));
        EditText account = (EditText) login.findViewById(R.id.id_loocha_enterprise_login_account);
        EditText password = (EditText) login.findViewById(R.id.id_loocha_enterprise_login_password);
        // Both fields must be on screen before they are filled, as a user would see them.
        assertTrue("the sign-in form does not show", seen(account) && seen(password));
        account.setText(mobile);
        password.setText(PASSWORD);
        // This id comes from the app module's R, not this package's.
        tap(login.findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit));
        // The sign-in answer arrives in the background, and the screen finishes only after it
        // succeeds.
        runUntil(login::isFinishing);
        assertTrue(LoochaSettings.isLoggedIn());
        // Robolectric records startService requests without running them, so the service is
        // started by hand before the main screen.
        startService();
        // The successful sign-in asked for the main screen, which next checks and start then
        // builds.
        return (ActNewMain) start(next(ActNewMain.class));
    }

    /** Starts the service that the app asked for (its sign-in does), as the system would: it syncs once and schedules the repeating sync. */
    public static void startService() {
        // The loop drains every recorded service start, so ones for other services are dropped;
        // startCommand passes flags 0 and start id 1.
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
            if (CampusCloudService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(CampusCloudService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** Starts the activity as the system would and lets its first work run. */
    public static Activity start(Intent intent) throws Exception {
        // The class is read from the intent's component, so an intent that names a non-Activity
        // throws here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and the first layout, so views have sizes for seen.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 2000 ms is 20 rounds of 100 ms on the looper clock.
        idle(2000);
        return activity;
    }

    /**
     * Starts the activity as {@link #start} does, but the AsyncTasks that its creation starts run
     * once it is shown, after its first query: on a device the server answers later than that,
     * while the stand-in may answer within the start, and a list that a picker saves between its
     * query and that query's delivery is never shown.
     */
    public static Activity startShown(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // While the override is in place, each AsyncTask that creation starts is only recorded,
        // not run.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Activity activity;
        try {
            activity = Robolectric.buildActivity(type, intent).setup().get();
        } finally {
            // The override is reset in finally so that later starts run tasks normally even if
            // setup throws.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The held tasks then run one after another in the order they were started, after the
        // screen is shown.
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        idle(2000);
        return activity;
    }

    /** The activity that the app started last, which must be of the given class. */
    public static Intent next(Class<? extends Activity> type) {
        // Every recorded start is drained, so only the last one is checked and earlier ones are
        // dropped.
        Intent next = null;
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null; ) {
            next = i;
        }
        // With no start at all, the expected class name is compared with null and the assertion
        // fails.
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** The app's periodic data sync, as its alarm sends it (each part refreshes at most every 5 s). */
    public static void sync() throws Exception {
        // Five seconds pass first so that each part's refresh interval has run out since its last
        // sync.
        Thread.sleep(5000);
        fireSyncAlarm();
        idle(4000);
    }

    /** Fires the repeating sync's alarm, which the app's service scheduled when it started and which must be there. */
    public static void fireSyncAlarm() throws Exception {
        PendingIntent repeat = null;
        AlarmManager alarms = (AlarmManager) BaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // If several alarms carry the sync action, the last one listed is the one fired.
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && BroadcastActions.dataSyncRepeatAction.equals(Shadows.shadowOf(alarm.operation).getSavedIntent().getAction())) {
                repeat = alarm.operation;
            }
        }
        // The assertion fails when the service was never started, as startService does after
        // sign-in.
        assertTrue(repeat != null);
        repeat.send();
    }

    /** Whether a user sees the view: shown, with a width and a height, and some part of it inside the window. */
    public static boolean seen(View view) {
        // getGlobalVisibleRect returns false for a view clipped away entirely, even when it is
        // shown and sized.
        return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    /** Clicks the view as a user would, which fails unless the user sees it ({@link #seen}). */
    public static void tap(View view) {
        assertTrue("not on the screen: " + view, seen(view));
        // performClick runs the click listener directly on the test thread, without touch events.
        view.performClick();
    }

    /** Opens the side pane as a user does, by tapping the avatar on the head's navigation button; the pane must be open after. */
    public static void openSidePane(Activity screen) throws Exception {
        ViewGroup navigation = (ViewGroup) screen.findViewById(R.id.navigation_image_button);
        // Only the first visible child is tapped; if none is visible, nothing is tapped and the
        // isOpen assertion below fails.
        for (int i = 0; i < navigation.getChildCount(); i++) {
            if (seen(navigation.getChildAt(i))) {
                tap(navigation.getChildAt(i));
                break;
            }
        }
        // The pane slides open over time, so the looper runs before the check.
        idle(1000);
        assertTrue(((HorizontalScrollSupportSlidingPaneLayout) screen.findViewById(R.id.sliding_pane_layout)).isOpen());
    }

    /** Scrolls the screen to the view as a user's swipe would, so that it comes on the screen. */
    public static void scrollTo(View view) {
        // The rectangle is in the view's own coordinates and covers all of it; true asks for an
        // immediate scroll.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
    }

    /** The texts that the activity shows (only views that a user sees), a line each ("   TextView: text"), printed too. */
    public static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        // Each collected line begins with a newline, so the printout reads "== ActX" followed by
        // one line per text.
        System.out.println("== " + activity.getClass().getSimpleName() + texts);
        // The added newline lets callers match a whole line, such as contains("TextView: Hi\n").
        return texts + "\n";
    }

    private static void collect(View view, StringBuilder texts) {
        // An unseen view cuts off its whole subtree, since a hidden parent hides its children.
        if (!seen(view)) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint in brackets, so an empty EditText hinted "Name" gives
            // "EditText: [Name]"; with no text and no hint, nothing is added.
            CharSequence shown = text.getText().length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : text.getText();
            if (shown.length() > 0) {
                texts.append("\n   ").append(view.getClass().getSimpleName()).append(": ").append(shown);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The view that a user sees ({@link #seen}) whose text is the given one, or null. */
    public static View find(View view, String text) {
        // The search is depth-first, so the first match in child order wins, and hidden subtrees
        // are skipped.
        if (!seen(view)) {
            return null;
        }
        // contentEquals compares characters, so styled text matches by its content.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper, and with it what background threads post to it, for a while. */
    public static void idle(long millis) throws InterruptedException {
        // The time goes in 100 ms steps rounded up: 250 gives three steps, and 0 gives none.
        for (long t = 0; t < millis; t += 100) {
            // idleFor moves the paused looper's clock and runs what became due, including posts
            // from background threads.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives background threads time to work between steps, so 2000 ms
            // on the looper takes about 200 ms of wall time.
            Thread.sleep(10);
        }
    }

    /**
     * Unlike BooleanSupplier, a check may throw, so checks can make HTTP calls.
     */
    public interface Check {
        boolean done() throws Exception;
    }

    /** Runs the main looper until the check holds (at most 30 s), then asserts it. */
    public static void runUntil(Check check) throws Exception {
        // The 30 s limit is wall time, while each round moves the looper clock by 200 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!check.done() && System.currentTimeMillis() < end) {
            idle(200);
        }
        // The check runs once more after the loop, so it is the final result that is asserted.
        assertTrue(check.done());
    }

    /**
     * Runs the main looper until the app's background work has ended (at most 30 s): no AsyncTask
     * runs or waits, the database thread is idle, and the main looper has nothing due. A screen
     * whose later loads rewrite what it shows has then shown their result, as a user waits for.
     */
    public static void settle() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The database thread pool is watched as well, since its work posts results to the main
        // looper.
        TaskExecutor database = TaskExecutor.getInstance();
        // All five conditions must hold at the same moment; a task that queues another keeps the
        // wait going.
        runUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && database.getActiveCount() == 0
                && database.getQueue().isEmpty() && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** One request to the stand-in as the given user (null: none); the answer's body, which must come with HTTP 200. */
    public static String call(String method, String path, String mobile, String json) throws Exception {
        // The base URL is the app's own server setting, so requests reach the same server the app
        // uses.
        HttpURLConnection c = (HttpURLConnection) new URL(LoochaSettings.getWebServerUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (mobile != null) {
            // With Basic auth the user's mobile is the user name and PASSWORD is the password.
            c.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((mobile + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
        }
        if (json != null) {
            // setDoOutput is what lets the connection send a request body.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream body = c.getOutputStream()) {
                body.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request; any status other than 200 fails here with the path as
        // the message, before the body is read.
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
