/*
 * Drives a signed-in user's space, detail, comment, share, friends-circle and signature screens
 * against a CampusServer. The setup registers the user and signs in through AccountInsertTask,
 * with no screens involved. Most tests seed messages or friendships straight through server calls
 * (seed, register, the friend search posts) and then check both the screens and the server's
 * answers. Screens are reached by tapping, taking the started intent with next() and starting it.
 * The order of those next() calls matters, because each one consumes the intent the app started.
 * The private helpers climb the view tree to a message row or a clickable view, scroll the space
 * list past its header, and open the share dialog.
 */
package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.appui.ActFriendsNews;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendNewsComment;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.photoedit.ui.ActLoochaPhotoEditor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.controls.tasks.AccountInsertTask;
import com.teltano.loochadroid.ui.dialog.ShareDialog;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import javax.imageio.ImageIO;

import campusserver.CampusServer;

/**
 * The space message and profile jobs of a signed-in user, against the server stand-in: posting
 * a message with text and a photo on the send screen, which the user's space then lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceJobsTest {

    /**
     * Used as the sign-in mobile and as the credential for Jobs.call; PASSWORD comes from the
     * static import of Jobs.
     */
    private static final String MOBILE = "13900000002";

    private CampusServer standIn;
    private String userId;

    @Before
    public void signIn() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test class may leave the app signed in
        standIn = standIn(null);
        userId = register("Ben", MOBILE);
        // Signs the user in in the background; the runUntil that follows waits until the settings
        // report the login.
        new AccountInsertTask("1").execute(MOBILE, PASSWORD);
        runUntil(LoochaSettings::isLoggedIn);
    }

    @After
    public void stopStandIn() {
        stop(standIn);
    }

    @Test
    public void postsTextAndPhotoThatTheUserSpaceLists() throws Exception {
        // My home's "Write a log" opens the writer.
        Activity home = start(new Intent(BaseApplication.getInstance(), ActUserSpace.class).putExtra("userId", userId));
        tap(home.findViewById(R.id.id_campus_daily_record_write));
        Activity send = start(next(ActLoochaSContentSend.class));
        ((EditText) send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Hello campus");
        // The user picks a photo from the gallery: the picker's result sends the message.
        com.teltano.loochadroid.utils.PhotoPicker.pickImage(send, 32);
        ShadowActivity shadow = Shadows.shadowOf(send);
        // The image bytes are written to a temporary file, because the picker's result carries
        // file paths, not image data.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        ArrayList<String> files = new ArrayList<>();
        files.add(photo.getAbsolutePath());
        // The result answers the intent the send screen started for result, with the file list
        // under "_result_file_list", and sending follows from it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("_result_file_list", files));
        // The send screen finishes once the message goes out; the server's myspace answer then
        // confirms the text.
        runUntil(send::isFinishing);
        runUntil(() -> call("GET", "/" + userId + "/myspace", MOBILE, null).contains("Hello campus"));

        Activity space = openSpace("Hello campus");
        // The row's photo text, formatted with a count of "1", is the sign that the photo arrived
        // with the message.
        runUntil(() -> scrolledTo(list(space), BaseApplication.getInstance().getString(R.string.message_photo_desc, "1")));
        // His own post's row shows the credits that it earned (none) beside its coin.
        TextView credit = row(find(list(space), "Hello campus")).findViewById(R.id.id_space_message_item_credit_get);
        scrollTo(credit);
        idle(500);
        // The credit view must be visible, read "0" and carry a left drawable, the coin.
        assertTrue(seen(credit) && "0".equals(credit.getText().toString()) && credit.getCompoundDrawables()[0] != null);
        // Its comment count's mark and the head's gender mark are shapes (a bubble, the gender's sign), not squares.
        TextView comments = row(find(list(space), "Hello campus")).findViewById(R.id.id_space_message_item_comment);
        Bitmap bubble = ((BitmapDrawable) comments.getCompoundDrawables()[0]).getBitmap();
        Bitmap gender = ((BitmapDrawable) ((ImageView) space.findViewById(R.id.id_loocha_item_sex)).getDrawable()).getBitmap();
        // A transparent top-left pixel shows that each image is a shape on a clear ground, not a
        // filled square.
        assertTrue(seen(comments) && Color.alpha(bubble.getPixel(0, 0)) == 0 && Color.alpha(gender.getPixel(0, 0)) == 0);
        // Its detail shows the posted picture (1x1), loaded from the stand-in.
        next(ActLoochaPhotoEditor.class); // the picker's photo editor, started first
        tap(list(space).findViewById(R.id.id_space_message_item_group));
        Activity detail = start(next(ActCampusSpaceDetail.class));
        View picture = detail.findViewById(R.id.id_gallery_image_content);
        assertTrue(seen(picture));
        // The loaded image is read from BigLoadableImageView's private field by reflection and
        // polled until the load completes.
        Field bitmap = BigLoadableImageView.class.getDeclaredField("bitmap");
        bitmap.setAccessible(true);
        runUntil(() -> bitmap.get(picture) != null);
        assertEquals(1, ((Bitmap) bitmap.get(picture)).getWidth());
        // One photo: no count of several photos on it.
        View count = detail.findViewById(R.id.id_layout_indicator_count);
        // Scrolled to first, so that seen() fails because the count is hidden, not because it lies
        // off screen.
        scrollTo(count);
        assertFalse(seen(count));
    }

    @Test
    public void praisesAndCommentsAMessageOnItsDetailScreen() throws Exception {
        seed("Tell me more");
        Activity space = openSpace("Tell me more");
        tap(list(space).findViewById(R.id.id_space_message_item_group));
        // Built with a controller, unlike start(), so that the test can pause and resume the
        // detail around each comment editor.
        ActivityController<? extends Activity> detailScreen = Robolectric.buildActivity(ActCampusSpaceDetail.class, next(ActCampusSpaceDetail.class)).setup();
        Activity detail = detailScreen.get();
        // The screen first loads the message's comments, whose answer the app also stores as the
        // message's praise count and flag, which its praise button then shows: like a user, the
        // test waits until that loading is over before it praises.
        View comments = detail.findViewById(R.id.id_loocha_base_list);
        // The loading area is found through the comment list's parent; it must be hidden and the
        // praise button shown before the tap.
        runUntil(() -> !seen(((View) comments.getParent()).findViewById(R.id.id_campus_loading_area))
                && seen(detail.findViewById(R.id.id_button_prefer)));
        tap(detail.findViewById(R.id.id_button_prefer));
        runUntil(() -> call("GET", "/" + userId + "/myspace", MOBILE, null).contains("\"commendation_count\":\"1\""));
        // The label is the praised text plus " 1", the count after one praise.
        runUntil(() -> find(detail.getWindow().getDecorView(), detail.getString(R.string.haspraised) + " 1") != null);

        // Two comments, whose rows both show on the screen with their texts.
        String[] said = {"Nice one", "Agreed"};
        // Each pass pauses the detail, sends one comment, waits for the server's comment_count to
        // reach i + 1 ("1", then "2") and resumes the detail so it reloads.
        for (int i = 0; i < said.length; i++) {
            tap(detail.findViewById(R.id.id_button_comment));
            detailScreen.pause();
            Activity comment = start(next(ActCampusCCommentSend.class));
            ((EditText) comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText(said[i]);
            tap(comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send));
            String count = "\"comment_count\":\"" + (i + 1) + "\"";
            runUntil(() -> comment.isFinishing() && call("GET", "/" + userId + "/myspace", MOBILE, null).contains(count));
            detailScreen.resume();
        }
        // The first comment is checked in the list, the second by its exact TextView line in the
        // screen's texts.
        runUntil(() -> scrolledTo(((PullToRefreshListView) comments).getRefreshableView(), "Nice one")
                && texts(detail).contains("TextView: Agreed\n"));
        // Back from the comment editor, the message re-read and re-saved, it is still his praise;
        // a second press changes nothing.
        View praised = find(detail.getWindow().getDecorView(), detail.getString(R.string.haspraised) + " 1");
        // The screen's texts are the failure message, which shows what the screen held if the
        // praise label is on another view.
        assertTrue(texts(detail), praised == detail.findViewById(R.id.id_button_prefer));
        tap(praised);
        // After the second tap the server count stays 1 and the label remains on the same view.
        idle(500);
        assertTrue(call("GET", "/" + userId + "/myspace", MOBILE, null).contains("\"commendation_count\":\"1\""));
        assertTrue(find(detail.getWindow().getDecorView(), detail.getString(R.string.haspraised) + " 1") == praised);

        // Its share button offers the targets by name, each a row to press; Copy link closes it.
        tap(detail.findViewById(R.id.id_button_share));
        Dialog share = ShadowDialog.getLatestDialog();
        View entries = share.getWindow().getDecorView();
        // Polled because the share targets fill in after the dialog opens.
        runUntil(() -> find(entries, "Friends") != null);
        for (String target : new String[] {"My space", "WeChat Moments"}) {
            assertTrue(target, find(entries, target) != null);
        }
        View copy = share.findViewById(R.id.id_share_to_copy_item);
        scrollTo(copy);
        // The Copy link text must belong to the copy entry's own view.
        assertTrue(find(entries, "Copy link") == copy);
        runUntil(((ShareDialog) share)::isFinished); // the dialog asks the server for the message's link
        tap(copy);
        runUntil(() -> !share.isShowing());
        // It copied the message's page address, which the stand-in answered for the message.
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clip item holds the copied link.
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.matches("http://.*/campus/share/\\d+"));
        assertTrue(call("GET", link.substring(link.indexOf("/campus")), MOBILE, null).contains("Tell me more"));
        // Back on his space, the message's row tells both comments.
        detailScreen.pause().stop().destroy();
        runUntil(() -> scrolledTo(list(space), "Tell me more")
                && "2".contentEquals(((TextView) row(find(list(space), "Tell me more")).findViewById(R.id.id_space_message_item_comment)).getText()));
    }

    @Test
    public void aPraiseGivenOnAnotherPhoneIsTakenAsPraised() throws Exception {
        seed("Seen twice");
        tap(list(openSpace("Seen twice")).findViewById(R.id.id_space_message_item_group));
        Activity detail = start(next(ActCampusSpaceDetail.class));
        View comments = detail.findViewById(R.id.id_loocha_base_list);
        TextView prefer = detail.findViewById(R.id.id_button_prefer);
        runUntil(() -> !seen(((View) comments.getParent()).findViewById(R.id.id_campus_loading_area)) && seen(prefer));
        // Before any press the button shows the praise label, not the praised one.
        assertEquals(detail.getString(R.string.praised), prefer.getText().toString());
        // He praised it on his other phone meanwhile: the stand-in answers the press here as
        // already praised, which the app shows as his praise.
        String id = call("GET", "/" + userId + "/myspace", MOBILE, null).replaceAll("(?s).*\"message\":\"(\\d+)\".*", "$1");
        // The praise is posted on the server before the tap, so the app's own praise request finds
        // the message already praised.
        call("POST", "/" + userId + "/campus/myspace/praise/space_message/" + id, MOBILE, null);
        tap(prefer);
        runUntil(() -> detail.getString(R.string.haspraised).contentEquals(prefer.getText()));
    }

    @Test
    public void sharesAMessageToAFriendAndToMySpace() throws Exception {
        String friend = register("Cy", "13900000003");
        // Each user adds the other through the friend search post, which makes them friends both
        // ways.
        call("POST", "/" + friend + "/friend/search/" + userId, "13900000003", null);
        call("POST", "/" + userId + "/friend/search/" + friend, MOBILE, null);
        // Sharing in the app takes a campus profile with a school (CampusActivityManager.requireLogin).
        call("PUT", "/" + userId + "/campus/student", MOBILE, "{\"school_group_id\":\"7\",\"college\":\"North College\"}");
        seed("Worth a read");
        // Signed in again through the screens after the profile update, and synced so the friend
        // cache loads the new friend.
        Jobs.signIn(MOBILE);
        Jobs.sync();
        // Polled until the friend is cached, because the friends picker lists cached friends.
        runUntil(() -> FriendProcessor.getInstance().getFriendCacheBean(friend) != null);
        tap(list(openSpace("Worth a read")).findViewById(R.id.id_space_message_item_group));
        Activity detail = start(next(ActCampusSpaceDetail.class));
        TextView shareButton = detail.findViewById(R.id.id_button_share);
        runUntil(() -> "Share".contentEquals(shareButton.getText())); // not shared yet
        // To a friend: the friends list opens, the user picks Cy and confirms.
        tap(shareEntry(detail, "Friends"));
        Dialog select = ShadowDialog.getLatestDialog();
        runUntil(() -> find(select.getWindow().getDecorView(), "Cy") != null);
        View row = find(select.getWindow().getDecorView(), "Cy");
        // Climbs from the friend's name to the first clickable ancestor, the row that selects.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        tap(row);
        // The picked row shows its checked mark at its end.
        View mark = row.findViewById(R.id.id_selection);
        // The mark must be visible and drawn from the checked drawable resource.
        runUntil(() -> seen(mark) && Shadows.shadowOf(mark.getBackground()).getCreatedFromResId() == R.drawable.bg_check_buzzing_checked);
        tap(select.findViewById(R.id.id_ok));
        // The share arrives as a private message in the friend's pm list.
        runUntil(() -> call("GET", "/" + friend + "/pm/all", "13900000003", null).contains("Worth a read"));
        // To the user's own space: the message shows there a second time, as the user's share.
        tap(shareEntry(detail, "My space"));
        // The split uses limit -1, so a trailing match still counts; more than two parts means the
        // text occurs at least twice. For example, "a X b X c" gives three parts.
        runUntil(() -> call("GET", "/" + userId + "/myspace", MOBILE, null).split("Worth a read", -1).length > 2);
        // The detail hears of the My space share once (ShareManager); the friends share tells it nothing.
        runUntil(() -> shareButton.getText().toString().startsWith("Shared"));
        // The idle plus the exact check catch a second increment that arrives late.
        idle(1000);
        assertEquals("Shared 1", shareButton.getText().toString());
        // His space counts and lists the share as his newest post; its detail shows the shared post
        // in its frame: its publisher and text, its counts.
        Activity space = start(new Intent(BaseApplication.getInstance(), ActUserSpace.class).putExtra("userId", userId));
        // "Posts 2" counts the seeded message and the share.
        runUntil(() -> find(space.getWindow().getDecorView(), "Posts 2") != null);
        runUntil(() -> scrolledTo(list(space), "Worth a read"));
        tap(list(space).findViewById(R.id.id_space_message_item_group));
        Activity shared = start(next(ActCampusSpaceDetail.class));
        TextView original = shared.findViewById(R.id.id_campus_original_message);
        runUntil(() -> seen(original) && find(shared.getWindow().getDecorView(), "Share 2") != null);
        // The frame shows the publisher as "@Ben : " before the original text.
        assertEquals("@Ben : Worth a read", original.getText().toString().trim());
        // The frame opens the shared post.
        tap(shared.findViewById(R.id.id_head_layout_frame));
        Intent reopen = next(ActCampusSpaceDetail.class);
        // The reopen intent names the original message by the id stored in the first detail's
        // cacheContent extra.
        assertEquals(((CacheContent) detail.getIntent().getSerializableExtra("cacheContent")).messageId, reopen.getStringExtra("space_id"));
        // Reopened, the post's detail reads both shares, as the stand-in counts them.
        TextView reshare = start(reopen).findViewById(R.id.id_button_share);
        // The reopened detail counts both shares, the friend's and the space's.
        runUntil(() -> "Shared 2".contentEquals(reshare.getText()));
    }

    /** Opens the detail's share dialog, waits for its link and scrolls to the named entry. */
    private static View shareEntry(Activity detail, String name) throws Exception {
        // Each call opens a new dialog, and the latest dialog is taken as its ShareDialog.
        tap(detail.findViewById(R.id.id_button_share));
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        runUntil(() -> find(share.getWindow().getDecorView(), name) != null);
        scrollTo(find(share.getWindow().getDecorView(), name));
        runUntil(share::isFinished); // the dialog asks the server for the message's link
        // Looked up again after scrolling and waiting, so the returned view is the entry as it now
        // stands.
        return find(share.getWindow().getDecorView(), name);
    }

    @Test
    public void aFriendsMessagesShowInTheFriendsCircle() throws Exception {
        String friend = register("Cy", "13900000003");
        call("POST", "/" + friend + "/friend/search/" + userId, "13900000003", null);
        call("POST", "/" + userId + "/friend/search/" + friend, MOBILE, null);
        // The loop keeps only the last answer, that of the "Exam on Friday" post.
        String posted = null;
        for (String text : new String[] {"Lunch at noon", "Exam on Friday"}) {
            posted = call("POST", "/" + friend + "/myspace/personal", "13900000003", "{\"space_type\":\"0\",\"message_type\":\"0\",\"owner\":\"" + friend
                    + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"" + text + "\"}]}}");
        }
        // Ben has praised her newer post and commented on it.
        String exam = posted.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        call("POST", "/" + userId + "/campus/myspace/praise/space_message/" + exam, MOBILE, null);
        // The comment goes to the friend's space under the post's id.
        call("POST", "/" + userId + "/myspace/" + friend + "/" + exam + "/comment", MOBILE, "{\"comments\":[{\"comment\":[{\"message\":\"Good luck\"}]}]}");
        ActNewMain main = Jobs.signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_my));
        idle(1000);
        tap(main.findViewById(R.id.id_friends_news));
        Activity news = start(next(ActFriendsNews.class));
        // Both of the friend's messages show, each row with its text, and one opens its detail.
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        runUntil(() -> scrolledTo(list, "Exam on Friday") && find(list, "Lunch at noon") != null);
        // Only the commented post's row shows "Comment 1".
        assertTrue(find(row(find(list, "Exam on Friday")).findViewById(R.id.id_space_message_item_comment), "Comment 1") != null);
        tap(row(find(list, "Lunch at noon")));
        Activity detail = start(next(ActCampusFriendNewsComment.class));
        runUntil(() -> find(detail.getWindow().getDecorView(), "Lunch at noon") != null);
        assertFalse(seen(detail.findViewById(R.id.id_gallery_image_content))); // a text post has no picture
        // Her avatar on it opens her profile.
        scrollTo(detail.findViewById(R.id.id_space_message_item_avatar));
        idle(500);
        tap(detail.findViewById(R.id.id_space_message_item_avatar));
        // The profile intent carries the friend as a FriendCache under "cache_user".
        assertEquals(friend, ((FriendCache) next(ActSimpleProfile.class).getSerializableExtra("cache_user")).getUserId());
        // Praised and commented there, the post's row in the list tells it once the user is back.
        tap(detail.findViewById(R.id.id_button_prefer));
        runUntil(() -> find(detail.getWindow().getDecorView(), detail.getString(R.string.haspraised) + " 1") != null);
        tap(detail.findViewById(R.id.id_button_comment));
        Activity comment = start(next(ActCampusCCommentSend.class));
        ((EditText) comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Me too");
        tap(comment.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send));
        runUntil(comment::isFinishing);
        // The detail is finished so that the list screen underneath refreshes its row.
        detail.finish();
        runUntil(() -> scrolledTo(list, "Lunch at noon") && find(row(find(list, "Lunch at noon")), "Praise 1") != null
                && find(row(find(list, "Lunch at noon")), "Comment 1") != null);

        // Her space, opened from her profile in the friend list: a post shows whole on the screen,
        // its text and its comment, praise and share counts (Ben's comment and praise).
        sync(); // the friend list
        tap(main.findViewById(R.id.id_tab_chat));
        idle(1000);
        // Climbs from the friend-tab label to the view that takes the click.
        tap(clickable(find(main.getWindow().getDecorView(), main.getString(R.string.id_friend))));
        runUntil(() -> find(main.getWindow().getDecorView(), "Cy") != null);
        tap(clickable(find(main.getWindow().getDecorView(), "Cy")));
        Activity profile = start(next(ActSimpleProfile.class));
        scrollTo(profile.findViewById(R.id.id_space));
        tap(profile.findViewById(R.id.id_space));
        Activity space = start(next(ActUserSpace.class));
        runUntil(() -> scrolledTo(list(space), "Exam on Friday"));
        idle(500); // the list lays its rows out again, scrolled
        View post = row(find(list(space), "Exam on Friday"));
        // The visible rect's height equals the row's full height only when no part of the row is
        // clipped.
        Rect shown = new Rect();
        assertTrue(post.getGlobalVisibleRect(shown) && shown.height() == post.getHeight());
        // Parallel arrays: the comment count 1, praise 1 and forward 0 belong to the same index in
        // views.
        String[] counts = {"1", "1", "0"};
        int[] views = {R.id.id_space_message_item_comment, R.id.id_space_message_item_prefer, R.id.id_space_message_item_forward};
        for (int i = 0; i < views.length; i++) {
            assertTrue(find(post.findViewById(views[i]), counts[i]) != null);
        }
    }

    /** The space message row that holds the view. */
    private static View row(View view) {
        // Climbs until the view with the message row's id; a view outside any row reaches the
        // window root, where the cast throws.
        while (view.getId() != R.id.id_space_message_item_group) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The view, or the nearest of its parents, that takes clicks. */
    private static View clickable(View view) {
        // Returns the view itself when it is clickable; otherwise the nearest clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void aFriendsPhotoPostShowsItsPhotoOnItsDetail() throws Exception {
        String friend = register("Cy", "13900000003");
        call("POST", "/" + friend + "/friend/search/" + userId, "13900000003", null);
        call("POST", "/" + userId + "/friend/search/" + friend, MOBILE, null);
        ObjectMapper json = new ObjectMapper();
        // The first entry of syncfiles.syncFiles in the upload answer is serialised back to JSON
        // text.
        String photo = json.readTree(upload(friend, "13900000003", 240, 120)).path("syncfiles").path("syncFiles").get(0).toString();
        // writeValueAsString quotes that JSON text again, so object_data holds the file
        // description as a JSON string, in a type 7 content part.
        call("POST", "/" + friend + "/myspace/personal", "13900000003", "{\"space_type\":\"0\",\"message_type\":\"0\",\"owner\":\"" + friend
                + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"Sunset view\"},{\"type\":\"7\",\"object_data\":"
                + json.writeValueAsString(photo) + "}]}}");
        ActNewMain main = Jobs.signIn(MOBILE);
        Thread.sleep(600); // the main screen takes one tab switch per half second
        tap(main.findViewById(R.id.id_tab_my));
        idle(1000);
        tap(main.findViewById(R.id.id_friends_news));
        Activity news = start(next(ActFriendsNews.class));
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        runUntil(() -> scrolledTo(list, "Sunset view"));
        // Her row shows the photo, and its detail then shows it too, at the screen's width.
        ImageView thumb = row(find(list, "Sunset view")).findViewById(R.id.id_message_item_thumb_1);
        // The thumbnail must hold the uploaded bitmap at its full width of 240.
        runUntil(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 240);
        tap(row(find(list, "Sunset view")));
        Activity detail = start(next(ActCampusFriendNewsComment.class));
        runUntil(() -> find(detail.getWindow().getDecorView(), "Sunset view") != null);
        View picture = detail.findViewById(R.id.id_gallery_image_content);
        runUntil(() -> seen(picture));
        View screen = detail.getWindow().getDecorView(); // drawn as the device draws it
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // A 240×120 photo fitted to the screen's width keeps its 2:1 ratio. For example, a width
        // of 720 gives a height of 360.
        runUntil(() -> picture.getHeight() == picture.getWidth() / 2 && seen(picture));
    }

    /** A PNG of the given size that the user uploads, as the send screen does; the stand-in's answer. */
    static String upload(String user, String mobile, int width, int height) throws Exception {
        // A blank image of the given size is encoded to PNG in memory.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpURLConnection c = (HttpURLConnection) new URL(LoochaSettings.getWebServerUrl() + "/" + user + "/file").openConnection();
        c.setRequestMethod("POST");
        // Basic credentials are the mobile and PASSWORD, joined by a colon and Base64-encoded.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((mobile + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // A multipart body with boundary B: a "json" part describing one type 3 file, then the
            // "file" part with the PNG bytes, then the closing boundary.
            out.write(("--B\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n{\"syncFiles\":[{\"type\":\"3\",\"name\":\"p.png\"}]}\r\n"
                    + "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(png.toByteArray());
            out.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection's getInputStream throws for an error status, so a refused upload fails
        // the test here.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void deletesAMessageFromTheSpaceList() throws Exception {
        seed("Soon gone");
        ListView list = list(openSpace("Soon gone"));
        View item = list.findViewById(R.id.id_space_message_item_group);
        assertTrue(seen(item));
        // The long press opens the row's menu dialog; the main looper is idled so the dialog
        // shows.
        item.performLongClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        String delete = BaseApplication.getInstance().getString(R.string.menu_space_message_delete);
        // Clicks every menu item whose text equals the delete label, with the position as the id.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (delete.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
            }
        }
        // Checked on the server first, then in the list, which updates after the delete.
        runUntil(() -> !call("GET", "/" + userId + "/myspace", MOBILE, null).contains("Soon gone"));
        runUntil(() -> find(list, "Soon gone") == null);
    }

    @Test
    public void readsAndUpdatesTheSignatureOnTheUserSpace() throws Exception {
        Activity space = start(new Intent(BaseApplication.getInstance(), ActUserSpace.class).putExtra("userId", userId));
        runUntil(() -> find(space.getWindow().getDecorView(), "Ben") != null);
        // The signature goes out through the editor, and the server's campus student record must
        // then hold it.
        signs(space, "Busy studying");
        runUntil(() -> call("GET", "/" + userId + "/campus/student", MOBILE, null).contains("\"signature\":\"Busy studying\""));
        runUntil(() -> find(space.getWindow().getDecorView(), "Busy studying") != null);
    }

    /** A user whose sign-up stopped before the campus profile: the server refuses the signature (no profile), which is not "Mood updated". */
    @Test
    public void aRefusedSignatureIsNotUpdated() throws Exception {
        // account() creates a user without a campus profile, so the server refuses the signature.
        String newcomer = account("Dee", "13900000031");
        // Logged out first, so the wait below sees this user's login, not the one from setup.
        LoochaSettings.setLoggedIn(false);
        new AccountInsertTask("1").execute("13900000031", PASSWORD);
        runUntil(() -> LoochaSettings.isLoggedIn() && newcomer.equals(LoochaSettings.getLoginUserId()));
        Activity space = start(new Intent(BaseApplication.getInstance(), ActUserSpace.class).putExtra("userId", newcomer));
        signs(space, "Busy studying");
        // The array lets the lambda latch the result: |= keeps it true once the fail toast was
        // seen, even after a later toast replaces it.
        boolean[] told = {false};
        runUntil(() -> told[0] |= space.getString(R.string.send_fail).equals(CampusBeautyTest.lastToast()));
    }

    /** Writes the words in the space's signature editor (from its signature) and sends them. */
    private static void signs(Activity space, String words) throws Exception {
        // The signature tap starts the editor for result; its intent is both started and answered
        // below.
        tap(space.findViewById(R.id.id_space_signature));
        ShadowActivity shadow = Shadows.shadowOf(space);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        Activity editor = start(request);
        ((EditText) editor.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText(words);
        tap(editor.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send));
        runUntil(editor::isFinishing);
        // The editor's result code and intent are handed back to the space by hand, as the system
        // would on return.
        shadow.receiveResult(request, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
    }

    /** A message the user posted earlier, straight on the stand-in. */
    /** A friend's comment, replied to from its row: the reply names the floor and the friend apart from its words. */
    @Test
    public void repliesToAFriendsCommentOnItsRow() throws Exception {
        String friend = register("Cy", "13900000003");
        call("POST", "/" + friend + "/friend/search/" + userId, "13900000003", null);
        call("POST", "/" + userId + "/friend/search/" + friend, MOBILE, null);
        seed("Tell me more");
        // This pattern has no dot-all flag, so it relies on the myspace answer being a single
        // line; a greedy match keeps the last message id.
        String id = call("GET", "/" + userId + "/myspace", MOBILE, null).replaceAll(".*\"message\":\"(\\d+)\".*", "$1");
        call("POST", "/" + friend + "/myspace/" + userId + "/" + id + "/comment", "13900000003", "{\"comments\":[{\"comment\":[{\"message\":\"Ask me\"}]}]}");
        tap(list(openSpace("Tell me more")).findViewById(R.id.id_space_message_item_group));
        ActivityController<? extends Activity> detailScreen = Robolectric.buildActivity(ActCampusSpaceDetail.class, next(ActCampusSpaceDetail.class)).setup();
        Activity detail = detailScreen.get();
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        // Each poll moves the selection to the last comment so its row gets built, then looks for
        // the friend's name.
        runUntil(() -> {
            comments.setSelection(comments.getCount() - 1);
            return find(comments, "Cy") != null;
        });
        View row = find(comments, "Cy");
        // Climbs from the name to the comment row's group, the view whose tap opens the reply.
        while (row.getId() != R.id.id_space_comment_item_group) {
            row = (View) row.getParent();
        }
        tap(row);
        detailScreen.pause();
        Activity reply = start(next(ActCampusCCommentSend.class));
        ((EditText) reply.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("Naps");
        tap(reply.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send));
        runUntil(reply::isFinishing);
        detailScreen.resume();
        // Scrolls back to the top, where the reply shows the floor number and the friend before
        // its words.
        runUntil(() -> {
            comments.setSelection(0);
            return find(comments, "To floor 1, @Cy: Naps") != null;
        });
    }

    /**
     * Posts a text-only message (space_type and message_type "0") to the user's own space on the
     * server, with no screens.
     */
    private void seed(String text) throws Exception {
        call("POST", "/" + userId + "/myspace/personal", MOBILE, "{\"space_type\":\"0\",\"message_type\":\"0\",\"owner\":\"" + userId
                + "\",\"content\":{\"content\":[{\"type\":\"0\",\"message\":\"" + text + "\"}]}}");
    }

    /** Opens the user's own space and scrolls to the message with the given text; returns the space. */
    private Activity openSpace(String text) throws Exception {
        // The space opens with the user's own id, and the list is polled until the message shows.
        Activity screen = start(new Intent(BaseApplication.getInstance(), ActUserSpace.class).putExtra("userId", userId));
        runUntil(() -> scrolledTo(list(screen), text));
        return screen;
    }

    private static ListView list(Activity space) {
        // The list inside the space's PullToRefreshListView holds the message rows.
        return ((PullToRefreshListView) space.findViewById(R.id.id_loocha_space_list)).getRefreshableView();
    }

    /** Whether the list shows the text once the user scrolls past its header. */
    private static boolean scrolledTo(ListView list, String text) {
        // Selects the first row after the headers. For example, with one header view the selection
        // is position 1, which scrolls the list down to the messages.
        list.setSelection(list.getHeaderViewsCount());
        return find(list, text) != null;
    }
}
