/*
 * Tests the chat tab's conversation list and the talks it opens, with Ann and Carl registered
 * before each test and the server from Jobs.standIn stopped after. Each test sets up server state
 * first through Jobs.call: messages sent with cp=2 or cp=0, friend requests, and a block entry. It
 * then signs Ann in, syncs and drives the screens by tapping views found by their text. Results
 * are checked both in what the screens show (Jobs.texts) and in what the server returns to the
 * other side's credentials. The static helpers row and toast are also used by ChatRoomJobsTest.
 */
package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActSearchFriend;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCategoryConversations;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import campusserver.CampusServer;

/**
 * The chat tab's conversation list with more than friends' talks, Ann signed in: two strangers'
 * accosts show as one pickup row, which opens the pickup conversations, where she answers him
 * and asks him to be her friend (her words cut to the box's 30 characters);
 * her block of him, set on another device, comes with the data sync, and she lifts it there;
 * blocked again from there, his next accost doesn't reach her;
 * the list takes in what syncs bring while it is on screen; in a talk longer than the screen her
 * sent line and his synced one show at its foot, her friend's talk offering no bar to ignore or add him.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListJobsTest {

    static final String ANN = "13900000021";

    private CampusServer standIn;
    /**
     * Ids from Jobs.register, used in request paths; the matching phone numbers go as Jobs.call's
     * third argument for requests made as that user.
     */
    private String ann;
    private String carl;

    @Before
    public void signUp() throws Exception {
        standIn = Jobs.standIn(null);
        ann = Jobs.register("Ann", ANN);
        carl = Jobs.register("Carl", "13900000023");
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void accostRowOpensThePickupConversationsAndIsAnswered() throws Exception {
        String dan = Jobs.register("Dan", "13900000024");
        Jobs.call("POST", "/" + dan + "/pm?cp=2", "13900000024", "{\"receivers\":[\"" + ann + "\"],\"content\":[{\"type\":\"0\",\"message\":\"hello there\"}]}");
        Jobs.call("POST", "/" + carl + "/pm?cp=2", "13900000023", "{\"receivers\":[\"" + ann + "\"],\"content\":[{\"type\":\"0\",\"message\":\"hi stranger\"}]}");
        // Puts Carl on Ann's block list before she signs in. In this test's checks,
        // "disabled":"false" goes with a block in force and "true" with it lifted.
        Jobs.call("POST", "/" + ann + "/campus/accost/2/" + carl + "/block?disabled=0", ANN, null);
        ActNewMain main = Jobs.signIn(ANN);
        // The service's start syncs once (which the block list rides), then its alarm the repeating sync.
        Jobs.sync();
        Jobs.tap(main.findViewById(R.id.id_tab_chat));
        Jobs.idle(1000);
        // The pickup row lives under the tab's pms-label row, which has to be tapped first.
        Jobs.tap(row(main, main.getString(R.string.str_campus_waterfall_item_pms_label)));
        Jobs.runUntil(() -> Jobs.find(main.getWindow().getDecorView(), main.getString(R.string.pickup_message)) != null);
        // Two strangers' accosts make one pickup row (the list lays out only the rows that fit), with both unread.
        View list = row(main, main.getString(R.string.pickup_message));
        // Climbs from the row to its ListView, so the adapter's items can be read, not just the
        // laid-out children.
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        String pickupRows = "";
        // Walks getCount adapter items; each Cursor item whose _category is 7 is loaded into a
        // ConversationCache and adds its getAllUnread in brackets. One such row with 2 unread
        // gives "[2]", while two rows of one each would give "[1][1]" and fail.
        for (int i = 0; i < ((ListView) list).getCount(); i++) {
            Object item = ((ListView) list).getItemAtPosition(i);
            if (item instanceof Cursor && ((Cursor) item).getInt(((Cursor) item).getColumnIndex("_category")) == 7) {
                ConversationCache row = new ConversationCache();
                row.loadFromCursor((Cursor) item);
                pickupRows += "[" + row.getAllUnread() + "]";
            }
        }
        assertEquals("[2]", pickupRows);
        // The row shows the pickup icon, not a user's default avatar.
        View icon = row(main, main.getString(R.string.pickup_message)).findViewById(R.id.id_avatar_view);
        // The avatar is drawn into a bitmap of its own size. Robolectric's shadow canvas records
        // the draw calls as text, which is searched for the pickup drawable's name. A zero width
        // or height would make createBitmap throw, so the row must be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888));
        icon.draw(canvas);
        assertTrue(Shadows.shadowOf(canvas).getDescription(), Shadows.shadowOf(canvas).getDescription().contains("drawable/ic_conversation_pickup"));
        Jobs.tap(row(main, main.getString(R.string.pickup_message)));
        Activity pickups = Jobs.start(Jobs.next(ActCategoryConversations.class));
        String shown = Jobs.texts(pickups);
        // Requiring the loading text to be gone makes sure the names come from loaded data, not a
        // placeholder screen.
        assertTrue(shown, shown.contains(": Carl\n") && shown.contains("hi stranger") && shown.contains(": Dan\n")
                && !shown.contains(pickups.getString(R.string.str_data_loading)));
        // She answers him from the accost chat.
        Jobs.tap(row(pickups, "Carl"));
        Activity chat = Jobs.start(Jobs.next(ActPersonalChat.class));
        // The talk's title names him.
        Jobs.runUntil(() -> Jobs.texts(chat).contains(": Carl\n"));
        // The tool bar's "Add friend" asks him to be her friend, with her words: 35 characters, of
        // which the box, counted against 30, keeps and sends the first 30.
        Jobs.tap(row(chat, chat.getString(R.string.option_menu_add)));
        Jobs.idle(500);
        EditText words = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_campus_message);
        words.setText("Ann from the lab, room 12, floor 3!");
        // The box's limit trims on input: the 35 characters read back as their first 30, ending at
        // "flo".
        assertEquals("Ann from the lab, room 12, flo", words.getText().toString());
        // Whom she asks and the count read dark on the dialog's white (its theme's words are light).
        for (int id : new int[]{R.id.id_campus_friend_add_name, R.id.id_campus_message_limit}) {
            int word = ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getCurrentTextColor();
            // The red, green and blue values must sum below 384, an average under 128 per channel.
            // Black (0) passes; white (765) fails with its hex colour as the message.
            assertTrue(Integer.toHexString(word), Color.red(word) + Color.green(word) + Color.blue(word) < 3 * 128);
        }
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_campus_send));
        Jobs.runUntil(() -> Jobs.call("GET", "/" + carl + "/pm/all", "13900000023", null).contains("Ann from the lab, room 12, flo"));
        // The server copy is cut too: "floor 3" lies past the 30th character.
        assertTrue(!Jobs.call("GET", "/" + carl + "/pm/all", "13900000023", null).contains("floor 3"));
        // He is blocked: the shield offers to let his messages in again, and she does.
        View shield = chat.findViewById(R.id.id_shield);
        // The shield's label shows in Jobs.texts as ": label\n"; enable_message there means the
        // block from the sync is in force.
        Jobs.runUntil(() -> Jobs.texts(chat).contains(": " + chat.getString(R.string.enable_message) + "\n"));
        Jobs.tap(shield);
        Jobs.idle(500);
        // The shield asks in a CustomDialog; its positive button confirms the change.
        Jobs.tap(((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Jobs.runUntil(() -> Jobs.texts(chat).contains(": " + chat.getString(R.string.ignore_message) + "\n"));
        // Lifting the block reads back as "disabled":"true" on the server.
        assertTrue(Jobs.call("GET", "/" + ann + "/campus/accost/2/blocklist", ANN, null).contains("\"disabled\":\"true\""));
        ((EditText) chat.findViewById(com.teltano.loochadroid.R.id.comment_view_editor_text_field)).setText("who are you");
        Jobs.tap(chat.findViewById(com.teltano.loochadroid.R.id.comment_view_send));
        Jobs.runUntil(() -> Jobs.call("GET", "/" + carl + "/pm/all", "13900000023", null).contains("who are you"));
        // She ignores his messages again: his next accost reaches neither her talk nor her chat tab,
        // while Dan's, which comes with the same sync, shows on her pickup list, still open.
        Jobs.tap(shield);
        Jobs.idle(500);
        Jobs.tap(((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Jobs.runUntil(() -> Jobs.texts(chat).contains(": " + chat.getString(R.string.enable_message) + "\n"));
        // Carl's and Dan's messages come in the same sync. Waiting for Dan's line proves the sync
        // landed, so Carl's absence from all three screens means he was held back, not that his
        // message had not yet arrived.
        Jobs.call("POST", "/" + carl + "/pm?cp=2", "13900000023", "{\"receivers\":[\"" + ann + "\"],\"content\":[{\"type\":\"0\",\"message\":\"still there?\"}]}");
        Jobs.call("POST", "/" + dan + "/pm?cp=2", "13900000024", "{\"receivers\":[\"" + ann + "\"],\"content\":[{\"type\":\"0\",\"message\":\"are you around?\"}]}");
        Jobs.sync();
        Jobs.runUntil(() -> Jobs.find(pickups.getWindow().getDecorView(), "are you around?") != null);
        String after = Jobs.texts(chat) + Jobs.texts(main) + Jobs.texts(pickups);
        assertTrue(after, !after.contains("still there?"));
    }

    /** From a stranger's profile (add friend, search) she ignores his messages, and the same item lets them in again. */
    @Test
    public void blocksAndLetsInAStrangerFromHisProfile() throws Exception {
        ActNewMain main = Jobs.signIn(ANN);
        // The menu handler is called directly instead of opening the overflow menu.
        main.onMenuItemSelected2(R.id.id_add_friend);
        Activity add = Jobs.start(Jobs.next(ActAddFriend.class));
        Jobs.tap(add.findViewById(R.id.id_search_by_phone_or_name));
        Activity search = Jobs.start(Jobs.next(ActSearchFriend.class));
        ((EditText) search.findViewById(R.id.search_box_name)).setText("Carl");
        Jobs.tap(row(search, "Search"));
        // The search is done once Carl's avatar is seen; tapping earlier would find no avatar.
        Jobs.runUntil(() -> Jobs.seen(UserAvatarView.findAvatar(search)));
        Jobs.tap(UserAvatarView.findAvatar(search));
        ActSimpleProfile profile = (ActSimpleProfile) Jobs.start(Jobs.next(ActSimpleProfile.class));
        String blocklist = "/" + ann + "/campus/accost/2/blocklist";
        profile.onMenuItemSelected2(R.id.id_block);
        // Waits for Carl's entry, with its update_time, on the server. The idle after it lets the
        // profile close its wait dialog and start the toast service.
        Jobs.runUntil(() -> Jobs.call("GET", blocklist, ANN, null).contains("\"other_user_id\":\"" + carl + "\",\"update_time\":"));
        Jobs.idle(1000);
        // Done: the wait is gone from the profile and the toast says so.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(profile.getString(R.string.shield_success), toast());
        // The same menu item toggles: the first call leaves "disabled":"false", and the second
        // turns it to "true".
        assertTrue(Jobs.call("GET", blocklist, ANN, null).contains("\"disabled\":\"false\""));
        profile.onMenuItemSelected2(R.id.id_block);
        Jobs.runUntil(() -> Jobs.call("GET", blocklist, ANN, null).contains("\"disabled\":\"true\""));
    }

    /** Ann stays on the chat tab: her friend's message comes in with a sync, her delete takes the row away. */
    @Test
    public void rowsComeAndGoWhileTheChatTabIsOnScreen() throws Exception {
        // The request from Carl and Ann's search call make him her friend before she signs in, so
        // his message lands as a friend's talk.
        Jobs.call("POST", "/" + carl + "/friend/campus/" + ann + "?cp=0", "13900000023", "{\"content\":[]}");
        Jobs.call("POST", "/" + ann + "/friend/search/" + carl, ANN, null);
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.tap(main.findViewById(R.id.id_tab_chat));
        Jobs.idle(1000);
        Jobs.call("POST", "/" + carl + "/pm?cp=0", "13900000023", "{\"receivers\":[\"" + ann + "\"],\"content\":[{\"type\":\"0\",\"message\":\"lunch at noon\"}]}");
        Jobs.sync();
        Jobs.runUntil(() -> Jobs.find(main.getWindow().getDecorView(), "lunch at noon") != null);
        // The str_no_data empty-list text must be gone once a row exists.
        assertTrue(Jobs.find(main.getWindow().getDecorView(), main.getString(R.string.str_no_data)) == null);
        // Away to the campus tab and back, then she deletes the talk from its row's menu.
        Jobs.tap(main.findViewById(R.id.id_tab_school));
        Jobs.idle(1000);
        Thread.sleep(500); // the main screen takes one tab switch in half a second
        Jobs.tap(main.findViewById(R.id.id_tab_chat));
        Jobs.idle(1000);
        row(main, "lunch at noon").performLongClick();
        Jobs.idle(500);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        assertTrue(Jobs.find(options, main.getString(R.string.menu_conversation_delete)) != null);
        // Position 0 is taken as the delete item; the check above only shows delete is among the
        // options.
        options.performItemClick(null, 0, 0);
        Jobs.runUntil(() -> Jobs.find(main.getWindow().getDecorView(), "lunch at noon") == null);
    }

    /** A talk longer than the screen: her line, once sent, and his next, once synced, show at its foot. */
    @Test
    public void longTalkShowsItsNewestLine() throws Exception {
        Jobs.call("POST", "/" + carl + "/friend/campus/" + ann + "?cp=0", "13900000023", "{\"content\":[]}");
        Jobs.call("POST", "/" + ann + "/friend/search/" + carl, ANN, null);
        // Twelve lines make the talk longer than the screen, so the newest ones sit below the fold
        // unless the list keeps to its end.
        for (int i = 1; i <= 12; i++) {
            Jobs.call("POST", "/" + carl + "/pm?cp=0", "13900000023", "{\"receivers\":[\"" + ann + "\"],\"content\":[{\"type\":\"0\",\"message\":\"line " + i + "\"}]}");
        }
        // She works the screen with her finger (touch mode).
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Touch mode is set before sign-in, so the activities started from here start in it.
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.sync();
        Jobs.tap(main.findViewById(R.id.id_tab_chat));
        Jobs.runUntil(() -> Jobs.find(main.getWindow().getDecorView(), "Carl") != null);
        Jobs.tap(row(main, "Carl"));
        Activity chat = Jobs.start(Jobs.next(ActPersonalChat.class));
        // The talk shows its lines (its oldest, or its newest once the list keeps to its end as they load).
        Jobs.runUntil(() -> Jobs.texts(chat).contains(": line "));
        // He is her friend: the talk offers neither to ignore him nor to add him.
        String bar = Jobs.texts(chat);
        // Matching the labels with their ": " prefix and newline compares whole labels, not parts
        // of longer text.
        assertTrue(bar, !bar.contains(": " + chat.getString(R.string.option_menu_add) + "\n")
                && !bar.contains(": " + chat.getString(R.string.ignore_message) + "\n"));
        ((EditText) chat.findViewById(com.teltano.loochadroid.R.id.comment_view_editor_text_field)).setText("mine at last");
        Jobs.tap(chat.findViewById(com.teltano.loochadroid.R.id.comment_view_send));
        Jobs.runUntil(() -> Jobs.texts(chat).contains(": mine at last\n"));
        Jobs.call("POST", "/" + carl + "/pm?cp=0", "13900000023", "{\"receivers\":[\"" + ann + "\"],\"content\":[{\"type\":\"0\",\"message\":\"his newest\"}]}");
        Jobs.sync();
        Jobs.runUntil(() -> Jobs.texts(chat).contains(": his newest\n"));
    }

    /** The text of the app's last toast, which it shows through its AlertService. */
    static String toast() {
        // Drains every started-service intent, so a second call returns null unless a new toast
        // was started since. The last intent that has toast_param_message wins, and intents
        // without it keep the earlier text.
        String text = null;
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
            text = i.hasExtra("toast_param_message") ? i.getStringExtra("toast_param_message") : text;
        }
        return text;
    }

    /** The clickable view around the shown text. */
    static View row(Activity activity, String text) {
        // Asserts the text is on screen, with the text as the failure message. It then climbs to
        // the first clickable view, which may be the found view itself.
        View view = Jobs.find(activity.getWindow().getDecorView(), text);
        assertTrue(text, view != null);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
