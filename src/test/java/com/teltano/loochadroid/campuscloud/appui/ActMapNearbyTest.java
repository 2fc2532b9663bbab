package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageLittleFriendView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The nearby map screen starts on the hi-classmates page over the stand-in map; another foot tab
 * hands over to the main screen at that tab and closes this one.
 */
@RunWith(RobolectricTestRunner.class)
public class ActMapNearbyTest {

    @Test
    public void startsOnTheNearbyPageAndHandsOtherTabsToTheMainScreen() {
        ActMapNearby activity = Robolectric.buildActivity(ActMapNearby.class).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        assertNotNull(activity.friendView);
        assertTrue(activity.friendView.getParent() != null);
        assertNotNull(activity.friendView.getMapView());

        activity.onCheckedChanged(activity.footTabGroup, R.id.id_tab_school);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ActNewMain.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tab_index", -1));
        assertTrue(activity.isFinishing());
    }
}
