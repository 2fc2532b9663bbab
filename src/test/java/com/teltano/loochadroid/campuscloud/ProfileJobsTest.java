package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSignatureList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import campusserver.CampusServer;

/**
 * The profile jobs of a signed-in user from the main screen's mine tab, against the server
 * stand-in: the nickname, the signature history, the photo wall, the collections.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private static final String MOBILE = "13900000021";

    private CampusServer standIn;
    private String userId;

    @Before
    public void signUp() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test class may leave the app signed in
        standIn = standIn(null);
        userId = register("Jo", MOBILE);
    }

    @After
    public void stopStandIn() {
        stop(standIn);
    }

    @Test
    public void changesTheNicknameInPersonalDetails() throws Exception {
        ActNewMain main = signIn(MOBILE);
        openSidePane(main);
        tap(main.findViewById(R.id.id_user_info));
        Activity profile = start(next(ActCampusMyProfile.class));
        tap(profile.findViewById(R.id.id_campus_setting_nickname));
        Intent request = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity edit = start(request);
        assertTrue(texts(edit).contains("EditText: Jo\n   Button: OK\n"));
        ((EditText) edit.findViewById(R.id.id_campus_edit_content)).setText("Joanna");
        tap(edit.findViewById(R.id.id_campus_confirm));
        runUntil(edit::isFinishing);
        Shadows.shadowOf(profile).receiveResult(request, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
        runUntil(() -> call("GET", "/" + userId + "/campus/student", MOBILE, null).contains("\"name\":\"Joanna\""));
        runUntil(() -> find(profile.getWindow().getDecorView(), "Joanna") == profile.findViewById(R.id.id_campus_nickname));
    }

    @Test
    public void anotherUserSeesTheSignatureAndItsHistory() throws Exception {
        call("POST", "/" + userId + "/campus/student/signature?signature=Early%20bird", MOBILE, null);
        call("POST", "/" + userId + "/campus/student/signature?signature=Night%20owl", MOBILE, null);
        register("Kim", "13900000022");
        signIn("13900000022");
        Activity space = start(new Intent(BaseApplication.getInstance(), ActUserSpace.class).putExtra("userId", userId));
        runUntil(() -> find(space.getWindow().getDecorView(), "Night owl") != null);
        tap(space.findViewById(R.id.id_space_signature));
        Activity history = start(next(ActCampusSignatureList.class));
        runUntil(() -> texts(history).contains("Night owl"));
        ListView list = findList(history.getWindow().getDecorView());
        list.setSelection(list.getHeaderViewsCount() + 1);
        runUntil(() -> texts(history).contains("Early bird"));
    }

    /** The first list in the view. */
    private static ListView findList(View view) {
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** Opens the mine tab and the screen that the given view of it starts. */
    private static Activity openMine(ActNewMain main, int viewId, Class<? extends Activity> screen) throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        main.findViewById(R.id.id_tab_my).performClick();
        idle(1000);
        main.findViewById(viewId).performClick();
        return start(next(screen));
    }
}
