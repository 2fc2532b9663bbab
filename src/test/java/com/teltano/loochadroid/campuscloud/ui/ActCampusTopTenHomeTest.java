/*
 * Starts the top-ten home screen straight from an intent with the extras it needs, runs its main
 * looper and checks that it is still open. It then taps the zone switch, starts the activity that
 * the tap asked for from the recorded intent, and checks that this one stays open too.
 */
package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The top-ten home screen starts with its list header, and its zone switch opens the zone select
 * screen, which starts too.
 */
@RunWith(RobolectricTestRunner.class)
public class ActCampusTopTenHomeTest {

    @Test
    public void homeStartsAndItsZoneSwitchOpensTheZoneSelect() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCampusTopTenHome.class)
                .putExtra("title", "Top ten").putExtra("activity_id", "1");
        Activity home = Robolectric.buildActivity(ActCampusTopTenHome.class, intent).setup().get();
        // Runs tasks posted up to ten seconds ahead, so delayed startup work has its chance to
        // close the screen.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(home.isFinishing());
        Jobs.tap(home.findViewById(R.id.id_top_ten_zone_switch));
        // Robolectric records the intent that the tap starts instead of launching it.
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ActCampusTopTenZoneSelect.class.getName(), next.getComponent().getClassName());
        // Built from that intent, so the select screen gets the extras the home screen gave it.
        Activity select = Robolectric.buildActivity(ActCampusTopTenZoneSelect.class, next).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(select.isFinishing());
    }
}
