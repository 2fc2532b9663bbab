package com.teltano.loochadroid.campuscloud;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushClassify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import campusserver.CampusServer;

/** News and information of the data file, from the campus tab's menu: the newest item heads the news page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static final String MOBILE = "13900002405";

    private CampusServer standIn;

    @Before
    public void signIn() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test may leave its user signed in
        standIn = Jobs.standIn(null);
        Jobs.register("Nia", MOBILE);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void newsPageAndATypesList() throws Exception {
        ActNewMain main = Jobs.signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        main.findViewById(R.id.id_tab_school).performClick();
        Jobs.idle(1000);
        tap(main.findViewById(R.id.menu_image));
        ShadowDialog.getLatestDialog().findViewById(R.id.id_daqian_world).performClick();
        Activity classify = Jobs.start(Jobs.next(ActCampusPushClassify.class));
        Jobs.runUntil(() -> Jobs.texts(classify).contains("Relay team breaks the record"));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
