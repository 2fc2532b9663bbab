package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActFileDownloadTaskList;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusAppInfos;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.campuscloud.ui.UpdateTemplatesActivity;
import com.teltano.loochadroid.http.download.DownloadManager2;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;
import com.teltano.loochadroid.util.JScriptObjectInterface;

import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import campusserver.CampusServer;

/**
 * The app's update from the running app (an activity of a template that this version does not
 * know, the interrupted apk download resumed on Wi-Fi) and a download from a web page into the
 * download list, against the stand-in's update files.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndDownloadsTest {

    private static final String MOBILE = "13900002471";
    private static final String APK = "Campus-9.1.apk";
    private static final String FROM_APPS = "?from=apps/library"; // a query that holds a slash

    private CampusServer standIn;
    private ActNewMain main;

    @Before
    @SuppressWarnings("unchecked")
    public void signIn() throws Exception {
        new File(LoochaSettings.tmpDir).mkdirs();
        LoochaSettings.setLoggedIn(false); // an earlier test may leave its user signed in
        // The data file with one more activity, of a template that this version of the app does not know.
        ObjectMapper json = new ObjectMapper();
        Map<String, Object> content = json.readValue(new File("stubs/server/content.json"), LinkedHashMap.class);
        Map<String, Object> activity = new LinkedHashMap<String, Object>(((List<Map<String, Object>>) content.get("activities")).get(0));
        activity.put("id", 5399);
        activity.put("groupId", 6399);
        activity.put("name", "Night market");
        activity.put("template", 99);
        ((List<Map<String, Object>>) content.get("activities")).add(activity);
        File file = File.createTempFile("content", ".json");
        file.deleteOnExit();
        json.writeValue(file, content);
        standIn = Jobs.standIn(file);
        Jobs.register("Uli", MOBILE);
        main = Jobs.signIn(MOBILE);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
        // The app's download manager and folders outlive a test: later tests start without this apk.
        DownloadManager2.getInstance().removeDownload(LoochaSettings.getAppUpdateAddress() + APK);
        DownloadManager2.getInstance().removeDownload(LoochaSettings.getAppUpdateAddress() + APK + FROM_APPS);
        new File(LoochaSettings.tmpDir, APK).delete();
    }

    @Test
    public void anUnknownTemplateOffersTheUpdateAndWiFiResumesItsDownload() throws Exception {
        offerTheUpdate();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Later: the download waits. One begun before and cut off left the apk's first bytes.
        Jobs.tap(offer.findViewById(R.id.id_dialog_custom_negative_btn));
        byte[] apk;
        try (InputStream in = new URL(LoochaSettings.getAppUpdateAddress() + APK).openStream()) {
            apk = in.readAllBytes();
        }
        File part = new File(LoochaSettings.tmpDir, "tmp" + APK);
        Files.write(part.toPath(), Arrays.copyOf(apk, apk.length / 2));
        File whole = new File(LoochaSettings.tmpDir, APK);
        whole.delete(); // the app's folders outlive a test: an earlier one may have fetched it whole
        // The system tells the app that Wi-Fi is up: the receiver fetches the rest and offers the install.
        ConnectivityManager connectivity = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(wifi);
        BaseApplication.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Jobs.runUntil(() -> Shadows.shadowOf(BaseApplication.getInstance()).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(whole.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(whole.toPath()));
        assertFalse(part.exists());
    }

    @Test
    public void aFileFromAPageDownloadsAndItsRowSaysFinished() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage, which the download list needs
        main.onMenuItemSelected2(R.id.id_xiaoyuanyingyong);
        Activity apps = Jobs.start(Jobs.next(ActCampusAppInfos.class));
        Jobs.runUntil(() -> Jobs.texts(apps).contains(": Library seats\n"));
        Jobs.tap(Jobs.find(apps.getWindow().getDecorView(), apps.getString(R.string.open_app)));
        Activity page = Jobs.start(Jobs.next(ActWebView.class));
        // The page's script asks the app to download the new version's apk.
        JScriptObjectInterface script = (JScriptObjectInterface) Shadows.shadowOf(webView(page.getWindow().getDecorView()))
                .getJavascriptInterface("mobile_Android");
        script.downloadFile(LoochaSettings.getAppUpdateAddress() + APK);
        Activity list = Jobs.start(Jobs.next(ActFileDownloadTaskList.class));
        File saved = new File(DownloadManager2.getLocalFilePath(LoochaSettings.getAppUpdateAddress() + APK));
        Jobs.runUntil(() -> Jobs.texts(list).contains("Button: " + list.getString(R.string.install_app) + "\n"));
        assertFalse(Jobs.texts(list).contains(list.getString(R.string.pause_download)));
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("\"verName\":\"9.1\""));
        // The Install button hands the saved file to the package installer, and leaves it as it was.
        byte[] apk = Files.readAllBytes(saved.toPath());
        long modified = saved.lastModified();
        Shadows.shadowOf(BaseApplication.getInstance()).clearNextStartedActivities();
        Jobs.tap(Jobs.find(list.getWindow().getDecorView(), list.getString(R.string.install_app)));
        Jobs.idle(500);
        Intent install = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
        assertTrue(install != null && "application/vnd.android.package-archive".equals(install.getType()));
        assertEquals(saved.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(modified, saved.lastModified());
        // Asked for again, the file is not fetched twice: the app says that it is there.
        lastToast();
        script.downloadFile(LoochaSettings.getAppUpdateAddress() + APK);
        Jobs.idle(500);
        assertEquals(list.getString(R.string.already_downloaded), lastToast());
        // An address whose query holds a slash gets its row, named by its file, beside the first.
        script.downloadFile(LoochaSettings.getAppUpdateAddress() + APK + FROM_APPS);
        Activity again = Jobs.start(Jobs.next(ActFileDownloadTaskList.class));
        Jobs.runUntil(() -> Jobs.texts(again).split(": " + APK + "\n", -1).length == 3);
    }

    @Test
    public void aFileKeptFromTheLastRunIsDeletedFromTheList() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.onMenuItemSelected2(R.id.id_xiaoyuanyingyong);
        Activity apps = Jobs.start(Jobs.next(ActCampusAppInfos.class));
        Jobs.runUntil(() -> Jobs.texts(apps).contains(": Library seats\n"));
        Jobs.tap(Jobs.find(apps.getWindow().getDecorView(), apps.getString(R.string.open_app)));
        Activity page = Jobs.start(Jobs.next(ActWebView.class));
        JScriptObjectInterface script = (JScriptObjectInterface) Shadows.shadowOf(webView(page.getWindow().getDecorView()))
                .getJavascriptInterface("mobile_Android");
        script.downloadFile(LoochaSettings.getAppUpdateAddress() + APK);
        Activity list = Jobs.start(Jobs.next(ActFileDownloadTaskList.class));
        Jobs.runUntil(() -> Jobs.texts(list).contains("Button: " + list.getString(R.string.install_app) + "\n"));
        File saved = new File(DownloadManager2.getLocalFilePath(LoochaSettings.getAppUpdateAddress() + APK));
        assertTrue(saved.exists());
        list.finish();
        // The app's next run: its download manager knows only that run's downloads; the list keeps the file's row.
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        script.downloadFile(LoochaSettings.getAppUpdateAddress() + APK);
        Activity again = Jobs.start(Jobs.next(ActFileDownloadTaskList.class));
        Jobs.runUntil(() -> Jobs.texts(again).contains(": " + APK + "\n"));
        // The row's long press offers Delete, which takes the row off the list and its file off the phone.
        ((ListView) again.findViewById(R.id.id_list)).getChildAt(0).performLongClick();
        Jobs.idle(500);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        assertTrue(Jobs.find(options, again.getString(R.string.delete)) != null);
        options.performItemClick(null, 0, 0);
        Jobs.runUntil(() -> !Jobs.texts(again).contains(": " + APK + "\n"));
        assertFalse(saved.exists());
    }

    @Test
    public void pauseKeepsTheSavedBytesAndResumeGoesOnFromThem() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] body = new byte[40000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        CountDownLatch paused = new CountDownLatch(1);
        List<String> ranges = new CopyOnWriteArrayList<String>();
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.setExecutor(Executors.newCachedThreadPool());
        files.createContext("/files/lectures.zip", exchange -> { // half at once, the rest once the user has paused
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null) {
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    paused.await(10, TimeUnit.SECONDS);
                    from = body.length / 2;
                }
                out.write(body, from, body.length - from);
            } catch (Exception e) {
                // the app stopped reading
            }
        });
        files.start();
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/files/lectures.zip";
        File saved = new File(DownloadManager2.getLocalFilePath(url));
        saved.delete();
        try {
            main.onMenuItemSelected2(R.id.id_xiaoyuanyingyong);
            Activity apps = Jobs.start(Jobs.next(ActCampusAppInfos.class));
            Jobs.runUntil(() -> Jobs.texts(apps).contains(": Library seats\n"));
            Jobs.tap(Jobs.find(apps.getWindow().getDecorView(), apps.getString(R.string.open_app)));
            Activity page = Jobs.start(Jobs.next(ActWebView.class));
            ((JScriptObjectInterface) Shadows.shadowOf(webView(page.getWindow().getDecorView()))
                    .getJavascriptInterface("mobile_Android")).downloadFile(url);
            Activity list = Jobs.start(Jobs.next(ActFileDownloadTaskList.class));
            Jobs.runUntil(() -> saved.length() == body.length / 2 && Jobs.texts(list).contains("Button: " + list.getString(R.string.pause_download) + "\n"));
            // Pause: the row offers Resume and the half already saved stays on the phone.
            Jobs.tap(Jobs.find(list.getWindow().getDecorView(), list.getString(R.string.pause_download)));
            Jobs.runUntil(() -> Jobs.texts(list).contains("Button: " + list.getString(R.string.resume_download) + "\n"));
            assertTrue(saved.length() >= body.length / 2);
            paused.countDown();
            // Resume asks only for the bytes not saved yet, and the file ends whole.
            Jobs.tap(Jobs.find(list.getWindow().getDecorView(), list.getString(R.string.resume_download)));
            Jobs.runUntil(() -> Jobs.texts(list).contains("Button: " + list.getString(R.string.view_download) + "\n"));
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
            assertTrue(ranges.toString(), ranges.size() == 2 && !ranges.get(1).equals("bytes=0-"));
        } finally {
            paused.countDown();
            files.stop(0);
            DownloadManager2.getInstance().removeDownload(url);
        }
    }

    @Test
    public void theUpdateDownloadsShowingItsProgress() throws Exception {
        offerTheUpdate();
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_custom_positive_btn));
        Jobs.runUntil(() -> Jobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.mypositiveMessage)) != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(((ProgressBar) progress.findViewById(R.id.id_dialog_content_progressbar)).isIndeterminate()); // a bar that fills
        Jobs.runUntil(() -> Shadows.shadowOf(BaseApplication.getInstance()).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity().getType());
    }

    /** The activities' row of the template that this version does not know: its update screen's OK opens the update's offer. */
    private void offerTheUpdate() throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        Jobs.tap(main.findViewById(R.id.id_activitis));
        Activity activities = Jobs.start(Jobs.next(ActActivities.class));
        Jobs.tap(CampusActivitiesTest.row(activities, "Night market"));
        Activity pre = Jobs.start(Jobs.next(ActCampusYoungPre.class));
        Jobs.runUntil(pre::isFinishing);
        Activity templates = Jobs.start(Jobs.next(UpdateTemplatesActivity.class));
        // The screen says what its OK does, above it.
        assertTrue(Jobs.texts(templates).contains("TextView: This activity needs a newer version of the app. Check for an update?\n   Button: OK\n"));
        Jobs.tap(templates.findViewById(R.id.ok));
        Jobs.runUntil(() -> Shadows.shadowOf(BaseApplication.getInstance()).peekNextStartedActivity() != null);
        Jobs.runUntil(templates::isFinishing);
        Jobs.start(Jobs.next(ActLoochaAutoDownLoad.class));
    }

    /** The text of the app's last toast since the previous call (its toasts go through its alert service). */
    private static String lastToast() {
        String text = null;
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
            text = i.hasExtra("toast_param_message") ? i.getStringExtra("toast_param_message") : text;
        }
        return text;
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
