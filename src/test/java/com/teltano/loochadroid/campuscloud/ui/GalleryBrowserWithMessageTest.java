package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryBrowserWithMessage.class)
                .putExtra("cacheFileList", photos)
                .putExtra("cache_space_message", new ArrayList<>(Arrays.asList("At the gate", "On the lawn")))
                .putExtra("title", "Open day")
                .putExtra("pic_index", 1);
        Activity browser = Robolectric.buildActivity(GalleryBrowserWithMessage.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("On the lawn", ((TextView) browser.findViewById(R.id.id_image_detail_message)).getText().toString());
        assertEquals("2/2", ((TextView) browser.findViewById(com.teltano.loochadroid.R.id.id_image_count)).getText().toString());
        assertEquals("Open day", ((TextView) browser.findViewById(R.id.id_image_title)).getText().toString());
    }
}
