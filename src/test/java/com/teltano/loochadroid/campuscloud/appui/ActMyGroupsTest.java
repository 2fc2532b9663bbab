/*
 * Builds the my-groups activity and checks that the fragment in its body container holds a visible
 * groups list control as its first child.
 */
package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.appui.fragment.MyGroupsFragment;
import com.teltano.loochadroid.ui.controls.GroupsListControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** My groups shows the groups list of the signed-in user in its fragment. */
@RunWith(RobolectricTestRunner.class)
public class ActMyGroupsTest {

    @Test
    public void showsTheGroupsList() {
        ActMyGroups activity = Robolectric.buildActivity(ActMyGroups.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The container id comes from the base package's R, not the campuscloud one.
        MyGroupsFragment fragment = (MyGroupsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.body);
        // the support fragment wraps the view it made in a frame of its own
        View groups = ((ViewGroup) fragment.getView()).getChildAt(0);
        // The check is by type, so any subclass of the groups list control passes.
        assertTrue(groups instanceof GroupsListControl);
        assertTrue(Jobs.seen(groups));
    }
}
