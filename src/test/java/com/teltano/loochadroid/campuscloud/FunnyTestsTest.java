package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTest;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTestMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTestResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import campusserver.CampusServer;

/**
 * The funny tests of the stand-in's data file, from the campus tab's filter menu: the list, one
 * test taken on its page, its conclusion, and the list that then offers it again; a reply to
 * another user's comment on a test.
 */
@RunWith(RobolectricTestRunner.class)
public class FunnyTestsTest {

    private static final String MOBILE = "13900000236";

    private CampusServer standIn;
    private ActNewMain main;
    private String userId;

    @Before
    public void signIn() throws Exception {
        standIn = Jobs.standIn(null);
        userId = Jobs.register("Ann", MOBILE);
        main = Jobs.signIn(MOBILE);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void takesATestAndSeesItsConclusion() throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_school));
        Jobs.idle(1000);
        tap(main.findViewById(R.id.menu_image));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_test));
        Activity tests = Jobs.start(Jobs.next(ActCampusFunnyTestMain.class));
        // The test not taken for longest (the newest, when none was taken) heads the list.
        Jobs.runUntil(() -> Jobs.texts(tests).contains("TextView: Your campus pet\n")
                && Jobs.texts(tests).contains("TextView: Your study style\n"));

        Jobs.tap(tests.findViewById(R.id.id_start_test_text));
        Activity test = Jobs.start(Jobs.next(ActCampusFunnyTest.class));
        // The test's page reports through the app's script interface: first no answer picked, then "A".
        Object page = Shadows.shadowOf(webView(test.getWindow().getDecorView())).getJavascriptInterface("mobile_Android");
        Method unanswered = page.getClass().getMethod("onAnswerNoSelect");
        assertTrue(reachable(test, unanswered));
        unanswered.setAccessible(true);
        lastToast();
        unanswered.invoke(page);
        Jobs.idle(500);
        assertEquals(test.getString(R.string.campus_test_with_select_answer), lastToast());
        assertFalse(test.isFinishing());
        Method finished = page.getClass().getMethod("onTestFinished", String.class);
        assertTrue(reachable(test, finished));
        finished.setAccessible(true);
        finished.invoke(page, "A");
        Jobs.idle(500);
        Activity result = Jobs.start(Jobs.next(ActCampusFunnyTestResult.class));
        Jobs.runUntil(() -> Jobs.texts(result).contains("Your campus pet\nA library cat\n"));

        // Taken once, by this user: the stand-in counts it, and the list offers to take it again.
        assertTrue(Jobs.call("GET", "/" + userId + "/test/tests", MOBILE, null)
                .matches(".*\"commendation_count\":\"1\",\"commendation_flag\":\"0\",\"share_count\":\"0\",\"share_flag\":\"true\".*"));
        Jobs.runUntil(() -> Jobs.texts(tests).contains(tests.getString(R.string.str_campus_funny_test_again)));
    }

    /** A title row tapped heads the list: the card above shows that test instead. */
    @Test
    public void aTitleRowTappedShowsItsTestOnTheCard() throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_school));
        Jobs.idle(1000);
        tap(main.findViewById(R.id.menu_image));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_test));
        Activity tests = Jobs.start(Jobs.next(ActCampusFunnyTestMain.class));
        Jobs.runUntil(() -> Jobs.texts(tests).contains("TextView: Your campus pet\n")
                && Jobs.texts(tests).contains("TextView: Your study style\n"));
        View row = Jobs.find(tests.getWindow().getDecorView(), "Your study style");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        Jobs.tap(row);
        Jobs.runUntil(() -> Jobs.texts(tests).split("TextView: Your study style\n", -1).length == 3 && !Jobs.texts(tests).contains("Your campus pet"));
    }

    /** A comment that another user left on a test, answered from the test's comments (the list's comment button). */
    @Test
    public void repliesToACommentOnATest() throws Exception {
        String bob = Jobs.register("Bob", "13900000237");
        // The list offers a test's comments once she has taken it (its conclusion asked for).
        Jobs.call("GET", "/" + userId + "/test/7003/conclusion?answer=A", MOBILE, null);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_school));
        Jobs.idle(1000);
        tap(main.findViewById(R.id.menu_image));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_test));
        Activity tests = Jobs.start(Jobs.next(ActCampusFunnyTestMain.class));
        Jobs.runUntil(() -> Jobs.texts(tests).contains("TextView: Your campus pet\n"));
        Jobs.tap(tests.findViewById(R.id.id_start_test_comment));
        Intent open = Jobs.next(ActCampusFunnyTestResult.class);
        Jobs.call("POST", "/" + bob + "/test/space/1/" + open.getStringExtra("funny_message_id") + "/comment", "13900000237",
                "{\"comments\":[{\"comment\":[{\"type\":\"0\",\"message\":\"Cats rule\"}]}]}");
        Activity comments = Jobs.start(open);
        Jobs.runUntil(() -> Jobs.texts(comments).contains("Cats rule"));
        View row = Jobs.find(comments.getWindow().getDecorView(), "Cats rule");
        while (row.findViewById(R.id.id_space_comment_item_group) == null) {
            row = (View) row.getParent();
        }
        Jobs.tap(row.findViewById(R.id.id_space_comment_item_group));
        Intent replyIntent = Jobs.next(ActCampusCCommentSend.class);
        // A test's comment goes to test/space under the test's publisher (SpaceMessageHandler).
        assertEquals("7", replyIntent.getStringExtra("space_type"));
        assertEquals("1", replyIntent.getStringExtra("space_owner_id"));
        Activity reply = Jobs.start(replyIntent);
        ((EditText) reply.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Dogs too");
        reply.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send).performClick();
        Jobs.runUntil(reply::isFinishing);
        Jobs.runUntil(() -> Jobs.texts(comments).contains("Dogs too"));
    }

    /** The text of the app's last toast since the previous call (its toasts go through its alert service). */
    private static String lastToast() {
        String text = null;
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
            text = i.hasExtra("toast_param_message") ? i.getStringExtra("toast_param_message") : text;
        }
        return text;
    }

    /** A tap as the finger gives it: the campus tab's menu button takes touches, not clicks. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a page's script reaches the bridge method: every public one below target 17 (Android 4.2), from 17 on only one marked @JavascriptInterface. */
    private static boolean reachable(Activity activity, Method method) {
        return activity.getApplicationInfo().targetSdkVersion < 17 || method.isAnnotationPresent(JavascriptInterface.class);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
