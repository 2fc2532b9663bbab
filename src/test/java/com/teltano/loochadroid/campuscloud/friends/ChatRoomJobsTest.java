/*
 * Tests chat rooms between users, with Ann and Bob registered before each test and the server from
 * Jobs.standIn stopped after. Rooms are created through the group/temp/create request, and the id
 * is read from its reply with a regex when needed. The tests then walk the screens to a room, its
 * settings, QR code, the chat tab row or the friend picker. Success is checked against each
 * member's tempspace list on the server or against the started ActChatRoom intent's group_Id. The
 * tests reuse NewFriendsJobsTest.friendPage, FriendRelationJobsTest.addFriend,
 * ChatListJobsTest.row and ChatListJobsTest.toast, and rename drives the settings' name dialog.
 */
package com.teltano.loochadroid.campuscloud.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.Jobs;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.appui.ActGroupChatRoomQrCode;
import com.teltano.loochadroid.campuscloud.appui.ActGroupChatRoomSettings;
import com.teltano.loochadroid.campuscloud.appui.ActMyQrCode;
import com.teltano.loochadroid.campuscloud.appui.ActMyChatRoomList;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.ui.ActCampusChatRoomFriendsSelect;
import com.teltano.loochadroid.campuscloud.ui.ActConfirmAddChatRoom;
import com.teltano.loochadroid.ui.view.TextImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;

/**
 * A chat room between two users, Ann signed in: from the friend page's room list she opens the
 * room she made with Bob, and renames it in its settings (titled with the member count; a blank
 * name is refused); she joins a room of Bob's by scanning its QR code from the add-friend screen;
 * she starts a room with two friends from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJobsTest {

    static final String ANN = "13900000041";
    static final String BOB = "13900000042";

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
        Jobs.stop(standIn);
    }

    @Test
    public void renamesTheRoomInItsSettings() throws Exception {
        // Ann makes the room with Bob's id, and the list names it by its members, "Ann,Bob".
        Jobs.call("POST", "/" + ann + "/group/temp/create", ANN, "{\"ids\":[" + bob + "]}");
        ActNewMain main = NewFriendsJobsTest.friendPage(ANN);
        Jobs.tap(main.findViewById(R.id.id_my_chat_room_list));
        Activity rooms = Jobs.start(Jobs.next(ActMyChatRoomList.class));
        Jobs.runUntil(() -> Jobs.texts(rooms).contains("Ann,Bob"));
        Jobs.tap(ChatListJobsTest.row(rooms, "Ann,Bob"));
        ActChatRoom room = (ActChatRoom) Jobs.start(Jobs.next(ActChatRoom.class));
        // The room's settings button, its picture at least 24dp.
        TextImageView button = (TextImageView) ((ViewGroup) room.findViewById(R.id.popup_menu)).getChildAt(0);
        // The width check converts dp to pixels: 24 times the density. At a density of 1.5 the
        // picture must be at least 36 px wide.
        Jobs.runUntil(() -> button.indicatorView.getWidth() >= 24 * room.getResources().getDisplayMetrics().density);
        Jobs.tap(button);
        Activity settings = Jobs.start(Jobs.next(ActGroupChatRoomSettings.class));
        // The title bar names the screen with its member count, and no loading view covers the rows.
        Jobs.runUntil(() -> Jobs.find(settings.findViewById(R.id.text_image_title), "Chat info (2)") != null);
        assertTrue(!Jobs.seen(settings.findViewById(R.id.id_data_loading)));
        // A single space counts as blank: the rename is refused with the
        // chat_room_name_can_not_empty toast, read through ChatListJobsTest.toast.
        rename(settings, " ");
        assertEquals(settings.getString(R.string.chat_room_name_can_not_empty), ChatListJobsTest.toast());
        rename(settings, "Study group");
        TextView name = (TextView) settings.findViewById(R.id.id_name);
        Jobs.runUntil(() -> "Study group".equals(name.getText().toString()));
        // Reading the room through Bob's credentials shows the new name reached the server, not
        // just Ann's screen.
        assertTrue(Jobs.call("GET", "/" + bob + "/group/tempspace/self", BOB, null).contains("\"name\":\"Study group\""));
        // The room's QR code, from its settings: the room's name over the code.
        Jobs.tap(settings.findViewById(R.id.id_group_chat_qrcode));
        Activity code = Jobs.start(Jobs.next(ActGroupChatRoomQrCode.class));
        Jobs.runUntil(() -> Jobs.texts(code).contains(": Study group\n") && Jobs.seen(code.findViewById(R.id.id_my_qr_code))
                && ((ImageView) code.findViewById(R.id.id_my_qr_code)).getDrawable() != null);
    }

    @Test
    public void joinsBobsRoomByItsQrCode() throws Exception {
        // Takes the first "id":"digits" in the create reply. find() is asserted before group(1),
        // since group throws without a match.
        Matcher room = Pattern.compile("\"id\":\"(\\d+)\"").matcher(Jobs.call("POST", "/" + bob + "/group/temp/create", BOB, "{\"ids\":[]}"));
        assertTrue(room.find());
        Activity add = FriendRelationJobsTest.addFriend(ANN);
        Jobs.tap(add.findViewById(R.id.add_friend_by_qr_code));
        ActQRCodeScanner scanner = (ActQRCodeScanner) Jobs.start(Jobs.next(ActQRCodeScanner.class));
        // The scanner offers her own code: her name over it.
        Jobs.tap(scanner.findViewById(R.id.id_my_qr_code));
        Activity mine = Jobs.start(Jobs.next(ActMyQrCode.class));
        Jobs.runUntil(() -> Jobs.texts(mine).contains(": Ann\n") && Jobs.seen(mine.findViewById(R.id.id_my_qr_code)));
        // What the camera's decoder hands over for the room's code.
        scanner.handleBarcode("http://qr?loocha_qr_type=1&loocha_qr_data=" + room.group(1), null, 1f);
        Jobs.idle(2000);
        Activity confirm = Jobs.start(Jobs.next(ActConfirmAddChatRoom.class));
        Jobs.tap(confirm.findViewById(R.id.id_ok));
        Jobs.idle(2000);
        // Joining starts ActChatRoom with the scanned id as group_Id, and the server then lists
        // the room for Ann.
        assertEquals(room.group(1), Jobs.next(ActChatRoom.class).getStringExtra("group_Id"));
        assertTrue(Jobs.call("GET", "/" + ann + "/group/tempspace/self", ANN, null).contains(room.group(1)));
    }

    @Test
    public void herRoomMessageShowsAsARowOnTheChatTabThatOpensTheRoom() throws Exception {
        Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(Jobs.call("POST", "/" + ann + "/group/temp/create", ANN, "{\"ids\":[" + bob + "]}"));
        assertTrue(id.find());
        ActNewMain main = NewFriendsJobsTest.friendPage(ANN);
        Jobs.tap(main.findViewById(R.id.id_my_chat_room_list));
        Activity rooms = Jobs.start(Jobs.next(ActMyChatRoomList.class));
        Jobs.runUntil(() -> Jobs.texts(rooms).contains("Ann,Bob"));
        Jobs.tap(ChatListJobsTest.row(rooms, "Ann,Bob"));
        Activity room = Jobs.start(Jobs.next(ActChatRoom.class));
        ((EditText) room.findViewById(com.teltano.loochadroid.R.id.comment_view_editor_text_field)).setText("meet at six");
        Jobs.tap(room.findViewById(com.teltano.loochadroid.R.id.comment_view_send));
        Jobs.runUntil(() -> Jobs.call("GET", "/" + bob + "/group/tempspace", BOB, null).contains("meet at six"));
        // She opens the app again (the launcher opens the main screen of a signed-in user): the
        // chat tab lists the room with her message.
        ActNewMain again = (ActNewMain) Jobs.start(new Intent(BaseApplication.getInstance(), ActNewMain.class));
        Jobs.tap(again.findViewById(R.id.id_tab_chat));
        Jobs.idle(1000);
        // As in ChatListJobsTest, the room's row sits under the pms-label row, which is tapped
        // first.
        Jobs.tap(ChatListJobsTest.row(again, again.getString(R.string.str_campus_waterfall_item_pms_label)));
        Jobs.runUntil(() -> Jobs.texts(again).contains("Ann,Bob") && Jobs.texts(again).contains("meet at six"));
        Jobs.tap(ChatListJobsTest.row(again, "Ann,Bob"));
        assertEquals(id.group(1), Jobs.next(ActChatRoom.class).getStringExtra("group_Id"));
    }

    @Test
    public void startsARoomWithTwoFriendsFromTheMainMenu() throws Exception {
        String carl = Jobs.register("Carl", "13900000043");
        // Each pair runs the friend search both ways, so Bob and Carl both become Ann's friends
        // and both appear in the picker after the sync.
        for (String[] friend : new String[][] {{bob, BOB}, {carl, "13900000043"}}) {
            Jobs.call("POST", "/" + ann + "/friend/search/" + friend[0], ANN, null);
            Jobs.call("POST", "/" + friend[0] + "/friend/search/" + ann, friend[1], null);
        }
        ActNewMain main = Jobs.signIn(ANN);
        Jobs.sync();
        main.onMenuItemSelected2(R.id.id_start_chat_room);
        Activity select = Jobs.start(Jobs.next(ActCampusChatRoomFriendsSelect.class));
        Jobs.runUntil(() -> Jobs.texts(select).contains(": Bob\n") && Jobs.texts(select).contains(": Carl\n"));
        // The search box shows in Jobs.texts by its hint, in brackets.
        assertTrue(Jobs.texts(select).contains("EditText: [Search by name]\n"));
        Jobs.tap(ChatListJobsTest.row(select, "Bob"));
        Jobs.tap(ChatListJobsTest.row(select, "Carl"));
        // The title menu's one item, the commit count, makes the room.
        ViewGroup menu = (ViewGroup) select.findViewById(R.id.popup_menu);
        // The count in "Done (2)" follows the picks, so waiting for it makes sure both taps landed
        // before committing.
        Jobs.runUntil(() -> Jobs.texts(select).contains(": Done (2)\n"));
        Jobs.tap(menu.getChildAt(0));
        // The picker finishes once the room is made; only then is the started ActChatRoom intent
        // read for the new room's id.
        Jobs.runUntil(select::isFinishing);
        String room = Jobs.next(ActChatRoom.class).getStringExtra("group_Id");
        assertTrue(Jobs.call("GET", "/" + bob + "/group/tempspace/self", BOB, null).contains(room));
        assertTrue(Jobs.call("GET", "/" + carl + "/group/tempspace/self", "13900000043", null).contains(room));
    }

    private static void rename(Activity settings, String name) throws Exception {
        // Opens the name dialog, fills its input and confirms; the idle after gives the request
        // and any toast time to finish before the caller checks.
        Jobs.tap(settings.findViewById(R.id.id_group_chat_name));
        Jobs.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_dialog_content_input)).setText(name);
        Jobs.tap(dialog.findViewById(R.id.id_dialog_custom_positive_btn));
        Jobs.idle(1000);
    }
}
