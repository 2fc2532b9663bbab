/*
 * Drives the nearby map activity through its gender filter, the Groups tab, a user pop and a
 * foot-tab change. Each step is checked through views or through the next started intent. All
 * steps act on one activity instance, so they must run in order, and the last one finishes the
 * activity.
 */
package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserPopView;
import com.teltano.loochadroid.model.server.UserNearBy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The nearby map screen starts on the hi-classmates page over the stand-in map, and a classmate's
 * pop shows what can be done with that user; another foot tab hands over to the main screen at
 * that tab and closes this one.
 */
@RunWith(RobolectricTestRunner.class)
public class ActMapNearbyTest {

    @Test
    public void startsOnTheNearbyPageAndHandsOtherTabsToTheMainScreen() {
        ActMapNearby activity = Robolectric.buildActivity(ActMapNearby.class).setup().get();
        // Ten seconds of main-looper time let delayed setup posts run before the page is checked.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        assertNotNull(activity.friendView);
        // A non-null parent shows the friend view is in the view tree, not merely created.
        assertTrue(activity.friendView.getParent() != null);
        assertNotNull(activity.friendView.getMapView());
        // The gender switch over the map opens its popup; picking Boys filters the page, which its title says.
        Jobs.tap(activity.findViewById(R.id.id_select_gender));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Jobs.tap(activity.findViewById(R.id.id_gender_man));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The screen's text dump is the failure message. The hidden popup background shows the
        // popup closed after the pick, and the ": " prefix with the trailing newline match the
        // filter name as one whole shown text.
        assertTrue(Jobs.texts(activity), !Jobs.seen(activity.findViewById(R.id.id_popup_bg)) && Jobs.texts(activity).contains(": " + activity.getString(R.string.campus_search_gender_man) + "\n"));
        // The Groups tab (as the title's tab bar picks it): its list button shows the groups over the map, with the way back to it.
        activity.onTabChanged(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Jobs.tap(activity.findViewById(R.id.id_group_detail));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The show-map button appearing after the list button is how the list being over the map
        // is seen.
        assertTrue(Jobs.seen(activity.findViewById(R.id.id_show_map)));

        // A classmate who is no friend and not buzzed opens the pop with pickup and buzz offered.
        UserNearBy user = new UserNearBy();
        user.setId("4242");
        user.setName("Near");
        // Only the id and name are set on the user, so no friend or buzz flag is on; 10, 10 is the
        // position passed for the pop.
        activity.friendView.showUserPop(user, 10, 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        UserPopView pop = activity.friendView.getUserPopView();
        // Each offered action is found by its label and must be the very view with the expected
        // id.
        assertEquals(pop.findViewById(R.id.id_hi), Jobs.find(pop, activity.getString(R.string.str_pickup)));
        assertEquals(pop.findViewById(R.id.id_buzz), Jobs.find(pop, activity.getString(R.string.vibration_remind)));

        // Reports the school tab as checked on the foot group, as a user's tap would.
        activity.onCheckedChanged(activity.footTabGroup, R.id.id_tab_school);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ActNewMain.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail; the school tab arrives as index 1.
        assertEquals(1, next.getIntExtra("tab_index", -1));
        assertTrue(activity.isFinishing());
    }
}
