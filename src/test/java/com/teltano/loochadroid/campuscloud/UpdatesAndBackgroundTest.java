/*
 * Drives the signed-in main screen against a CampusServer that each test gets fresh. It checks
 * three things. First, the three data-sync broadcast actions reach only a DataSyncReceiver
 * registered in code, and a screen-time row written through ClientFuncNewProcessor is removed once
 * StatisticUploadTaskReceiver runs. Second, the college menu item opens ActCampusPkRuleLink with
 * the school's name and URL. Third, Settings' update check leads through ActLoochaAutoDownLoad's
 * dialog to an apk file in tmpDir. Every test relies on signIn having registered the user and
 * stored the school record first, and on stop shutting the server down afterwards.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.receiver.DataSyncReceiver;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.provider.processor.ClientFuncNewProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.receiver.StatisticUploadTaskReceiver;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import campusserver.CampusServer;

/**
 * The app's updates and background work from the main screen: the data-sync broadcasts, the
 * hourly statistics upload, "My university",
 * and Settings' update check with the new version's apk, against the stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesAndBackgroundTest {

    /**
     * One number serves three calls: it registers the user, it is passed to Jobs.call as the
     * caller of the profile update, and it signs in. All three must match.
     */
    private static final String MOBILE = "13900002401";

    /**
     * Made anew in signIn and stopped in stop, so each test sees only what signIn stored.
     */
    private CampusServer standIn;
    private ActNewMain main;

    @Before
    public void signIn() throws Exception {
        // The app makes its folders at its first start; their paths are static, so later tests remake them.
        new File(LoochaSettings.tmpDir).mkdirs();
        LoochaSettings.setLoggedIn(false); // an earlier test may leave its user signed in
        standIn = Jobs.standIn(null);
        String id = Jobs.register("Una", MOBILE);
        // The school record is stored before signing in, so the main screen reads the school name
        // and custom URL that myUniversityOpensTheSchoolsPage later checks. The URL is built from
        // getWebServerUrl, so it points at the same server.
        Jobs.call("PUT", "/" + id + "/campus/student", MOBILE, "{\"school_short_name\":\"Hill U\","
                + "\"school_customized_url\":\"" + LoochaSettings.getWebServerUrl() + "/download/Campus.json\"}");
        main = Jobs.signIn(MOBILE);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void dataSyncRunsOnceAndStatisticsUploadEachHour() throws Exception {
        for (String action : new String[]{BroadcastActions.dataSyncOnceAction, BroadcastActions.dataSyncRepeatAction,
                BroadcastActions.dataSyncPmAction}) {
            Intent sync = new Intent(action);
            // The package manager finds no manifest receiver for these actions. The one receiver
            // the shadow reports below must therefore be registered in code, and exactly one is
            // expected for each action.
            assertEquals(0, main.getPackageManager().queryBroadcastReceivers(sync, 0).size());
            assertEquals(1, Shadows.shadowOf(BaseApplication.getInstance()).getReceiversForIntent(sync).size());
            assertTrue(Shadows.shadowOf(BaseApplication.getInstance()).getReceiversForIntent(sync).get(0) instanceof DataSyncReceiver);
        }
        // Time on a screen of the statistics map, as a screen's stop counts it, is uploaded by the hourly alarm, which clears it.
        ProcessorRegistry.getProcessor(ClientFuncNewProcessor.class).updateNewInfo(101, 5000);
        Jobs.runUntil(() -> statisticRows() == 1);
        // An explicit intent naming StatisticUploadTaskReceiver delivers the upload broadcast
        // directly, without waiting for the alarm. The table emptying shows that the upload
        // cleared it.
        BaseApplication.getInstance().sendBroadcast(new Intent(BaseApplication.getInstance(), StatisticUploadTaskReceiver.class));
        Jobs.runUntil(() -> statisticRows() == 0);
    }

    /**
     * Counts every row of _statistic_page with an unfiltered query. The try-with-resources closes
     * the cursor on each poll, since runUntil calls this repeatedly.
     */
    private static int statisticRows() {
        try (Cursor c = DatabaseHelper2.getInstance().getReadableDatabase().query("_statistic_page", null, null, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void myUniversityOpensTheSchoolsPage() throws Exception {
        main.onMenuItemSelected2(R.id.id_college);
        Intent page = Jobs.next(ActCampusPkRuleLink.class);
        assertTrue(page.getStringExtra("title").contains("Hill U"));
        // The extra must equal the URL stored in signIn exactly, with nothing added or changed.
        assertEquals(LoochaSettings.getWebServerUrl() + "/download/Campus.json", page.getStringExtra("intent_url"));
        // Starting the page checks that it opens with these extras without throwing.
        Jobs.start(page);
    }

    @Test
    public void checkUpdateOffersAndFetchesTheNewVersion() throws Exception {
        // The Settings entry lives in the side pane, which must be open before the entry can be
        // tapped.
        Jobs.openSidePane(main);
        Jobs.tap(main.findViewById(R.id.id_setting));
        Activity settings = Jobs.start(Jobs.next(ActLoochaSettings.class));
        // The update row can lie below Settings' first screen, so it is scrolled into view before
        // the tap.
        Jobs.scrollTo(settings.findViewById(R.id.id_campus_setting_update));
        Jobs.tap(settings.findViewById(R.id.id_campus_setting_update));
        // The check answers asynchronously; polling until an activity start is queued avoids
        // calling Jobs.next before the reply arrives.
        Jobs.runUntil(() -> Shadows.shadowOf(BaseApplication.getInstance()).peekNextStartedActivity() != null);
        Activity update = Jobs.start(Jobs.next(ActLoochaAutoDownLoad.class));
        // The offer is the latest dialog, read right after the download screen starts.
        Dialog offer = ShadowDialog.getLatestDialog();
        android.view.View window = offer.getWindow().getDecorView();
        android.widget.TextView text = (android.widget.TextView) offer.findViewById(R.id.id_dialog_content_text);
        // The dialog text must be visible and carry the new version's number and its change note.
        assertTrue(Jobs.seen(text) && text.getText().toString().contains("9.1") && text.getText().toString().contains("Gift votes and the school app center"));
        // Its title tells of the offer, as of the storage error, the other dialog of the screen.
        assertTrue(Jobs.find(window, "Tip") != null);
        Jobs.tap(Jobs.find(window, update.getString(R.string.mypositive)));
        // Accepting starts the download. The file name joins the app name and version number
        // inside tmpDir, and runUntil waits for the download to finish writing it.
        File apk = new File(LoochaSettings.tmpDir, "Campus-9.1.apk");
        Jobs.runUntil(apk::isFile);
        // The version field in the file's bytes shows that the content came from the server's
        // version data.
        assertTrue(new String(Files.readAllBytes(apk.toPath())).contains("\"verName\":\"9.1\""));
    }
}
