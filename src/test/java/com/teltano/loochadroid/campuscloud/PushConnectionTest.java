package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.LoochaPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;

/**
 * The push connection (net.impl.PushConnection against the stand-in's push server): after Ann
 * signs in, the service that her sign-in starts brings it up, and a message that Bob posts to
 * their chat room reaches her chat tab by push, before she wrote anything there.
 */
@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {

    static final String ANN = "13900000301";
    static final String BOB = "13900000302";

    private CampusServer standIn;
    private String ann;
    private String bob;

    @Before
    public void signUp() throws Exception {
        standIn = Jobs.standIn(null);
        ann = Jobs.register("Ann", ANN);
        bob = Jobs.register("Bob", BOB);
    }

    @After
    public void stop() {
        // As the app does when it leaves its user's session: no keep-alive, the connection closed.
        ConnectionService.getInstance().pauseService();
        LoochaPushClient.getInstance().freePushClient();
        Jobs.stop(standIn);
    }

    @Test
    public void bobsRoomMessageReachesAnnByPush() throws Exception {
        Matcher room = Pattern.compile("\"id\":\"(\\d+)\"").matcher(Jobs.call("POST", "/" + bob + "/group/temp/create", BOB, "{\"ids\":[" + ann + "]}"));
        assertTrue(room.find());
        ActNewMain main = signInAndConnect(ANN);
        main.findViewById(R.id.id_tab_chat).performClick();
        Jobs.idle(1000);
        Jobs.call("POST", "/" + bob + "/group/tempspace/" + room.group(1), BOB, "{\"mContents\":[{\"type\":\"0\",\"message\":\"lunch at noon\"}]}");
        Jobs.runUntil(() -> Jobs.texts(main).contains("lunch at noon"));
    }

    /** Signs the user in through the app, starts the service that the sign-in asked for, as the system would, and waits for the push connection. */
    private static ActNewMain signInAndConnect(String mobile) throws Exception {
        ActNewMain main = Jobs.signIn(mobile);
        Intent login = null;
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
            login = CampusCloudService.class.getName().equals(i.getComponent().getClassName()) ? i : login;
        }
        assertTrue(login != null);
        Robolectric.buildService(CampusCloudService.class, login).create().startCommand(0, 1);
        // The app's requests test the connection, which wakes the service's thread.
        Jobs.sync();
        Jobs.runUntil(() -> ConnectionService.getInstance().isConnected());
        return main;
    }
}
