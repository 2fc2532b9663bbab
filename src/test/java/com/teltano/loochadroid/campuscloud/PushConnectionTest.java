/*
 * Checks the app's push connection end to end against a CampusServer. Each test registers two
 * users, signs one in through the app and polls ConnectionService until it reports a connection,
 * then drives the screens with the Jobs helpers. The chat test creates a temporary room before
 * sign-in and posts to it only after the chat tab is open, so the text can reach the screen only
 * by push. The invite test walks from the main menu through friend search to the invite screen.
 * The @After step frees the push client and pauses the service, because both are getInstance()
 * objects that live on into later tests.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSearchFriend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.LoochaPushClient;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;

/**
 * The push connection (net.impl.PushConnection against the stand-in's push server): after Ann
 * signs in, the service that her sign-in starts brings it up, and a message that Bob posts to
 * their chat room reaches her chat tab by push, before she wrote anything there; with it up, she
 * can invite a phone number.
 */
@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {

    /**
     * Each mobile serves twice: as the number registered and as the credential that Jobs.call
     * sends for that user.
     */
    static final String ANN = "13900000301";
    static final String BOB = "13900000302";

    private CampusServer standIn;
    private String ann;
    private String bob;

    @Before
    public void signUp() throws Exception {
        // The server is kept in a field so that stop() can shut down the same instance.
        standIn = Jobs.standIn(null);
        // register returns the new user's id, which goes into the request paths below.
        ann = Jobs.register("Ann", ANN);
        bob = Jobs.register("Bob", BOB);
    }

    @After
    public void stop() {
        // The connection closed and the service paused, so that no later test meets it.
        LoochaPushClient.getInstance().freePushClient();
        Jobs.stop(standIn);
        // restart then pauseService leaves the shared service paused, whatever state the test left
        // it in.
        ConnectionService.getInstance().restart();
        ConnectionService.getInstance().pauseService();
    }

    @Test
    public void bobsRoomMessageReachesAnnByPush() throws Exception {
        // The create answer holds the room as "id":"<digits>"; group 1 captures the first such id.
        // For example, an answer containing "id":"42" yields "42", which becomes the path segment
        // of the later post.
        Matcher room = Pattern.compile("\"id\":\"(\\d+)\"").matcher(Jobs.call("POST", "/" + bob + "/group/temp/create", BOB, "{\"ids\":[" + ann + "]}"));
        // find() must succeed before group(1) is read, or the matcher throws
        // IllegalStateException; the assert also fails early if the room was not created.
        assertTrue(room.find());
        // The room exists before sign-in, so the app already knows it but holds none of its
        // messages.
        ActNewMain main = signInAndConnect(ANN);
        // The service's keep-alive (a ping to the push server) is answered, so the connection stays.
        assertTrue(LoochaPushClient.getInstance().doKeepAlive(false));
        // The chat tab is opened first, so the pushed message has a list to land in.
        Jobs.tap(main.findViewById(R.id.id_tab_chat));
        Jobs.idle(1000);
        // Posted as the second user after the first is connected: no fetch made at sign-in can
        // have carried this text.
        Jobs.call("POST", "/" + bob + "/group/tempspace/" + room.group(1), BOB, "{\"mContents\":[{\"type\":\"0\",\"message\":\"lunch at noon\"}]}");
        Jobs.runUntil(() -> Jobs.texts(main).contains("lunch at noon"));
    }

    /**
     * Main screen's menu, add friend, a mobile that no one has: on the invite screen that opens,
     * Ann sends a phone-number invite (the push connection up, a SIM in the phone); a number too
     * short is refused. The invite goes out as an SMS and is listed among the invites waiting.
     */
    @Test
    public void aPhoneNumberInviteIsListed() throws Exception {
        // A READY SIM state is set before sign-in, because the phone-number invite needs a SIM in
        // the phone.
        TelephonyManager phone = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        ActNewMain main = signInAndConnect(ANN);
        // The menu handler is called directly, with the add-friend item id, instead of opening the
        // popup.
        main.onMenuItemSelected2(R.id.id_add_friend);
        // Jobs.next takes the intent the handler started for ActAddFriend, and Jobs.start brings
        // that activity up.
        Activity add = Jobs.start(Jobs.next(ActAddFriend.class));
        // The entry is scrolled into view and left 300 ms to lay out before it is tapped.
        Jobs.scrollTo(add.findViewById(R.id.id_search_by_phone_or_name));
        Jobs.idle(300);
        Jobs.tap(add.findViewById(R.id.id_search_by_phone_or_name));
        Activity search = Jobs.start(Jobs.next(ActSearchFriend.class));
        ((EditText) search.findViewById(R.id.search_box_name)).setText("13900000308");
        // find returns the view that shows "Search"; the loop climbs to the nearest clickable
        // ancestor. If none exists, the cast of a non-View parent throws.
        View row = Jobs.find(search.getWindow().getDecorView(), "Search");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        Jobs.tap(row);
        // Polled because the dialog appears only after the search request answers.
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Jobs.tap(Jobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), search.getString(R.string.confirm)));
        Activity reward = Jobs.start(Jobs.next(ActCampusInviteReward.class));
        // The invite screen asks at once to invite the number searched for.
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        EditText number = (EditText) dialog.findViewById(com.teltano.loochashareutil.R.id.id_dialog_content_input);
        assertEquals("13900000308", number.getText().toString());
        // Seven digits, which the screen refuses with its input-error toast.
        number.setText("1390000");
        Jobs.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Jobs.idle(500);
        // toast() drains every service intent started so far, so it returns the error toast raised
        // by this tap.
        assertEquals(reward.getString(R.string.str_campus_input_error), toast());
        // This button brings the same dialog back, which is why the kept reference can be
        // refilled.
        Jobs.tap(reward.findViewById(R.id.id_start_invite_phone_number));
        Jobs.idle(500);
        // Eleven digits, the length of the numbers the server accepts here.
        number.setText("13900000309");
        Jobs.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The server's invite record is polled before the SMS intent is checked, because the SMS
        // starts after the invite request.
        Jobs.runUntil(() -> Jobs.call("GET", "/" + ann + "/invite/record", ANN, null).contains("13900000309"));
        Jobs.idle(1000);
        Intent sms = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
        // The SMS activity was started with an smsto: URI that carries the invited number.
        assertEquals("smsto:13900000309", sms.getDataString());
        // The waiting-invites list is read back from the server, so the number shows only after
        // that load.
        Jobs.tap(reward.findViewById(R.id.id_campus_has_already_invite_start));
        Jobs.runUntil(() -> Jobs.texts(reward).contains("13900000309"));
    }

    /** The text of the app's last toast (ToastHelper hands it to its service). */
    private static String toast() {
        // Every started service intent is drained, and the last one with the toast extra wins.
        // Intents without it keep the earlier text. With none at all, null is returned, and a
        // later call sees only toasts raised after this one.
        String text = null;
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
            text = i.hasExtra("toast_param_message") ? i.getStringExtra("toast_param_message") : text;
        }
        return text;
    }

    /** Signs the user in through the app (which starts the service that the sign-in asked for, as the system would) and waits for the push connection. */
    private static ActNewMain signInAndConnect(String mobile) throws Exception {
        // Jobs.signIn goes through the app's sign-in screens and returns the main screen.
        ActNewMain main = Jobs.signIn(mobile);
        // The app's requests test the connection, which wakes the service's thread.
        Jobs.sync();
        // Polled because the connection comes up on the service's own thread.
        Jobs.runUntil(() -> ConnectionService.getInstance().isConnected());
        return main;
    }
}
