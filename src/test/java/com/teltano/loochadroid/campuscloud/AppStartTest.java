package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActProductGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The launcher starts and, on the first start of this version, opens the product guide; the guide and
 * the not-signed-in main screen start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartOpensTheProductGuide() {
        ActLoochaCampusNav nav = Robolectric.buildActivity(ActLoochaCampusNav.class).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(nav).getNextStartedActivity();
        assertEquals(ActProductGuide.class.getName(), next.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(ActProductGuide.class, next).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(guide.getWindow().getDecorView().isShown());
        Activity anonymous = Robolectric.buildActivity(ActAnonymousMain.class).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(anonymous.isFinishing());
    }
}
