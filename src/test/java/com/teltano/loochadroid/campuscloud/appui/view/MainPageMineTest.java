package com.teltano.loochadroid.campuscloud.appui.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mine tab's page hides the real-name entry while the campus verification is pending. */
@RunWith(RobolectricTestRunner.class)
public class MainPageMineTest {

    @Test
    public void pendingVerificationHidesTheRealNameEntry() {
        RuntimeEnvironment.getApplication().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE)
                .edit().putInt("_verify_state", 1).commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainPageMine mine = new MainPageMine(activity);
        View realName = mine.findViewById(R.id.id_real_name_authentication);
        assertEquals(View.GONE, realName.getVisibility());
    }
}
