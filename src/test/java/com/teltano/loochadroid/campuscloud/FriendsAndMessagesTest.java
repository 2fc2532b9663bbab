/*
 * Runs two accounts against a local CampusServer: one signed in inside the app through its login
 * content provider, the other acting only over HTTP through send with Basic auth. Each test
 * prepares data over HTTP, runs Jobs.sync so the app fetches it, then checks the screens or reads
 * the server's state. The server is started on the configured port in signUpBoth, which also
 * registers both users, and stopped in stop. The file has its own idle and runUntil: runUntil
 * polls a check for up to 20 s, and each failed check advances the main looper by 200 ms.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNotice;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.model.FriendResponse;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.controls.LoginControl;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.controls.tasks.AccountInsertTask;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.upload.UploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;

/**
 * Two users on the server stand-in, Ann signed in on the app and Bob on the other side over HTTP:
 * Bob's friend request reaches Ann's app at its sync and her answer makes them friends in its list;
 * a private message goes out from Ann's chat screen and Bob's answer comes into her conversation
 * list and chat; Bob's comment on Ann's space message comes in as a notice that she marks read.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndMessagesTest {

    /**
     * Started on the same port that send's base URL points at, and stopped after every test.
     */
    private CampusServer standIn;
    private String ann;
    private String bob;

    @Before
    public void signUpBoth() throws Exception {
        // The port comes from the app's settings, so the app and send both reach this server.
        standIn = new CampusServer(Integer.parseInt(LoochaSettings.getWebServerPort()));
        standIn.start();
        // Both users are registered before every test, so they have no friendship, messages or
        // posts until a test creates them.
        ann = register("Ann", "13900000011");
        bob = register("Bob", "13900000012");
    }

    @After
    public void stop() {
        // Runs even when a test fails, so the next test can bind the port.
        Jobs.stop(standIn);
    }

    @Test
    public void friendRequestAcceptedShowsInTheFriendList() throws Exception {
        // The other user's friend request to the app user, sent over HTTP with an empty content
        // list.
        post("/" + bob + "/friend/campus/" + ann + "?cp=0", "13900000012", "{\"content\":[]}");
        // Ann's app learns of Bob's request when it syncs, and she accepts it.
        signIn("13900000011");
        Jobs.sync();
        // Waits until the sync has stored the requester in the friend cache.
        runUntil(() -> FriendProcessor.getInstance().getFriendCacheBean(bob) != null);
        FriendResponse accept = new FriendResponse();
        accept.friendId = bob;
        accept.state = 2;
        // The acceptance (state 2) is submitted through the app's own upload queue.
        UploadManager.getInstance().submitAlternate(accept, null, null);
        // The requester's friend list on the server shows the acceptance once the upload has gone
        // out.
        runUntil(() -> call("GET", "/" + bob + "/friend", "13900000012").contains("\"fstate\":\"2\""));
        // A second sync brings the new friendship into the app's list.
        Jobs.sync();
        Activity main = chatTab(R.string.id_friend);
        String shown = Jobs.texts(main);
        assertTrue(shown, shown.contains(": Bob\n"));
        // His row opens his profile.
        View row = Jobs.find(main.getWindow().getDecorView(), "Bob");
        // Climbs from the name to the clickable row.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        // Its avatar, his default picture, is drawn as it is once the screen is drawn: not through
        // the SRC_IN that the title bar's rounded avatar draws its own copy with (which leaves
        // nothing on the row).
        View screen = main.getWindow().getDecorView();
        // Draws the whole screen into a bitmap so that the views' draw code runs, as it would on a
        // device.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Reads the private field by its name through reflection, so renaming that field breaks
        // this test.
        Field picture = UserAvatarLoadableImageView.class.getDeclaredField("bitmapDrawable");
        picture.setAccessible(true);
        BitmapDrawable avatar = (BitmapDrawable) picture.get(row.findViewById(R.id.id_avatar_view));
        // A null Xfermode on the drawable's paint means the row's avatar is drawn without the
        // SRC_IN mode.
        assertTrue(avatar != null && avatar.getPaint().getXfermode() == null);
        Jobs.tap(row);
        // The profile is opened with the friend's cache object under "cache_user".
        assertEquals(bob, ((FriendCache) Jobs.next(ActSimpleProfile.class).getSerializableExtra("cache_user")).getUserId());
    }

    @Test
    public void privateMessagesGoBothWays() throws Exception {
        // Friends chat by private message (strangers by accost).
        post("/" + bob + "/friend/campus/" + ann + "?cp=0", "13900000012", "{\"content\":[]}");
        // The app user's side of the friendship, sent over HTTP before sign-in.
        post("/" + ann + "/friend/search/" + bob, "13900000011", null);
        signIn("13900000011");
        Jobs.sync();
        // Waits until FriendProcessor2.isBlocked returns true for the friend after the sync.
        runUntil(() -> ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(bob));
        Intent open = new Intent(BaseApplication.getInstance(), ActPersonalChat.class);
        open.putExtra("chat_friend", new MediaResource(bob, "Bob", null));
        // setup creates, starts and resumes the activity, with the friend passed under
        // "chat_friend".
        ActPersonalChat chat = Robolectric.buildActivity(ActPersonalChat.class, open).setup().get();
        idle(1000);
        ((EditText) chat.findViewById(com.teltano.loochadroid.R.id.comment_view_editor_text_field)).setText("see you at the library");
        Jobs.tap(chat.findViewById(com.teltano.loochadroid.R.id.comment_view_send));
        // The sent message reaches the server, where the receiver's full message list holds it.
        runUntil(() -> call("GET", "/" + bob + "/pm/all", "13900000012").contains("see you at the library"));
        // Bob answers, a voice (its length not given) and words; Ann's app fetches them at its sync.
        post("/" + bob + "/pm?cp=0", "13900000012", "{\"receivers\":[\"" + ann + "\"],\"content\":[{\"type\":\"7\",\"object_data\":\"{\\\"type\\\":\\\"6\\\",\\\"uri\\\":\\\"/v.amr\\\"}\"}]}");
        post("/" + bob + "/pm?cp=0", "13900000012", "{\"receivers\":[\"" + ann + "\"],\"content\":[{\"type\":\"0\",\"message\":\"at six then\"}]}");
        Jobs.sync();
        // The conversations page lists the sender and the newest message.
        String conversations = Jobs.texts(chatTab(R.string.str_campus_waterfall_item_pms_label));
        assertTrue(conversations, conversations.contains(": Bob\n") && conversations.contains(": at six then\n"));
        // The chat is built again after the sync, so it loads the fetched messages.
        chat = Robolectric.buildActivity(ActPersonalChat.class, open).setup().get();
        idle(2000);
        String shown = Jobs.texts(chat);
        assertTrue(shown, shown.contains(": see you at the library\n") && shown.contains(": at six then\n"));
        // The voice's row shows its play mark, of a size to press.
        View voice = chat.findViewById(R.id.id_voice_icon);
        // At least 24 pixels high, and with a drawable set.
        assertTrue(Jobs.seen(voice) && voice.getHeight() >= 24 && ((ImageView) voice).getDrawable() != null);
        // Her words sit on the right, his on the left.
        int[] hers = new int[2];
        int[] his = new int[2];
        Jobs.find(chat.getWindow().getDecorView(), "see you at the library").getLocationInWindow(hers);
        Jobs.find(chat.getWindow().getDecorView(), "at six then").getLocationInWindow(his);
        // Split at a third of the screen's width: her text starts to the right of it, his to the
        // left.
        assertTrue(hers[0] + " " + his[0], hers[0] > chat.getWindow().getDecorView().getWidth() / 3 && his[0] < chat.getWindow().getDecorView().getWidth() / 3);
        // Her bubble stands level with her avatar, with no blank name line over it.
        View bubble = (View) Jobs.find(chat.getWindow().getDecorView(), "see you at the library").getParent();
        int[] avatar = new int[2];
        ((View) bubble.getParent().getParent()).findViewById(R.id.id_avatar).getLocationInWindow(avatar);
        bubble.getLocationInWindow(hers);
        assertEquals(avatar[1], hers[1]);
        // chat is assigned twice, so it can't be used in the lambdas below; talk is an unchanged
        // copy.
        ActPersonalChat talk = chat;
        // She sends a photo (More, Photo, the picture that the picker hands back): it goes to Bob as it is picked.
        Jobs.tap(talk.findViewById(com.teltano.loochadroid.R.id.comment_view_tab_function));
        idle(300);
        Jobs.tap(talk.findViewById(com.teltano.loochadroid.R.id.function_panel_button_photo));
        File photo = File.createTempFile("photo", ".png");
        // Writes a small PNG whose 40-pixel width the thumbnail check below expects.
        Files.write(photo.toPath(), java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACgAAAAeCAYAAABe3VzdAAAAPUlEQVR4nO3OIQEAIADAMDrRibR0ggjIIybmN+ba52ejDggK1gFBwTogKFgHBAXrgKBgHRAUrAOCgnXg5QJaWDVm5bn16QAAAABJRU5ErkJggg=="));
        ArrayList<String> files = new ArrayList<>();
        files.add(photo.getAbsolutePath());
        // Answers the picker request the photo button started, handing back the file path under
        // "_result_file_list" as the picker would.
        Shadows.shadowOf(talk).receiveResult(Shadows.shadowOf(talk).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("_result_file_list", files));
        // The photo has gone out once the server's message list holds the temporary file's name.
        runUntil(() -> call("GET", "/" + bob + "/pm/all", "13900000012").contains(photo.getName()));
        // Her photo shows in her talk at its size (40x30).
        runUntil(() -> {
            ImageView thumb = (ImageView) talk.findViewById(R.id.id_message_thumb);
            // The thumbnail's width matches the PNG's 40 pixels.
            return Jobs.seen(thumb) && thumb.getDrawable() != null && thumb.getWidth() == 40;
        });
        // She clears the talk (the title menu's item, then the confirm): the stand-in keeps none of it for her.
        chat.onMenuItemSelected2(R.id.delete_data);
        Jobs.idle(500);
        Jobs.tap(((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The app user's conversation on the server no longer holds the friend's answer, while the
        // friend's own list still has her message.
        runUntil(() -> !call("GET", "/" + ann + "/pm/enterprise/1/friend/" + bob, "13900000011").contains("at six then"));
        assertTrue(call("GET", "/" + bob + "/pm/all", "13900000012").contains("see you at the library"));
    }

    /** Bob sends Ann a song: her chat, opened from its row, shows the song and no loading spinner. */
    @Test
    public void aSongShowsInTheChatWithoutASpinner() throws Exception {
        post("/" + bob + "/friend/campus/" + ann + "?cp=0", "13900000012", "{\"content\":[]}");
        post("/" + ann + "/friend/search/" + bob, "13900000011", null);
        // The song is sent as object_data with its file name, which the chat shows as its text.
        post("/" + bob + "/pm?cp=0", "13900000012", "{\"receivers\":[\"" + ann + "\"],\"content\":[{\"type\":\"7\",\"object_data\":\"{\\\"type\\\":\\\"4\\\",\\\"uri\\\":\\\"/s.mp3\\\",\\\"name\\\":\\\"song.mp3\\\"}\"}]}");
        signIn("13900000011");
        Jobs.sync();
        Activity main = chatTab(R.string.str_campus_waterfall_item_pms_label);
        View row = Jobs.find(main.getWindow().getDecorView(), "Bob");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        Jobs.tap(row);
        // The tap on the conversation row started the chat, taken here from the started
        // activities.
        Activity chat = Jobs.start(Jobs.next(ActPersonalChat.class));
        runUntil(() -> Jobs.texts(chat).contains(": song.mp3\n"));
        // The song's text is already shown, so the loading spinner should not be visible.
        assertTrue(!Jobs.seen(chat.findViewById(R.id.id_music_prepare_progress)));
    }

    @Test
    public void commentNoticeIsListedAndMarkedRead() throws Exception {
        // The id of the new space message is read from the "message" field of the post's response.
        Matcher message = Pattern.compile("\"message\":\"(\\d+)\"").matcher(post("/" + ann + "/myspace", "13900000011",
                "{\"message_type\":\"0\",\"content\":{\"title\":\"Exam week\"}}"));
        assertTrue(message.find());
        // The other user's comment on that message produces the notice.
        post("/" + bob + "/myspace/" + ann + "/" + message.group(1) + "/comment", "13900000012",
                "{\"comments\":[{\"comment\":[{\"message\":\"good luck\"}]}]}");
        signIn("13900000011");
        Jobs.sync();
        // Built after the sync, so the notice list has the comment.
        ActCampusNotice notices = Robolectric.buildActivity(ActCampusNotice.class).setup().get();
        idle(2000);
        String shown = Jobs.texts(notices);
        assertTrue(shown, shown.contains(": Bob\n") && shown.contains("good luck"));
        assertEquals(View.VISIBLE, notices.findViewById(R.id.id_item_new_icon).getVisibility());
        // Marking as read through the menu item hides the new-item marker once the looper has run.
        notices.onMenuItemSelected2(R.id.id_popup_ignore);
        idle(2000);
        assertEquals(View.GONE, notices.findViewById(R.id.id_item_new_icon).getVisibility());
        // The notice opens the commented message.
        View row = Jobs.find(notices.getWindow().getDecorView(), "Bob");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        Jobs.tap(row);
        // The notice opens the space detail for the commented message's id.
        assertEquals(message.group(1), Jobs.next(ActCampusSpaceDetail.class).getStringExtra("space_id"));
    }

    /** Signs in through the app's own account insert, as its sign-in screen does. */
    private static void signIn(String mobile) throws Exception {
        // Sign-in through an insert to the login URI, as the sign-in screen does; the password is
        // the one register uses.
        ContentValues values = new ContentValues();
        values.put("user_id", mobile);
        values.put("password", "secret1");
        values.put("auto", "1");
        Uri result = BaseApplication.getInstance().getContentResolver().insert(ContentUris2.loginUri, values);
        // The first path segment of the returned URI tells whether the login succeeded.
        assertEquals("SUCCESS", result.getPathSegments().get(0));
        // Login success is marked, the login completed and the service started, in that order,
        // before the stored mobile is checked.
        AccountInsertTask.markLoginSuccess();
        LoginControl.completeLogin(BaseApplication.getInstance(), false);
        Jobs.startService();
        assertEquals(mobile, LoochaSettings.getMobile());
    }

    /** The main screen's chat tab on its page of the given title (conversations or friends). */
    private static Activity chatTab(int title) throws Exception {
        // Runs the main screen through create, start and resume, then waits a second before
        // tapping the chat tab.
        Activity main = Robolectric.buildActivity(ActNewMain.class).setup().get();
        idle(1000);
        Jobs.tap(main.findViewById(R.id.id_tab_chat));
        idle(1000);
        // The page's tab is found by its title text, then the climb reaches the clickable tab.
        View tab = Jobs.find(main.getWindow().getDecorView(), main.getString(title));
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        Jobs.tap(tab);
        // Three seconds of looper time for the page to load its list.
        idle(3000);
        return main;
    }

    /**
     * Advances the main looper 100 ms at a time, sleeping 10 ms between steps so background
     * threads make progress. For example, 250 becomes three steps, 300 ms of looper time; zero or
     * less does nothing.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Unlike BooleanSupplier, a Check can throw checked exceptions, such as those from an HTTP
     * call.
     */
    interface Check {
        boolean done() throws Exception;
    }

    /**
     * The 20 s limit is measured in real time, not looper time.
     */
    private static void runUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.done() && System.currentTimeMillis() < end) {
            idle(200);
        }
        // The check is evaluated once more after the loop, so a check with side effects such as an
        // HTTP call runs again.
        assertTrue(check.done());
    }

    /** Signs a user up over HTTP as the app's registration does; returns the user id. */
    private String register(String name, String mobile) throws Exception {
        // The server prints the verification code to the console, so System.out is captured during
        // the code request and restored in finally even if the call fails.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            call("GET", "/code?mobile=" + mobile + "&type=0", null);
        } finally {
            System.setOut(out);
        }
        // Takes the first "code " followed by digits from the captured output.
        Matcher code = Pattern.compile("code (\\d+)").matcher(console.toString());
        assertTrue(code.find());
        // Registration with that code returns the new id in its "id" field.
        Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(post("/register", null, "{\"name\":\"" + name
                + "\",\"mobile\":\"" + mobile + "\",\"password\":\"secret1\",\"code\":\"" + code.group(1) + "\"}"));
        assertTrue(id.find());
        // The student profile is created with the same name and the new account's Basic auth.
        post("/" + id.group(1) + "/campus/student", mobile, "{\"name\":\"" + name + "\",\"gender\":2}");
        return id.group(1);
    }

    /**
     * A call without a body; send reads the response as a string.
     */
    private static String call(String method, String path, String mobile) throws Exception {
        return send(method, path, mobile, null);
    }

    private static String post(String path, String mobile, String json) throws Exception {
        return send("POST", path, mobile, json);
    }

    /**
     * Sends the request to the web server URL from the settings, adding Basic auth when a mobile
     * is given and a JSON body when json is not null.
     */
    private static String send(String method, String path, String mobile, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LoochaSettings.getWebServerUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (mobile != null) {
            // Every account here shares the fixed password register uses, so the mobile alone
            // chooses the credentials.
            c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder()
                    .encodeToString((mobile + ":secret1").getBytes(StandardCharsets.UTF_8)));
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
