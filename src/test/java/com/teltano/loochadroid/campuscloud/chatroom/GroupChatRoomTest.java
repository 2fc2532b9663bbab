/*
 * Runs group chat room flows against a local CampusServer. setUp registers Ann and Bob, makes them
 * friends and signs Ann in; each test then makes rooms over HTTP or through the screens, and
 * checks both the views and what the server reports. All waiting goes through runUntil and idle,
 * which advance the main looper in 100 ms steps with short real sleeps so background replies can
 * land. next reads the activities the app starts, row finds what to tap by its text, and members
 * reads the grid's tile names. Each test starts its own server and stops it afterwards.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.appui.ActGroupChatRoomSettings;
import com.teltano.loochadroid.campuscloud.appui.ActMyGroups;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.ui.ActCampusChatRoomFriendsSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;

/**
 * Group chat rooms against the server stand-in, Ann signed in with her friend Bob: she makes a
 * room with him on the friend picker and its settings list both; she invites him into a room of
 * hers from its settings; a message she sends in a room reaches the server and shows in the
 * room; as a room's owner she removes him. A lasting group of hers shows on her groups screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatRoomTest {

    /**
     * Ids the server gave at registration, used in paths and as room member ids.
     */
    private CampusServer standIn;
    private String ann;
    private String bob;

    @Before
    public void setUp() throws Exception {
        // Uses the app's configured port, so the app's requests reach this server.
        standIn = new CampusServer(Integer.parseInt(LoochaSettings.getWebServerPort()));
        standIn.start();
        ann = register("Ann", "13900000011");
        bob = register("Bob", "13900000012");
        // Each asks the other: both are friends.
        call("POST", "/" + ann + "/friend/search/" + bob, "13900000011", null);
        call("POST", "/" + bob + "/friend/search/" + ann, "13900000012", null);
        // Ann is the signed-in user for every test below.
        Jobs.signIn("13900000011");
    }

    @After
    public void tearDown() {
        Jobs.stop(standIn);
    }

    @Test
    public void makesARoomWithAFriendAndListsBothMembers() throws Exception {
        Jobs.sync();
        Activity select = Robolectric.buildActivity(ActCampusChatRoomFriendsSelect.class,
                new Intent(BaseApplication.getInstance(), ActCampusChatRoomFriendsSelect.class)).setup().get();
        ListView friends = (ListView) select.findViewById(R.id.id_list);
        // Waits until the friend list has rows before choosing.
        runUntil(() -> friends.getAdapter().getCount() > 0);
        idle(1000); // the list's later loads settle before the pick
        // row climbs from Bob's name to the clickable item that holds it.
        Jobs.tap(row(select, "Bob"));
        // The title menu's one item, the commit count, shows on its button.
        ViewGroup menu = (ViewGroup) select.findViewById(R.id.popup_menu);
        // With one friend picked, the commit label carries a count of 1.
        runUntil(() -> Jobs.find(menu, select.getString(R.string.commit_count, 1)) != null);
        Jobs.tap(menu.getChildAt(0));
        // Confirming starts the new room's chat screen; its group id opens the settings, which
        // wait for two members.
        Activity settings = settings(next(ActChatRoom.class).getStringExtra("group_Id"));
        // startsWith is used because the tiles after the members add more text.
        assertTrue(members(settings.findViewById(R.id.id_grid)).startsWith("Ann\nBob\n"));
    }

    @Test
    public void invitesAFriendIntoHerRoom() throws Exception {
        // An empty id list makes a room with Ann alone, so the settings show one member.
        String roomId = room("");
        Jobs.sync();
        Intent intent = new Intent(BaseApplication.getInstance(), ActGroupChatRoomSettings.class).putExtra("group_Id", roomId);
        Activity settings = Robolectric.buildActivity(ActGroupChatRoomSettings.class, intent).setup().get();
        runUntil(() -> Jobs.texts(settings).contains("Chat info (1)"));
        // The add tile after Ann opens the friend picker, whose choice comes back to the settings.
        GridView grid = (GridView) settings.findViewById(R.id.id_grid);
        // Position 1 is the add tile, right after Ann's; a view for it is built from the adapter
        // and its avatar is clicked.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.id_avatar).performClick();
        // The picker was started for a result, and its intent is kept to hand that result back.
        Intent choose = next(ActCampusFriendsSelect.class);
        Activity picker = Robolectric.buildActivity(ActCampusFriendsSelect.class, choose).setup().get();
        ListView friends = (ListView) picker.findViewById(R.id.id_list);
        runUntil(() -> friends.getAdapter().getCount() > 0);
        Jobs.tap(row(picker, "Bob"));
        idle(500);
        Jobs.tap(((ViewGroup) picker.findViewById(R.id.popup_menu)).getChildAt(0));
        // Confirming finishes the picker with its result set.
        assertTrue(picker.isFinishing());
        // Delivers the picker's code and data to the settings as the answer to the same intent the
        // settings sent.
        Shadows.shadowOf(settings).receiveResult(choose, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        runUntil(() -> Jobs.texts(settings).contains("Chat info (2)"));
        assertTrue(members(grid).startsWith("Ann\nBob\n"));
        // The add is told as done: no "Could not join the chat room" once the invite's answer is read.
        idle(1000);
        // Drains every started service and checks that none carries the join error text as its
        // toast message.
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
            assertFalse(settings.getString(R.string.chat_room_add_error).equals(i.getStringExtra("toast_param_message")));
        }
        // Read as Bob, so the room must be in his own list on the server.
        assertTrue(call("GET", "/" + bob + "/group/tempspace/self", "13900000012", null).contains(roomId));
    }

    @Test
    public void sendsAMessageThatShowsInTheRoom() throws Exception {
        // Bob's id goes unquoted into the ids array, as in {"ids":[id]}.
        Intent room = new Intent(BaseApplication.getInstance(), ActChatRoom.class).putExtra("group_Id", room(bob));
        Jobs.sync();
        Activity chat = Robolectric.buildActivity(ActChatRoom.class, room).setup().get();
        EditText editor = (EditText) chat.findViewById(com.teltano.loochadroid.R.id.comment_view_editor_text_field);
        editor.setText("Hello room");
        Jobs.tap(chat.findViewById(com.teltano.loochadroid.R.id.comment_view_send));
        // Polls the server as Bob, a member, until the text arrives.
        runUntil(() -> call("GET", "/" + bob + "/group/tempspace", "13900000012", null).contains("Hello room"));
        idle(1000);
        assertTrue(Jobs.texts(chat).contains(": Hello room\n"));
        // The editor is emptied after a send.
        assertEquals("", editor.getText().toString());
    }

    @Test
    public void ownerRemovesAMember() throws Exception {
        String roomId = room(bob);
        Jobs.sync();
        Activity settings = settings(roomId);
        // Tap the delete tile after Ann, Bob and the add tile, then Bob.
        GridView grid = (GridView) settings.findViewById(R.id.id_grid);
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.id_avatar).performClick();
        // With the delete tile active, tapping Bob's tile at position 1 removes him.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.id_avatar).performClick();
        // Done once Bob's room list on the server no longer holds the room.
        runUntil(() -> !call("GET", "/" + bob + "/group/tempspace/self", "13900000012", null).contains(roomId));
        idle(1000);
        assertTrue(Jobs.texts(settings).contains("Chat info (1)"));
        // Only Ann's text remains; trim drops the trailing newline.
        assertEquals("Ann", members(grid).trim());
    }

    @Test
    public void leavesARoom() throws Exception {
        String roomId = room(bob);
        Jobs.sync();
        Activity settings = settings(roomId);
        Jobs.scrollTo(settings.findViewById(R.id.id_campus_setting_logout)); // the last row, under the members
        idle(500);
        Jobs.tap(settings.findViewById(R.id.id_campus_setting_logout));
        // Leaving finishes the settings, whose result must carry delChatRoom set true.
        runUntil(settings::isFinishing);
        assertTrue(Shadows.shadowOf(settings).getResultIntent().getBooleanExtra("delChatRoom", false));
        assertFalse(call("GET", "/" + ann + "/group/tempspace/self", "13900000011", null).contains(roomId));
        idle(1000);
        // After idling, the local room store no longer holds the room either.
        assertFalse(ProcessorRegistry.getProcessor(ChatRoomDao.class).hasRoom(roomId));
    }

    @Test
    public void listsHerLastingGroupOnMyGroups() throws Exception {
        // A lasting group is made on the server, under the default enterprise, before the screen
        // opens.
        call("POST", "/" + ann + "/enterprise/" + LoochaSettings.getDefaultEnterprise() + "/group", "13900000011", "{\"name\":\"Chess\"}");
        Activity groups = Robolectric.buildActivity(ActMyGroups.class).setup().get();
        // runUntil fails the test if the name never shows within its limit.
        runUntil(() -> Jobs.texts(groups).contains("Chess"));
    }

    /** A room of Ann's with the users of these ids, made on the stand-in; its id. */
    private String room(String ids) throws Exception {
        // The ids string goes straight into the JSON array, so "" gives an empty list.
        Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(call("POST", "/" + ann + "/group/temp/create", "13900000011", "{\"ids\":[" + ids + "]}"));
        assertTrue(id.find());
        return id.group(1);
    }

    /** The room's settings once they list its two members from the app's member store. */
    private static Activity settings(String roomId) throws Exception {
        Intent intent = new Intent(BaseApplication.getInstance(), ActGroupChatRoomSettings.class).putExtra("group_Id", roomId);
        Activity settings = Robolectric.buildActivity(ActGroupChatRoomSettings.class, intent).setup().get();
        runUntil(() -> Jobs.texts(settings).contains("Chat info (2)"));
        return settings;
    }

    /** The activity that the app started last, which must be of the given class. */
    private static Intent next(Class<? extends Activity> type) throws InterruptedException {
        Intent next = null;
        // A 30-second real-time limit; an intent still null at the end fails the class check
        // below.
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {
            idle(100);
            next = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
        }
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** The clickable view around the shown text. */
    private static View row(Activity activity, String text) {
        View view = Jobs.find(activity.getWindow().getDecorView(), text);
        assertTrue(text, view != null);
        // Climbs through the parents until it reaches a clickable one.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The member tiles' texts, one a line. */
    private static String members(View view) {
        StringBuilder texts = new StringBuilder();
        // Only shown TextViews count, so hidden tiles add nothing. Children are walked in order,
        // so tiles for Ann and Bob give "Ann\nBob\n".
        if (view.isShown() && view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(members(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static void idle(long millis) throws InterruptedException {
        // Advances the main looper 100 ms at a time with a 10 ms real sleep between steps; 1000
        // gives ten steps.
        for (long t = 0; t < millis; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void runUntil(Check done) throws Exception {
        // Polls until the check is met or 30 real seconds pass. The final check runs once more, so
        // a late success passes and a timeout fails.
        long end = System.currentTimeMillis() + 30000;
        while (!done.met() && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertTrue(done.met());
    }

    /**
     * Lets the checks be lambdas that throw, since call declares Exception.
     */
    private interface Check {
        boolean met() throws Exception;
    }

    /** Signs a user up over HTTP as the app's registration does; the user's id. */
    private String register(String name, String mobile) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // The server prints the code to standard output, which is captured here and restored in
        // finally.
        System.setOut(new PrintStream(console, true));
        try {
            call("GET", "/code?mobile=" + mobile + "&type=0", null, null);
        } finally {
            System.setOut(out);
        }
        // The pattern includes this mobile number, so only that number's code matches.
        Matcher code = Pattern.compile("\\[sms to " + mobile + "\\] code (\\d+)").matcher(console.toString());
        assertTrue(code.find());
        Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(call("POST", "/register", null, "{\"name\":\"" + name
                + "\",\"mobile\":\"" + mobile + "\",\"password\":\"secret1\",\"code\":\"" + code.group(1) + "\"}"));
        assertTrue(id.find());
        // Creates the campus profile that carries the name shown on the screens.
        call("POST", "/" + id.group(1) + "/campus/student", mobile, "{\"name\":\"" + name + "\",\"gender\":2}");
        return id.group(1);
    }

    private String call(String method, String path, String mobile, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LoochaSettings.getWebServerUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The Basic credentials are the mobile number with the shared password secret1; a null
        // mobile sends none.
        if (mobile != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((mobile + ":secret1").getBytes(StandardCharsets.UTF_8)));
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream body = c.getOutputStream()) {
                body.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
