/*
 * Writes a pending verification state into the profile preferences, builds the mine page in a bare
 * fragment activity, and checks that the real-name entry is not seen while the home entry is still
 * found. The preference is written before the page is built, so the page's first read sees it.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mine tab's page hides the real-name entry while the campus verification is pending, and shows its other entries. */
@RunWith(RobolectricTestRunner.class)
public class MainPageMineTest {

    @Test
    public void pendingVerificationHidesTheRealNameEntry() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE)
                .edit().putInt("_verify_state", 1).commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The page is the whole content view, so the decor-view lookups below search only the
        // page.
        activity.setContentView(new MainPageMine(activity));
        // Lets the page's posted work settle before its views are checked.
        Jobs.idle(500);
        View page = activity.getWindow().getDecorView();
        assertFalse(Jobs.seen(page.findViewById(R.id.id_real_name_authentication)));
        // The home entry is found by its label, showing the other entries remain.
        assertNotNull(Jobs.find(page, activity.getString(R.string.my_home)));
    }
}
