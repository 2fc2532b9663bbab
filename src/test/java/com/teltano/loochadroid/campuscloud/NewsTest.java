package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusContentDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPush;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushClassify;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolInfo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushCollegeNews;
import com.teltano.loochadroid.campuscloud.ui.ActCampusStreetView;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import campusserver.CampusServer;

/**
 * News and information of the data file: from the campus tab's menu the newest item heads the news
 * page, a type's list, an item's detail and its comments; the college news from its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static final String MOBILE = "13900002405";

    private CampusServer standIn;
    private String userId;

    @Before
    public void signIn() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test may leave its user signed in
        standIn = Jobs.standIn(null);
        userId = Jobs.register("Nia", MOBILE);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void newsPageAndATypesList() throws Exception {
        ActNewMain main = Jobs.signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_school));
        Jobs.idle(1000);
        tap(main.findViewById(R.id.menu_image));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_daqian_world));
        Activity classify = Jobs.start(Jobs.next(ActCampusPushClassify.class));
        Jobs.runUntil(() -> Jobs.texts(classify).contains("Relay team breaks the record"));
        // Each type lists its items (each with its picture, as the app keeps them).
        Jobs.tap(classify.findViewById(R.id.id_activity_sports));
        Activity sports = Jobs.start(Jobs.next(ActCampusPush.class));
        Jobs.runUntil(() -> Jobs.texts(sports).contains("Relay team breaks the record") && Jobs.texts(sports).contains("Basketball final on Sunday"));
        sports.finish();
        // Jokes, horoscopes and headlines list the data file's items of their type too.
        Jobs.tap(classify.findViewById(R.id.id_activity_jokes));
        Activity jokes = Jobs.start(Jobs.next(ActCampusPush.class));
        Jobs.runUntil(() -> Jobs.texts(jokes).contains("Why did the student bring a ladder?"));
        jokes.finish();
        Jobs.tap(classify.findViewById(R.id.id_activity_entertaiment));
        Activity list = Jobs.start(Jobs.next(ActCampusPush.class));
        Jobs.runUntil(() -> Jobs.texts(list).contains("Film night on the lawn") && Jobs.texts(list).contains("Campus band wins the city contest"));
        // The newest item's type mark and word head it, above its picture and title (not over the title).
        Rect mark = new Rect();
        Rect title = new Rect();
        assertTrue(list.findViewById(R.id.id_image_push_icon).getGlobalVisibleRect(mark) && list.findViewById(R.id.id_campus_push_title_head).getGlobalVisibleRect(title));
        assertTrue(title.top >= mark.bottom);
        Jobs.tap(list.findViewById(R.id.id_campus_push_image_head));
        ActivityController<ActCampusContentInfoDetail> detailScreen = Robolectric.buildActivity(ActCampusContentInfoDetail.class, Jobs.next(ActCampusContentInfoDetail.class)).setup();
        Activity detail = detailScreen.get();
        Jobs.runUntil(() -> Jobs.texts(detail).contains("TextView: The campus band played three songs and won the city contest.\n"));
        // Her praise of it is stored on the stand-in and raises its count (tapped once the detail's
        // own loads have ended: its comments' load rewrites the counts that the praise sets).
        Jobs.settle();
        Jobs.tap(detail.findViewById(R.id.id_button_prefer));
        Jobs.runUntil(() -> Jobs.texts(detail).contains(detail.getString(R.string.haspraised) + " 1\n"));
        assertTrue(Jobs.call("GET", "/" + userId + "/information/301", MOBILE, null).contains("\"commendation_count\":\"1\",\"commendation_flag\":\"true\""));
        // A comment on it is stored on the stand-in and listed under it.
        Jobs.tap(detail.findViewById(R.id.id_button_comment));
        detailScreen.pause();
        Activity comment = Jobs.start(Jobs.next(ActCampusCCommentSend.class));
        ((EditText) comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Well played");
        comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send).performClick();
        Jobs.runUntil(() -> comment.isFinishing() && Jobs.call("GET", "/" + userId + "/information/301/comments", MOBILE, null).contains("\"comment_count\":\"1\""));
        detailScreen.resume();
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.id_loocha_space_list)).getRefreshableView();
        Jobs.runUntil(() -> {
            comments.setSelection(comments.getHeaderViewsCount());
            return Jobs.texts(detail).contains("Well played\n");
        });
    }

    @Test
    public void plainDetailAsksForItsContent() throws Exception {
        // The plain detail screen (no code opens it yet) with an empty cache: its header's query
        // answers at once, and the comment list, told, asks for the item's content.
        Jobs.signIn(MOBILE);
        Intent open = new Intent(BaseApplication.getInstance(), ActCampusContentDetail.class)
                .putExtra("infoId", "330").putExtra("type", "33").putExtra("code", "3").putExtra("flowId", -1);
        Activity detail = Jobs.start(open);
        Jobs.runUntil(() -> Jobs.texts(detail).contains("Aries: a good week for exams if you start early."));
    }

    @Test
    public void collegeNewsFromItsNotification() throws Exception {
        // A stand-in whose data file holds a news item of Harbour University (group 9009) too.
        Jobs.stop(standIn);
        File content = File.createTempFile("content", ".json");
        content.deleteOnExit();
        Files.writeString(content.toPath(), Files.readString(Paths.get("stubs/server/content.json")).replace("\"information\": [",
                "\"information\": [\n    {\"id\": \"363\", \"cid\": \"36\", \"school_group_id\": \"9009\", \"title\": \"Harbour rowing club starts\", \"time\": \"1767657600000\"},"));
        standIn = Jobs.standIn(content);
        userId = Jobs.register("Nia", MOBILE);
        northCollege();
        // The app's sync queries her notices: a school-news notice of each North College item.
        Jobs.signIn(MOBILE);
        Jobs.sync();
        Jobs.runUntil(() -> !notifications().isEmpty());
        // She moves to Harbour University: the next sync hands her its item, and the two syncs'
        // school-news notices make one notification that opens the college news (of the school
        // that the app has kept for her profile).
        Jobs.call("PUT", "/" + userId + "/campus/student", MOBILE, "{\"data_type\":\"1\",\"data\":\"{\\\"sdatas\\\":[{\\\"type\\\":\\\"5\\\","
                + "\\\"school_name\\\":\\\"Harbour University\\\",\\\"school_serverId\\\":\\\"9\\\"}]}\"}");
        Jobs.sync();
        Intent[] open = new Intent[1];
        Jobs.runUntil(() -> {
            List<Notification> shown = notifications();
            open[0] = Shadows.shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
            return ActCampusPushCollegeNews.class.getName().equals(open[0].getComponent().getClassName());
        });
        ActCampusPushCollegeNews news = (ActCampusPushCollegeNews) Jobs.start(open[0]);
        // The college news, once open, takes its notification off the status bar.
        assertTrue(notifications().isEmpty());
        Jobs.runUntil(() -> Jobs.texts(news).contains("North College opens its new library") && Jobs.texts(news).contains("Freshers meet on Friday"));
        assertFalse(Jobs.texts(news).contains("Film night on the lawn"));
        // Its 3D tab opens the school's street view that the school's hall info names.
        Jobs.runUntil(() -> news.onItemClick2(R.id.id_school_3d) && Shadows.shadowOf(news).peekNextStartedActivity() != null);
        assertEquals("http://127.0.0.1:8089/street/7.html", Jobs.next(ActCampusStreetView.class).getStringExtra("intent_url"));
    }

    private static List<Notification> notifications() {
        return Shadows.shadowOf((NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void schoolHallFromTheCampusMenu() throws Exception {
        northCollege();
        // Her message in her school's hall.
        Jobs.call("POST", "/" + userId + "/campus/myspace/9007", MOBILE, "{\"space_type\":\"4\",\"message_type\":\"0\",\"owner\":\"9007\","
                + "\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"The hall opens at eight\"}]}}");
        ActNewMain main = Jobs.signIn(MOBILE);
        Thread.sleep(600);
        Jobs.tap(main.findViewById(R.id.id_tab_school));
        Jobs.idle(1000);
        tap(main.findViewById(R.id.menu_image));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_school));
        Activity info = Jobs.start(Jobs.next(ActCampusSchoolInfo.class));
        Jobs.runUntil(() -> Jobs.texts(info).contains("The hall opens at eight"));
        // The hall's head posts to the hall.
        Jobs.tap(Jobs.find(info.getWindow().getDecorView(), info.getString(R.string.publish)));
        assertEquals("9007", Jobs.next(ActLoochaSContentSend.class).getStringExtra("space_owner_id"));
    }

    /** North College (school 7, group 9007) in the user's profile, as the profile's school picker writes it. */
    private void northCollege() throws Exception {
        Jobs.call("PUT", "/" + userId + "/campus/student", MOBILE, "{\"data_type\":\"1\",\"data\":\"{\\\"sdatas\\\":[{\\\"type\\\":\\\"5\\\","
                + "\\\"school_name\\\":\\\"North College\\\",\\\"school_serverId\\\":\\\"7\\\"}]}\"}");
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
