/*
 * Drives GalleryBrowserWithMessage under Robolectric by building it from an Intent whose extras
 * carry a list of SyncFileCache entries, a message list matched to it by index, and optionally a
 * title and a starting index. The first test reads the shown views right after setup. The second
 * serves one photo from an in-process HttpServer for an entry that has no local file, and waits
 * through Jobs.runUntil until the page has drawn it. It then taps the download button and drains
 * the services the application started until one carries the save-success text.
 */
package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.SyncFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The photo browser opened from a message's photo grid shows the chosen photo's text, its place
 * in the set and the title, as the grid hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryBrowserWithMessageTest {

    @Test
    public void opensOnTheChosenPhotoWithItsMessage() {
        ArrayList<SyncFileCache> photos = new ArrayList<>();
        photos.add(new SyncFileCache("/sdcard/a.jpg", 10, 1, 0));
        photos.add(new SyncFileCache("/sdcard/b.jpg", 10, 1, 0));
        // pic_index 1 picks the second entry, so the expected message is the second string of the
        // list. The count reads 2/2: the one-based position over the two photos.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryBrowserWithMessage.class)
                .putExtra("cacheFileList", photos)
                .putExtra("cache_space_message", new ArrayList<>(Arrays.asList("At the gate", "On the lawn")))
                .putExtra("title", "Open day")
                .putExtra("pic_index", 1);
        Activity browser = Robolectric.buildActivity(GalleryBrowserWithMessage.class, intent).setup().get();
        // Posted main-looper work runs before the views are read, so text set through a post is
        // already in place.
        ShadowLooper.idleMainLooper();
        assertEquals("On the lawn", ((TextView) browser.findViewById(R.id.id_image_detail_message)).getText().toString());
        // The count view, like the pager and download button below, comes from the
        // com.teltano.loochadroid R class, while the message and title views come from the
        // campuscloud one.
        assertEquals("2/2", ((TextView) browser.findViewById(com.teltano.loochadroid.R.id.id_image_count)).getText().toString());
        assertEquals("Open day", ((TextView) browser.findViewById(R.id.id_image_title)).getText().toString());
    }

    @Test
    public void savesAPhotoThatOnlyTheServerHolds() throws Exception {
        byte[] photo = "a photo".getBytes();
        // Port 0 lets the system pick a free port, read back through getAddress().getPort() when
        // the URL is built; backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photos/lawn.jpg", exchange -> {
            // Passing the exact length sends a fixed-length body holding the bytes of the photo.
            exchange.sendResponseHeaders(200, photo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(photo);
            }
        });
        server.start();
        // The server is stopped in finally, so a failed wait still frees its port.
        try {
            SyncFile file = new SyncFile();
            file.uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/photos/lawn.jpg";
            ArrayList<SyncFileCache> photos = new ArrayList<>();
            photos.add(new SyncFileCache(null, file, 0)); // no copy on the phone
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryBrowserWithMessage.class)
                    .putExtra("cacheFileList", photos)
                    .putExtra("cache_space_message", new ArrayList<>(Arrays.asList("On the lawn")));
            Activity browser = Robolectric.buildActivity(GalleryBrowserWithMessage.class, intent).setup().get();
            // The page is found by its tag, the Integer boxed from 0, which matches the only
            // position in the pager.
            ImageView page = (ImageView) ((ViewPager) browser.findViewById(com.teltano.loochadroid.R.id.pager)).findViewWithTag(0);
            // The tap waits until the page holds a drawable, that is until the photo has come from
            // the server and been drawn.
            Jobs.runUntil(() -> page.getDrawable() != null);
            Jobs.tap(browser.findViewById(com.teltano.loochadroid.R.id.ic_img_download));
            String saved = browser.getString(com.teltano.loochadroid.R.string.toast_save_image_success);
            // A one-element array lets the lambda below keep the last message, since a captured
            // local must stay effectively final.
            String[] toast = {null}; // the app's toasts go through its alert service
            Jobs.runUntil(() -> {
                // getNextStartedService takes each started-service Intent off the shadow's list,
                // so every poll empties it. An Intent without the message extra leaves the earlier
                // value, and the wait ends once the latest message equals the saved-success
                // string.
                for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
                    toast[0] = i.hasExtra("toast_param_message") ? i.getStringExtra("toast_param_message") : toast[0];
                }
                return saved.equals(toast[0]);
            });
        } finally {
            server.stop(0);
        }
    }
}
