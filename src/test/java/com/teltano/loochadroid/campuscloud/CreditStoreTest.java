/*
 * Drives the app's credit features end to end under Robolectric: buying and wearing titles, buying
 * props, the login chest, a prop handed out through a notice, invites, paid refresh-to-top and
 * receiving credits. A local CampusServer is started in signUp and stopped in stop, and the user
 * registered there is the one the tests sign in as. Tests that need different seed data stop that
 * server and start another from an edited copy of stubs/server/content.json. Checks mostly wait
 * with Jobs.runUntil and then read the balance from the server's credit/manage response, since the
 * app fetches and posts its data asynchronously. The helpers payDialog and buy repeat taps until a
 * dialog shows, because the app refuses paid actions until it has synced the credit rules or the
 * user's credits.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSearchFriend;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityHonoraryTitle;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityProps;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGamePropsNotice;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHonoraryTitle;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInvite;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoginChest;
import com.teltano.loochadroid.campuscloud.ui.ActCampusUserProps;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import campusserver.CampusServer;

/** Credits and what they buy: titles and props, the login chest, and invites. */
@RunWith(RobolectricTestRunner.class)
public class CreditStoreTest {

    /**
     * Account that signUp registers. Most tests sign in with it and send server calls as it; every
     * other account a test registers or invites uses a different mobile.
     */
    private static final String MOBILE = "13900002451";

    /**
     * Server for the current test. theLoginChest and aHandedPropFromItsNotice replace it, so this
     * field always holds the instance that stop has to shut down.
     */
    private CampusServer standIn;
    /**
     * Id returned at registration, used in every REST path for this user. aHandedPropFromItsNotice
     * assigns it again because the account from signUp lives on the server it stopped.
     */
    private String userId;

    /**
     * Runs before every test, so each test starts with a new server and a new account whose
     * balance is the 60 sign-up credits that the assertions count from.
     */
    @Before
    public void signUp() throws Exception {
        // Cleared before anything is created, so the app does not start a test already treated as
        // logged in.
        LoochaSettings.setLoggedIn(false);
        // The null content argument starts the server on its default data; the two tests that need
        // other seed data pass a rewritten file instead.
        standIn = Jobs.standIn(null);
        userId = Jobs.register("Hal", MOBILE);
    }

    /**
     * Runs even when a test fails, so the port is freed for the next test's server.
     */
    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    /**
     * A title bought from the level-up dialog costs 20 of the 60 sign-up credits, leaving 40, and
     * is then worn; a title whose requirements are not met can't be bought.
     */
    @Test
    public void buyingAndWearingATitle() throws Exception {
        String ivy = Jobs.register("Ivy", "13900002453");
        // One praise of the user's space from the second account gives the "(1/2)" progress that
        // the Campus star dialog shows below.
        Jobs.call("POST", "/" + ivy + "/campus/myspace/praise/space/" + userId + "?version=1", "13900002453", null);
        ActNewMain main = Jobs.signIn(MOBILE);
        View levelUp = main.findViewById(R.id.id_level_up);
        Jobs.openSidePane(main);
        // The level-up control is only tapped once the side pane has made it visible.
        Jobs.runUntil(() -> Jobs.seen(levelUp));
        Jobs.tap(levelUp);
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog level = ShadowDialog.getLatestDialog();
        ListView titles = (ListView) level.findViewById(R.id.id_loocha_base_list);
        // The list inside the dialog is never laid out, so its rows are checked through row, which
        // builds the first row from the adapter.
        Jobs.runUntil(() -> titles.getCount() > 0 && named(row(titles), "Bookworm") != null);
        // The dialog shows its title, the level and the recommended titles above its OK.
        Jobs.runUntil(() -> Jobs.find(level.getWindow().getDecorView(), "Bookworm") != null);
        // "lv  2", with two spaces, has to match the dialog's text exactly, since Jobs.find looks
        // for the whole string.
        assertTrue(Jobs.find(level.getWindow().getDecorView(), level.getContext().getString(R.string.level_up_success)) != null
                && Jobs.find(level.getWindow().getDecorView(), "lv  2") != null && Jobs.seen(level.findViewById(R.id.id_dialog_level_up_ok)));
        // The special title asks for 2 praises of his space (Ivy's is one) and level 3: its buy button stays off.
        click(titles, "Campus star");
        // The latest dialog after clicking the Campus star row is its buy dialog, kept in buy.
        CustomDialog buy = (CustomDialog) ShadowDialog.getLatestDialog();
        // The positive button is disabled because only 1 of the 2 required praises has been given.
        assertFalse(buy.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertTrue(Jobs.find(buy.getWindow().getDecorView(), "Get 2 praises  (1/2)") != null);
        buy.dismiss();
        // Clicks the Bookworm row in the same list; the purchase is then confirmed through the
        // positive button of the dialog kept in buy.
        click(titles, "Bookworm");
        Jobs.tap(buy.getButton(DialogInterface.BUTTON_POSITIVE));
        // Waiting for a showing CustomDialog that is not buy singles out the next dialog, which
        // asks whether to wear the title now.
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != buy && ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        CustomDialog use = (CustomDialog) ShadowDialog.getLatestDialog();
        Jobs.tap(use.getButton(DialogInterface.BUTTON_POSITIVE));
        // 60 sign-up credits less the title's 20; the title is worn.
        Jobs.runUntil(() -> {
            // Polled until both values arrive: 60 - 20 = 40 credits left, and the worn title
            // recorded by the server.
            String manage = Jobs.call("GET", "/" + userId + "/credit/manage", MOBILE, null);
            return manage.contains("\"all_credit\":\"40\"") && manage.contains("\"honorary_title\":\"Bookworm\"");
        });
    }

    /**
     * The first sign-in of the day brings a chest worth 20 credits on top of the 5 for signing in.
     */
    @Test
    public void theLoginChest() throws Exception {
        // A data file whose first day of signing in already gives a silver chest.
        java.io.File content = java.io.File.createTempFile("content", ".json");
        // The temporary copy is only needed while the replacement server runs.
        content.deleteOnExit();
        // The replace only takes effect if content.json holds that exact text; otherwise the file
        // is copied unchanged, no chest is offered and the wait for the chest page times out.
        java.nio.file.Files.writeString(content.toPath(), java.nio.file.Files.readString(java.nio.file.Path.of("stubs/server/content.json"))
                .replace("{\"login_times\": \"2\", \"credit\": \"5\"}", "{\"login_times\": \"1\", \"credit\": \"5\", \"chestType\": \"61\", \"chest_credit\": \"20\"}"));
        // The server is restarted on the edited data, so the account from signUp is gone and a new
        // one is registered.
        Jobs.stop(standIn);
        standIn = Jobs.standIn(content);
        String ida = Jobs.register("Ida", "13900002452");
        // Sign-in here goes through the anonymous main screen and the login form, because that
        // path is what asks for the day's credits.
        Activity anonymous = Jobs.start(new Intent(BaseApplication.getInstance(), ActAnonymousMain.class));
        Jobs.tap(anonymous.findViewById(R.id.id_goto_login));
        Activity login = Jobs.start(Jobs.next(ActCampusRegisterAndLogin.class));
        ((EditText) login.findViewById(R.id.id_loocha_enterprise_login_account)).setText("13900002452");
        ((EditText) login.findViewById(R.id.id_loocha_enterprise_login_password)).setText(Jobs.PASSWORD);
        Thread.sleep(5000); // the app asks for the day's credits at most every 5 s (an earlier test's sign-in)
        // The submit button is clicked directly rather than through Jobs.tap.
        login.findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit).performClick();
        // The first sign-in of the day (sign 1) asks for the day's credits, which bring the chest.
        Intent[] chest = new Intent[1];
        Jobs.runUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so every poll empties the
            // queue and keeps only the last intent aimed at the chest page.
            for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null; ) {
                chest[0] = ActCampusLoginChest.class.getName().equals(i.getComponent().getClassName()) ? i : chest[0];
            }
            return chest[0] != null;
        });
        Activity page = Jobs.start(chest[0]);
        // "1" is the login_times value written into the data file above.
        assertEquals("1", chest[0].getStringExtra("loginTimes"));
        // The view whose text names the chest must be the open button itself, so the label and the
        // button are one view.
        assertEquals(page.findViewById(R.id.id_campus_chest_open), Jobs.find(page.getWindow().getDecorView(), "Open the Silver chest"));
        Jobs.tap(page.findViewById(R.id.id_campus_chest_open));
        // Jobs.texts gives a "Class: text\n" line for each view, so the colon and the newline pin
        // this down to one whole TextView.
        Jobs.runUntil(() -> Jobs.texts(page).contains(": You got 20 credits\n"));
        // OK closes the page.
        Jobs.tap(Jobs.find(page.getWindow().getDecorView(), page.getString(R.string.string_campus_confirm)));
        Jobs.runUntil(page::isFinishing);
        // 60 sign-up credits, 5 for signing in, 20 from the chest; the chest is opened once.
        String manage = Jobs.call("GET", "/" + ida + "/credit/manage", "13900002452", null);
        // 60 + 5 + 20 = 85. The response is passed as the failure message so a mismatch shows the
        // server's values.
        assertTrue(manage, manage.contains("\"all_credit\":\"85\"") && manage.contains("\"chest_sum\":\"1\""));
    }

    /** The store's pages of props and titles (opened only by the store's head, CreditLevelMgrControl, which stays out: README): a prop and a title bought there show under the user's own (the titles' page has no other route; the props' page is also reached from a props notice, below). */
    @Test
    public void theGiftStoreWithPropsAndTitles() throws Exception {
        // Sign-in only; both store pages are then started directly by intent.
        Jobs.signIn(MOBILE);
        // 60 - 10 = 50 after the prop, then 50 - 20 = 30 after the title, so the second expected
        // balance depends on the first purchase.
        buy(Jobs.start(new Intent(BaseApplication.getInstance(), ActCampusCommdityProps.class)), "Smile pack", "50");
        buy(Jobs.start(new Intent(BaseApplication.getInstance(), ActCampusCommdityHonoraryTitle.class)), "Bookworm", "30");
        Activity props = Jobs.start(new Intent(BaseApplication.getInstance(), ActCampusUserProps.class));
        // The bought prop shows on the user's own props page.
        Jobs.runUntil(() -> Jobs.texts(props).contains("Smile pack"));
        Activity titles = Jobs.start(new Intent(BaseApplication.getInstance(), ActCampusHonoraryTitle.class));
        Jobs.tap(titles.findViewById(R.id.id_campus_normal_h_r)); // the normal titles' tab
        Jobs.runUntil(() -> Jobs.texts(titles).contains("Bookworm"));
    }

    /** An activity prop that the operators hand out: its notice's notification opens the props notice, whose button shows the prop among the user's activity props. */
    @Test
    public void aHandedPropFromItsNotice() throws Exception {
        // Same approach as theLoginChest: a temporary edited copy of the server's data that the
        // next server is started on.
        java.io.File content = java.io.File.createTempFile("content", ".json");
        content.deleteOnExit();
        // The first replace hands prop 1401 to this test's mobile. The second inserts a prop with
        // that id at the front of the props array, hence the trailing comma before the existing
        // entries.
        java.nio.file.Files.writeString(content.toPath(), java.nio.file.Files.readString(java.nio.file.Path.of("stubs/server/content.json"))
                .replace("\"propHandouts\": []", "\"propHandouts\": [{\"mobile\": \"" + MOBILE + "\", \"title_id\": \"1401\"}]")
                .replace("\"props\": [", "\"props\": [{\"id\": \"1401\", \"title_id\": \"1401\", \"name\": \"Lucky card\", \"type\": \"14\", \"credit\": \"0\", \"use_time\": \"0\", \"time\": \"1700000003000\"},"));
        Jobs.stop(standIn);
        standIn = Jobs.standIn(content);
        // The restarted server has no accounts, so the user is registered again and userId takes
        // the new id.
        userId = Jobs.register("Hal", MOBILE);
        Jobs.signIn(MOBILE);
        // The hand-out reaches the app at this sync, which posts the notification searched for
        // below.
        Jobs.sync();
        android.app.NotificationManager manager = (android.app.NotificationManager) BaseApplication.getInstance().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Intent[] notice = new Intent[1];
        Jobs.runUntil(() -> {
            for (android.app.Notification n : Shadows.shadowOf(manager).getAllNotifications()) {
                // Notifications without a content intent are skipped. For the others, the intent
                // saved in the PendingIntent shows which activity the notification opens.
                Intent i = n.contentIntent == null ? null : Shadows.shadowOf(n.contentIntent).getSavedIntent();
                // Keeps the last matching intent found; a one-element array again, since the
                // lambda can't write a local.
                notice[0] = i != null && ActCampusGamePropsNotice.class.getName().equals(i.getComponent().getClassName()) ? i : notice[0];
            }
            return notice[0] != null;
        });
        Activity props = Jobs.start(notice[0]);
        assertTrue(Jobs.texts(props).contains("Lucky card"));
        // The notice's positive button leads to the user's own props page, taken next from the
        // started activities.
        Jobs.tap(props.findViewById(R.id.id_dialog_custom_positive_btn));
        Activity own = Jobs.start(Jobs.next(ActCampusUserProps.class));
        Jobs.runUntil(() -> Jobs.texts(own).contains("Lucky card"));
        // Its head names the user.
        assertTrue(Jobs.texts(own).contains("TextView: Hal\n"));
    }

    /** Main screen's menu, add friend, a mobile that no one has: the invite screen counts the invites waiting and the successful ones. */
    @Test
    public void theInvitesListed() throws Exception {
        // Two invites are recorded straight on the server, with no app screens involved.
        Jobs.call("POST", "/" + userId + "/invite/record?mobile=13900002459", MOBILE, null);
        Jobs.call("POST", "/" + userId + "/invite/record?mobile=13900002457", MOBILE, null);
        // Registering one invited mobile turns its invite into a successful one, giving the one
        // waiting and one joined counted below.
        Jobs.register("Joy", "13900002459");
        ActNewMain main = Jobs.signIn(MOBILE);
        main.onMenuItemSelected2(R.id.id_add_friend);
        Activity add = Jobs.start(Jobs.next(ActAddFriend.class));
        // The control is scrolled into view and the looper given 300 ms to settle before the tap.
        Jobs.scrollTo(add.findViewById(R.id.id_search_by_phone_or_name));
        Jobs.idle(300);
        Jobs.tap(add.findViewById(R.id.id_search_by_phone_or_name));
        Activity search = Jobs.start(Jobs.next(ActSearchFriend.class));
        ((EditText) search.findViewById(R.id.search_box_name)).setText("13900002458");
        // Jobs.find returns the view holding the text "Search"; the loop climbs to the nearest
        // clickable ancestor, which takes the tap.
        View row = Jobs.find(search.getWindow().getDecorView(), "Search");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        Jobs.tap(row);
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The searched mobile belongs to no account, so the app offers an invite; confirming opens
        // the invite reward screen.
        Jobs.tap(Jobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), search.getString(R.string.confirm)));
        Activity reward = Jobs.start(Jobs.next(ActCampusInviteReward.class));
        // The reward screen opens with a dialog of its own, closed here with its negative button
        // so the counts can be read.
        Jobs.tap(((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // Of the two invited, one has signed up since: one invite waiting, one successful (each tab its word).
        Jobs.runUntil(() -> Jobs.texts(reward).contains("TextView: Invited\n   TextView: Students: 1\n   TextView: Joined\n   TextView: Students: 1\n   TextView: Reward: 0\n"));
        // The tabs list the invited: the successful one by the name she signed up with, the waiting one by mobile.
        Jobs.tap(reward.findViewById(R.id.id_campus_has_successful_invite_start));
        Jobs.runUntil(() -> Jobs.texts(reward).contains("Joy") && !Jobs.texts(reward).contains("13900002457"));
        Jobs.tap(reward.findViewById(R.id.id_campus_has_already_invite_start));
        Jobs.runUntil(() -> Jobs.texts(reward).contains("13900002457") && !Jobs.texts(reward).contains("Joy"));
    }

    /** Main screen's menu, add friend, invite: the contacts invite lists the device's contacts, and one picked is invited by SMS and listed. */
    @Test
    public void theContactsInvite() throws Exception {
        // Only these two columns are served: display name and phone number.
        String[] columns = {ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Registers a provider for the contacts authority. Its query ignores the URI, projection
        // and selection and always returns the same two rows.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor rows = new MatrixCursor(columns);
                // The number is stored with spaces; the smsto URI checked below has none, so the
                // app strips them before sending.
                rows.addRow(new Object[]{"Kim", "139 0000 2461"});
                rows.addRow(new Object[]{"Lee", "13900002462"});
                return rows;
            }
            // The other provider methods are never needed and return nothing.
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues v) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        ActNewMain main = Jobs.signIn(MOBILE);
        main.onMenuItemSelected2(R.id.id_add_friend);
        Activity add = Jobs.start(Jobs.next(ActAddFriend.class));
        // Same scroll-and-settle step as in theInvitesListed, this time for the invite row.
        Jobs.scrollTo(add.findViewById(R.id.add_friend_by_invite));
        Jobs.idle(300);
        Jobs.tap(add.findViewById(R.id.add_friend_by_invite));
        Activity reward = Jobs.start(Jobs.next(ActCampusInviteReward.class));
        // From the reward screen, the contacts invite opens ActCampusInvite.
        Jobs.tap(reward.findViewById(R.id.id_start_invite_contact));
        Activity invite = Jobs.start(Jobs.next(ActCampusInvite.class));
        // The page asks first whether the contacts may be uploaded.
        Jobs.tap(((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Both contacts appear once the upload is confirmed and the provider has been queried.
        Jobs.runUntil(() -> Jobs.texts(invite).contains("Kim") && Jobs.texts(invite).contains("Lee"));
        // The search box narrows the list by name or number.
        ((EditText) invite.findViewById(com.teltano.loochadroid.R.id.et_search)).setText("2461");
        // "2461" is part of the first contact's spaced number and not of the second's, so
        // filtering on it leaves one row.
        Jobs.runUntil(() -> Jobs.texts(invite).contains("Kim") && !Jobs.texts(invite).contains("Lee"));
        View kim = Jobs.find(invite.getWindow().getDecorView(), "Kim");
        // The arrow is looked up from the grandparent of the name's view, the row that holds both.
        Jobs.tap(((View) kim.getParent().getParent()).findViewById(R.id.id_loocha_friends_item_arrow));
        Jobs.idle(500);
        // Confirming the invite starts the SMS intent and records the invite on the server.
        Jobs.tap(((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent[] sms = new Intent[1];
        Jobs.runUntil(() -> {
            // Empties the started-activity queue on each poll and keeps the last ACTION_SENDTO
            // intent found.
            for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null; ) {
                sms[0] = Intent.ACTION_SENDTO.equals(i.getAction()) ? i : sms[0];
            }
            return sms[0] != null;
        });
        assertEquals("smsto:13900002461", sms[0].getDataString());
        // The server's invite record gains the picked contact only; the other contact is never
        // invited.
        Jobs.runUntil(() -> Jobs.call("GET", "/" + userId + "/invite/record", MOBILE, null).contains("13900002461"));
        assertFalse(Jobs.call("GET", "/" + userId + "/invite/record", MOBILE, null).contains("13900002462"));
        // Finishing the invite page returns to the reward screen, whose waiting tab now lists the
        // new invite with a count of 1.
        invite.finish();
        Jobs.tap(reward.findViewById(R.id.id_campus_has_already_invite_start));
        Jobs.runUntil(() -> Jobs.texts(reward).contains("13900002461") && Jobs.texts(reward).contains("Students: 1"));
    }

    /** My home, one's own home-page post: Refresh to top takes the credit rule's 40 and puts the post first on the campus home page; a second is refused, 20 credits being short; one the server refuses otherwise fails. */
    @Test
    public void refreshingAPostToTheTop() throws Exception {
        // The replaceAll keeps only the digits of the response's "message" field, the new post's
        // id, used at the end to find the topped post. If the field is missing, the whole response
        // is kept and Long.parseLong fails later.
        String older = Jobs.call("POST", "/" + userId + "/myspace/page", MOBILE, post("By the gate", 2)).replaceAll(".*\"message\":\"(\\d+)\".*", "$1");
        // Posted second, so this post is newer and is listed above the first one.
        Jobs.call("POST", "/" + userId + "/myspace/page", MOBILE, post("At the pool", 3));
        ActNewMain main = Jobs.signIn(MOBILE);
        Activity space = mySpace(main);
        ListView list = ((PullToRefreshListView) space.findViewById(R.id.id_loocha_space_list)).getRefreshableView();
        Jobs.runUntil(() -> {
            // The row right after the header views is the newer post, so header count + 1 selects
            // the older one; this repeats until that row is found in the list.
            list.setSelection(list.getHeaderViewsCount() + 1); // the older, below the newer
            return Jobs.find(list, "By the gate") != null;
        });
        View row = Jobs.find(list, "By the gate");
        // Climbs from the text to the message item group, where the refresh-to-top control is
        // found.
        while (row.getId() != R.id.id_space_message_item_group) {
            row = (View) row.getParent();
        }
        View top = row.findViewById(R.id.id_space_message_item_refresh_to_top);
        CustomDialog pay = payDialog(top);
        // The pay dialog states the rule's cost as "-40".
        assertTrue(Jobs.find(pay.getWindow().getDecorView(), "-40") != null);
        Jobs.tap(pay.getButton(DialogInterface.BUTTON_POSITIVE));
        toast(space.getString(R.string.refresh_to_top_success));
        // 60 - 40 = 20 left.
        assertTrue(Jobs.call("GET", "/" + userId + "/credit/manage", MOBILE, null).contains("\"all_credit\":\"20\""));
        // payDialog taps the same control again; 20 credits are less than 40, so the purchase is
        // refused and the balance stays 20.
        Jobs.tap(payDialog(top).getButton(DialogInterface.BUTTON_POSITIVE));
        toast(space.getString(R.string.credit_not_enough));
        assertTrue(Jobs.call("GET", "/" + userId + "/credit/manage", MOBILE, null).contains("\"all_credit\":\"20\""));
        // Closes My home so the main screen's campus tab can be used.
        space.finish();
        Jobs.tap(main.findViewById(R.id.id_tab_school));
        View grid = main.findViewById(R.id.id_water_fall);
        // Climbs from the view with that id up to the WaterFallView that holds the campus home
        // data.
        while (!(grid instanceof WaterFallView)) {
            grid = (View) grid.getParent();
        }
        WaterFallView home = (WaterFallView) grid;
        // Both posts are loaded before the pull, so the check that follows tests the new order.
        Jobs.runUntil(() -> home.getData().size() == 2);
        // The campus tab loaded at sign-in: a pull shows the topped post first.
        home.onPullDownToRefresh((PullToRefreshBase) main.findViewById(R.id.id_pulltorefresh_scroll));
        // After the pull, the first item is the older post, which was the one topped.
        Jobs.runUntil(() -> home.getData().get(0).getInfoId() == Long.parseLong(older));
        // The password changed on another device: the server refuses the next one (HTTP 401), which is no success.
        Jobs.call("PUT", "/" + userId, MOBILE, "{\"password\":\"secret2\"}");
        // The next top-up runs with the account's old password, the server refuses it, and the app
        // shows the failure toast.
        Jobs.tap(payDialog(top).getButton(DialogInterface.BUTTON_POSITIVE));
        toast(space.getString(R.string.refresh_to_top_fail));
    }

    /** My home, My credits: the dialog offers receiving all at once for the credit rule's 10; the user's messages earned none, which its OK tells. */
    @Test
    public void receivingAllCredits() throws Exception {
        // The dialog shows its offer straight away, so the 5 s wait lets the app request the
        // credit rules again after the previous sign-in.
        Thread.sleep(5000); // the app asks for the credit rules at most every 5 s (an earlier test's sign-in); this dialog does not wait for them
        Activity space = mySpace(Jobs.signIn(MOBILE));
        CustomDialog receive = payDialog(space.findViewById(R.id.id_campus_daily_record_credit));
        // The dialog states that 0 credits can be received; the formatted string must match
        // exactly.
        assertTrue(Jobs.find(receive.getWindow().getDecorView(), space.getString(R.string.receive_all_credit, 0L)) != null);
        Jobs.tap(receive.getButton(DialogInterface.BUTTON_POSITIVE));
        toast(space.getString(R.string.receive_credit_no));
        // Nothing was received, so the balance stays at the 60 sign-up credits.
        assertTrue(Jobs.call("GET", "/" + userId + "/credit/manage", MOBILE, null).contains("\"all_credit\":\"60\""));
    }

    /** My home, from the main screen's Mine tab. */
    private static Activity mySpace(ActNewMain main) throws Exception {
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.runUntil(() -> Jobs.seen(main.findViewById(R.id.id_my_space)));
        Jobs.tap(main.findViewById(R.id.id_my_space));
        return Jobs.start(Jobs.next(ActUserSpace.class));
    }

    /** Taps the paid action's control until its dialog shows (until the credit rules are synced a tap only says to wait, and asks for them at most every 5 s); the dialog. */
    public static CustomDialog payDialog(View control) throws Exception {
        // Once the dialog has shown, the flag stops further taps while runUntil makes its last
        // check, so the control is not tapped again.
        boolean[] shown = {false};
        Jobs.runUntil(() -> {
            if (!shown[0]) {
                Jobs.tap(control);
                Jobs.idle(500);
                // Counts as shown only if the latest dialog is a CustomDialog that is currently
                // showing.
                shown[0] = ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing();
                if (!shown[0]) {
                    Thread.sleep(5000); // the app's own clock, not the looper's
                }
            }
            return shown[0];
        });
        // The same latest dialog that ended the wait.
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Waits until the given text has been the last toast, comparing the strings exactly.
     */
    private static void toast(String text) throws Exception {
        boolean[] told = {false};
        // The |= keeps told true once the toast has been seen, even if a later toast replaces it
        // before runUntil checks again.
        Jobs.runUntil(() -> told[0] |= text.equals(CampusBeautyTest.lastToast()));
    }

    /** A home-page photo post (its image's sizes as the stand-in gives an upload's, which the waterfall needs). */
    private String post(String text, int width) throws Exception {
        // Builds the JSON body of a home-page post: a text part and a photo part whose object_data
        // is itself a JSON string, so the photo map is serialized twice.
        ObjectMapper json = new ObjectMapper();
        // The width names the file and sets both widths, with both heights 1, so each post's photo
        // has a distinct size.
        String file = json.writeValueAsString(Map.of("type", "3", "uri", "/files/0/" + width + ".png", "sub_uri", "/files/0/" + width + ".png", "local_uri", "/sdcard/" + width + ".png",
                "meta_data", "{\"thumbnailWidth\":" + width + ",\"thumbnailHeight\":1,\"srcWidth\":" + width + ",\"srcHeight\":1}"));
        return json.writeValueAsString(Map.of("space_type", "0", "message_type", "0", "owner", userId, "content",
                Map.of("content", List.of(Map.of("type", "0", "message", text), Map.of("type", "7", "object_data", file)))));
    }

    /** Buys the named item from a store page; the balance left is then the given one. */
    private void buy(Activity page, String name, String left) throws Exception {
        // First waits until the item's name has appeared on the page.
        Jobs.runUntil(() -> Jobs.find(page.getWindow().getDecorView(), name) != null);
        // The page asks for the user's credits first; until then a tap only says so.
        Jobs.runUntil(() -> {
            // The tap goes to the parent of the name's text view, the item that opens its dialog.
            Jobs.tap(((View) Jobs.find(page.getWindow().getDecorView(), name).getParent()));
            Jobs.idle(300);
            // The wait ends only when the item dialog shows with its positive button enabled,
            // since a dialog before the credits are known can't be used to buy.
            return ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled();
        });
        Jobs.tap(((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The purchase is done when the server reports the expected balance.
        Jobs.runUntil(() -> Jobs.call("GET", "/" + userId + "/credit/manage", MOBILE, null).contains("\"all_credit\":\"" + left + "\""));
        // Lets the page settle before another store page is started or another purchase made.
        Jobs.idle(1000);
    }

    /** The list's first row as its adapter makes it (the dialog's list gets no height to lay rows out in). */
    private static View row(ListView list) {
        // With no convertView, the adapter builds a new row for position 0 on every call, so each
        // call returns a fresh view.
        View row = list.getAdapter().getView(0, null, list);
        return row;
    }

    /** The TextView of that text in a row that is not laid out (so not shown), or null. */
    private static View named(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first search; the first match found is returned, and any view that is not a
        // ViewGroup ends its branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = named(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks the parent of the named text in the list's first row, then lets the looper run 500 ms
     * so the dialog can appear.
     */
    private static void click(ListView list, String name) throws Exception {
        ((View) named(row(list), name).getParent()).performClick();
        Jobs.idle(500);
    }
}
