package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateAllJudge;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgePersonalDetail;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyComment;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgeSignUp;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyJudge;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateGiftVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateParticipant;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.campuscloud.ui.GalleryBrowserEditPhoto;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.provider.processor.RecommendStudentProcessor;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import campusserver.CampusServer;

/**
 * A template contest's contestant page, opened from the contest's row of a contestant: the
 * contestant's name and declaration as signed up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to show the contest page's rows under its header
public class ContestantPageTest {

    private static final String MOBILE = "13900000239";

    private CampusServer standIn;

    @Before
    public void start() throws Exception {
        standIn = Jobs.standIn(null);
    }

    @After
    public void stop() {
        Jobs.stop(standIn);
    }

    @Test
    public void opensAContestantsPage() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        assertTrue(Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}").contains("\"status\":\"0\""));
        Jobs.register("Ann", MOBILE);
        Activity page = openPage(Jobs.signIn(MOBILE));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: Bob\n") && Jobs.texts(page).contains("TextView: I sing\n"));
        // The title's Share offers the ways to share his page (the contest's name, his declaration).
        View share = Jobs.find(page.getWindow().getDecorView(), page.getString(R.string.news_share));
        while (!share.isClickable()) {
            share = (View) share.getParent();
        }
        Jobs.tap(share);
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Ann follows Bob from his page: its control and tabs say what they are, the control then says she follows him, his Fans tab lists her, and her row opens her profile. */
    @Test
    public void aFollowerShowsOnTheFansTab() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        String ann = Jobs.register("Ann", MOBILE);
        Activity page = openPage(Jobs.signIn(MOBILE));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: Follow\n"));
        String shown = Jobs.texts(page);
        assertTrue(shown, shown.contains("RadioButton: Notes 0\n") && shown.contains("RadioButton: Uploads 0\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_care));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: Following\n"));
        Jobs.runUntil(() -> Jobs.call("GET", "/" + bob + "/telecom/5101/user/" + bob + "/realtimeinfo", "13900000240", null).contains("\"follow_count\":\"1\""));
        Jobs.tap(page.findViewById(R.id.id_top_ten_tab_list_fans));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: Ann\n"));
        View row = Jobs.find(page.getWindow().getDecorView(), "Ann");
        while (row.findViewById(R.id.id_loocha_friends_item_group) == null) {
            row = (View) row.getParent();
        }
        Jobs.tap(row.findViewById(R.id.id_loocha_friends_item_group));
        Intent profile = Jobs.next(ActSimpleProfile.class);
        assertEquals(ann, ((FriendCache) profile.getSerializableExtra("cache_user")).getUserId());
        Activity opened = Jobs.start(profile);
        Jobs.runUntil(() -> Jobs.texts(opened).contains("TextView: Ann\n"));
    }

    /** Bob, signed up, opens his own page from his row: his name and declaration, its tabs on one line, and his Fans tab lists Ann, who follows him. */
    @Test
    public void aContestantsOwnPageShowsHisFans() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        String ann = Jobs.register("Ann", MOBILE);
        Jobs.call("POST", "/" + ann + "/telecom/follow/" + bob + "/follow?activity_id=5101", MOBILE, "{}");
        Activity page = openPage(Jobs.signIn("13900000240"));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: I sing\n") && Jobs.texts(page).contains("RadioButton: Fans 1\n"));
        View notes = page.findViewById(R.id.id_top_ten_tab_List_comment);
        View fans = page.findViewById(R.id.id_top_ten_tab_list_fans);
        assertEquals(notes.getTop(), fans.getTop());
        Jobs.tap(fans);
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: Ann\n"));
    }

    /** Bob invites fans from his own page through Tencent Weibo: that account's friends kept from its last fetch list, and still do when he comes back to the list. */
    @Test
    public void aThirdPartyInviteListsTheAccountsFriends() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        Activity page = openPage(Jobs.signIn("13900000240"));
        RecommendStudent carol = new RecommendStudent();
        carol.setId("qq1");
        carol.setName("Carol");
        RecommendStudentProcessor.getInstance().insertRecommendStudent(carol, "201", DatabaseHelper.getInstance().getWritableDatabase());
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: I sing\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_edit_invite));
        ListView ways = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        Jobs.runUntil(() -> Jobs.find(ways, page.getString(R.string.top_ten_invite_fans_tencent)) != null);
        View tencent = Jobs.find(ways, page.getString(R.string.top_ten_invite_fans_tencent));
        ways.performItemClick(tencent, ways.getPositionForView(tencent), 0);
        Jobs.runUntil(() -> Shadows.shadowOf(page.getApplication()).peekNextStartedActivity() != null);
        ActivityController<? extends Activity> friends = Robolectric.buildActivity(ActCampusBindAccountsRelation.class, Jobs.next(ActCampusBindAccountsRelation.class)).setup();
        Jobs.runUntil(() -> Jobs.texts(friends.get()).contains("TextView: Carol\n"));
        friends.pause().resume();
        Jobs.runUntil(() -> Jobs.texts(friends.get()).contains("TextView: Carol\n"));
    }

    /** Bob, signed up, posts a work from his own page: its Upload control's gallery, the album's photo; his page counts and lists it. */
    @Test
    public void aContestantPostsAWorkFromHisOwnPage() throws Exception {
        MediaPostJobsTest.mediaStore("bob.png");
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        Activity page = openPage(Jobs.signIn("13900000240"));
        Jobs.runUntil(() -> Jobs.texts(page).contains("RadioButton: Uploads 0\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_edit_upload_new));
        Jobs.idle(500);
        assertTrue(Jobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Manage works") != null);
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.learn_pa_photo_gallery));
        Activity editor = startedForResult(page);
        Activity album = startedForResult(editor);
        GridView grid = (GridView) album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_image_grid);
        Jobs.runUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        returnResult(editor, album);
        Jobs.tap(editor.findViewById(com.teltano.loochadroid.photoedit.R.id.id_editor_confirm));
        returnResult(page, editor);
        Jobs.runUntil(() -> Jobs.call("GET", "/" + bob + "/telecom/5101/user/" + bob + "/realtimeinfo", "13900000240", null).contains("\"image_count\":\"1\""));
        Jobs.runUntil(() -> Jobs.texts(page).contains("RadioButton: Uploads 1\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_tab_list_upload));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: Photo uploaded "));
    }

    /** Ann taps the first of Bob's two photos, listed under his song on his Uploads tab: the gallery opens at that photo, the first of two. */
    @Test
    public void aPhotoUnderASongOpensAtItself() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        for (String file : new String[] {"3/42.png", "3/41.png", "4/40.mp3"}) { // his page lists them newest first: the song, photo 41, photo 42
            String data = "{\\\"type\\\":\\\"" + file.charAt(0) + "\\\",\\\"uri\\\":\\\"/files/0/" + file.substring(2) + "\\\"}";
            Jobs.call("POST", "/" + bob + "/telecom/5101/user/music", "13900000240", "{\"message_type\":\"200\",\"content\":{\"content\":[{\"type\":\"7\",\"object_data\":\"" + data + "\"}]}}");
        }
        Jobs.register("Ann", MOBILE);
        Activity page = openPage(Jobs.signIn(MOBILE));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: I sing\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_tab_list_upload));
        Jobs.runUntil(() -> Jobs.texts(page).split("TextView: Photo uploaded ", -1).length == 3 && Jobs.texts(page).contains("TextView: Song uploaded "));
        ListView works = listIn(page.getWindow().getDecorView());
        View photo = null;
        for (int i = 0; photo == null && i < works.getChildCount(); i++) {
            View thumb = works.getChildAt(i).findViewById(R.id.id_learn_pa_thum);
            photo = Jobs.seen(thumb) ? thumb : null;
        }
        Jobs.tap(photo);
        Activity gallery = Jobs.start(Jobs.next(GalleryBrowserEditPhoto.class));
        Jobs.runUntil(() -> Jobs.texts(gallery).contains(": 1/2\n"));
    }

    /** Bob sets his song as his favourite from his own Uploads tab: the stand-in names it so, the song stays, and its row says Favourite. */
    @Test
    public void aContestantSetsHisFavouriteWork() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        String data = "{\\\"type\\\":\\\"4\\\",\\\"uri\\\":\\\"/files/0/40.mp3\\\"}";
        Jobs.call("POST", "/" + bob + "/telecom/5101/user/music", "13900000240", "{\"message_type\":\"200\",\"content\":{\"content\":[{\"type\":\"7\",\"object_data\":\"" + data + "\"}]}}");
        Activity page = openPage(Jobs.signIn("13900000240"));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: I sing\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_tab_list_upload));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: Song uploaded "));
        Jobs.tap(page.findViewById(R.id.id_item_more));
        Jobs.runUntil(() -> Jobs.seen(page.findViewById(R.id.id_item_menu_main)));
        Jobs.tap(page.findViewById(R.id.id_item_menu_main));
        String info = "/" + bob + "/telecom/5101/user/" + bob + "/realtimeinfo";
        Jobs.runUntil(() -> Jobs.call("GET", info, "13900000240", null).contains("\"music_message_id\":\""));
        assertTrue(Jobs.call("GET", info, "13900000240", null).contains("\"music_count\":\"1\""));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: " + page.getString(R.string.top_ten_is_favorite) + "\n"));
    }

    /** Ann sends Bob a rose from his page (its vote button's gifts); his Gift tab, shown for the contest's gift flag, lists it. */
    @Test
    public void aGiftShowsOnTheGiftTab() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        Jobs.register("Ann", MOBILE);
        Activity page = openPage(Jobs.signIn(MOBILE));
        Jobs.runUntil(() -> Jobs.texts(page).contains("RadioButton: Gifts 0\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_vote));
        Jobs.start(Jobs.next(ActCampusTemplateGiftVote.class));
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_top_ten_vote_flower)); // the rose
        Jobs.runUntil(() -> Jobs.call("GET", "/" + bob + "/telecom/5101/user/" + bob + "/realtimeinfo", "13900000240", null).contains("\"gift_count\":\"1\""));
        Jobs.tap(page.findViewById(R.id.id_top_ten_tab_list_gift));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: Ann sent 1 Rose\n"));
    }

    /** A contest of one gift (as the data file's photo stars; here the singers' with its rose only): both gift rows of his page's vote name the rose they send. */
    @Test
    public void aOneGiftContestsRowsNameItsGift() throws Exception {
        Jobs.stop(standIn);
        File content = File.createTempFile("content", ".json");
        Files.write(content.toPath(), new String(Files.readAllBytes(Paths.get("stubs/server/content.json")), StandardCharsets.UTF_8).replace(
                "\"lotteryPic\": \"\", \"voteGifts\": [{\"id\": \"2101\", \"votes\": \"1\"}, {\"id\": \"2102\", \"votes\": \"2\"}]",
                "\"lotteryPic\": \"\", \"voteGifts\": [{\"id\": \"2101\", \"votes\": \"1\"}]").getBytes(StandardCharsets.UTF_8));
        standIn = Jobs.standIn(content);
        ActCampusTemplateGiftVote.showLoading(); // a new start of the app: no gifts kept from earlier tests
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        Jobs.register("Ann", MOBILE);
        Activity page = openPage(Jobs.signIn(MOBILE));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: I sing\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_vote));
        Jobs.start(Jobs.next(ActCampusTemplateGiftVote.class));
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        for (int row : new int[] {R.id.id_top_ten_vote_flower, R.id.id_top_ten_vote_kiss}) {
            assertNotNull(Jobs.find(ShadowDialog.getLatestDialog().findViewById(row), "Rose"));
        }
    }

    /** Ann leaves Bob a note from his page (its Comment control); his Notes tab counts and lists it. */
    @Test
    public void aNoteShowsOnTheNotesTab() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        Jobs.register("Ann", MOBILE);
        Activity page = openPage(Jobs.signIn(MOBILE));
        Jobs.runUntil(() -> Jobs.texts(page).contains("RadioButton: Notes 0\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_comment));
        Activity send = Jobs.start(Jobs.next(ActLoochaSContentSend.class));
        ((EditText) send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_content)).setText("A clear voice");
        Jobs.tap(send.findViewById(com.teltano.loochadroid.R.id.id_loocha_widget_message_edit_controls_send));
        Jobs.runUntil(send::isFinishing);
        Jobs.runUntil(() -> Jobs.texts(page).contains("RadioButton: Notes 1\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_tab_List_comment));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: A clear voice\n") && Jobs.texts(page).contains("TextView: Ann\n"));
    }

    /** Ann's voice note (no video) to Bob: his page's Notes tab shows its length. */
    @Test
    public void aVoiceNoteShowsOnTheNotesTab() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        String ann = Jobs.register("Ann", MOBILE);
        ObjectMapper json = new ObjectMapper();
        String voice = json.writeValueAsString(Map.of("type", "6", "uri", "/files/0/43.amr", "meta_data", "{\"duration\":7}"));
        Jobs.call("POST", "/" + ann + "/telecom/5101/user/" + bob + "/personal", MOBILE, json.writeValueAsString(Map.of("message_type", "204",
                "content", Map.of("content", List.of(Map.of("type", "0", "message", "Hear this"), Map.of("type", "7", "object_data", voice))))));
        Activity page = openPage(Jobs.signIn(MOBILE));
        Jobs.runUntil(() -> Jobs.texts(page).contains("RadioButton: Notes 1\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_tab_List_comment));
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: Hear this\n"));
        assertTrue(Jobs.texts(page).contains(": 7\"\n"));
    }

    /** Ann signs up as a judge on the judge form, enters the contest as its judge, comments on a contestant from his page; the page's judge count opens the comments. */
    @Test
    public void aJudgeCommentsAndTheCommentsList() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        String ann = Jobs.register("Ann", MOBILE);
        MediaPostJobsTest.mediaStore("ann.png");
        ActNewMain main = Jobs.signIn(MOBILE);
        // The apply button offers player or judge: she signs up as a judge on the judge form.
        Activity home = openContest(main);
        Jobs.tap(home.findViewById(R.id.id_top_ten_header_btn_apply));
        ListView choice = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        choice.performItemClick(choice.getChildAt(1), 1, 1);
        Activity form = Jobs.start(Jobs.next(ActTemplateJudgeSignUp.class));
        assertTrue(Jobs.texts(form).contains("TextView: " + form.getString(R.string.singer_competition_judge_sign_up) + "\n"));
        edit(form, R.id.id_campus_real_name, "Ann");
        edit(form, R.id.id_campus_real_work, "Teacher");
        edit(form, R.id.id_campus_real_company_or_school, "North College");
        edit(form, R.id.id_campus_real_id_card, "110101199001011234");
        photo(form, R.id.id_upload_cover);
        photo(form, R.id.id_image_show2);
        ((EditText) form.findViewById(R.id.id_campus_real_personal_detail_text)).setText("I teach singing");
        Jobs.tap(form.findViewById(R.id.id_real_name_upload_commit));
        Jobs.runUntil(form::isFinishing);
        assertTrue(Jobs.call("GET", "/" + ann + "/telecom/judge/5101/state", MOBILE, null).contains("\"isJudgeInfo\":\"0\""));
        // With her judge card, the contest's apply button enters her as its judge.
        while (Shadows.shadowOf(com.teltano.loochadroid.BaseApplication.getInstance()).getNextStartedActivity() != null) {
            // the form's screens, handled
        }
        Activity again = openContest(main);
        Jobs.runUntil(() -> again.findViewById(R.id.id_top_ten_header_btn_apply).isShown());
        Jobs.tap(again.findViewById(R.id.id_top_ten_header_btn_apply));
        Jobs.idle(500);
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_custom_positive_btn));
        Jobs.runUntil(() -> Jobs.call("GET", "/" + ann + "/telecom/judge/5101/state", MOBILE, null).contains("\"isJudger\":\"1\""));
        Activity page = openPage(main);
        String judge = page.getString(R.string.learn_pa_judge);
        Jobs.runUntil(() -> Jobs.texts(page).contains("TextView: " + judge + "\n"));
        Jobs.tap(page.findViewById(R.id.id_top_ten_vote));
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Jobs.idle(500);
        // The dialog tells her the contest's promotion and her support limit (the data file's 3 and 5).
        String alert = page.getString(R.string.alert_info_for_judge, page.getString(R.string.alert_info_for_judge_up, "3"), "5");
        assertTrue(alert, Jobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), alert) != null);
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm)); // empty: refused
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_comment_info)).setText("A clear voice");
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        Jobs.runUntil(() -> Jobs.call("GET", "/" + ann + "/telecom/judge/" + bob + "/commentlist?activity_id=5101", MOBILE, null).contains("A clear voice"));

        Jobs.tap(page.findViewById(R.id.id_top_ten_contestant_judge));
        Activity comments = Jobs.start(Jobs.next(ActTemplateMyJudge.class));
        Jobs.runUntil(() -> Jobs.texts(comments).contains("A clear voice"));
    }

    /**
     * The judges' zone: Ann, a judge, opens All judges and Dan's page (his card and counts), sends
     * him a flower (a second the same day refused); her My reviews lists Bob with her comment (his row
     * opens his page of the contest's template), and its other tab the contests that she judges.
     */
    @Test
    public void aJudgeSendsAFlowerAndListsHerReviews() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        String dan = judge("Dan", "13900000241", bob, "Lovely voice");
        judge("Ann", MOBILE, bob, "A clear voice");
        Activity home = openContest(Jobs.signIn(MOBILE));
        Jobs.runUntil(() -> Jobs.seen(home.findViewById(R.id.id_top_ten_header_btn_judge_comments)));
        Jobs.tap(home.findViewById(R.id.id_top_ten_zone_judge));
        Activity all = Jobs.start(Jobs.next(ActTemplateAllJudge.class));
        Jobs.runUntil(() -> Jobs.texts(all).matches("(?s).*Dan Lee\n.*Ann Lee\n.*"));
        Jobs.tap(row(all, "Dan Lee"));
        Activity dans = Jobs.start(Jobs.next(ActTemplateJudgePersonalDetail.class));
        // His card, the players he commented on and his flowers.
        Jobs.runUntil(() -> Jobs.texts(dans).matches("(?s).*Dan Lee\n.*Teacher\n.*" + dans.getString(R.string.personal_count, "1") + "\n.*"
                + dans.getString(R.string.flowers_count, "0") + "\n.*TextView: Bob\n.*"));
        Jobs.tap(dans.findViewById(R.id.id_send));
        Jobs.runUntil(() -> Jobs.texts(dans).contains("TextView: " + dans.getString(R.string.flowers_count, "1") + "\n"));
        CampusBeautyTest.lastToast();
        Jobs.tap(dans.findViewById(R.id.id_send)); // a second today: refused (3520), still one
        String[] toast = {null};
        Jobs.runUntil(() -> (toast[0] = toast[0] == null ? CampusBeautyTest.lastToast() : toast[0]) != null);
        assertEquals(dans.getString(R.string.more_than_today_limit), toast[0]);
        assertTrue(Jobs.texts(dans).contains("TextView: " + dans.getString(R.string.flowers_count, "1") + "\n"));
        assertTrue(Jobs.call("GET", "/" + dan + "/telecom/judge/" + dan + "/info", "13900000241", null).contains("\"giftCount\":\"1\""));

        Jobs.tap(home.findViewById(R.id.id_top_ten_header_btn_judge_comments));
        Activity mine = Jobs.start(Jobs.next(ActTemplateMyComment.class));
        Jobs.runUntil(() -> Jobs.texts(mine).contains("TextView: Bob\n") && Jobs.texts(mine).contains(mine.getString(R.string.judge_comment_msg, "A clear voice")));
        Jobs.tap(row(mine, "Bob")); // his page, of the contest's template
        Activity pre = Jobs.start(Jobs.next(ActCampusTemplatePre.class));
        Jobs.runUntil(pre::isFinishing);
        assertEquals(4, Jobs.next(ActCampusTemplateParticipant.class).getIntExtra("_template", 0));
        Jobs.tap(mine.findViewById(R.id.id_tab_radio2));
        Jobs.runUntil(() -> Jobs.texts(mine).contains("TextView: Top ten singers\n") && !Jobs.texts(mine).contains("Bob"));
    }

    /** On Bob's page, the judges' comments: Dan's row opens Dan's page. */
    @Test
    public void aJudgesCommentOpensHisPage() throws Exception {
        String bob = Jobs.register("Bob", "13900000240");
        Jobs.call("POST", "/" + bob + "/activity/spacemessage/5101/enroll", "13900000240", "{\"declaration\":\"I sing\"}");
        judge("Dan", "13900000241", bob, "Lovely voice");
        Jobs.register("Ann", MOBILE);
        Activity page = openPage(Jobs.signIn(MOBILE));
        Jobs.runUntil(() -> Jobs.seen(page.findViewById(R.id.id_top_ten_contestant_judge)));
        Jobs.tap(page.findViewById(R.id.id_top_ten_contestant_judge));
        Activity comments = Jobs.start(Jobs.next(ActTemplateMyJudge.class));
        Jobs.runUntil(() -> Jobs.texts(comments).contains("TextView: Lovely voice\n"));
        Jobs.tap(row(comments, "Lovely voice"));
        Activity dans = Jobs.start(Jobs.next(ActTemplateJudgePersonalDetail.class));
        Jobs.runUntil(() -> Jobs.texts(dans).contains("TextView: Dan Lee\n"));
    }

    /** A new user who sends his judge card, enters the contest as its judge and comments on the contestant. */
    private static String judge(String name, String mobile, String contestant, String comment) throws Exception {
        String id = Jobs.register(name, mobile);
        Jobs.call("POST", "/" + id + "/telecom/judge/enroll", mobile, "{\"name\":\"" + name + " Lee\",\"job\":\"Teacher\",\"school\":\"North College\"}");
        Jobs.call("POST", "/" + id + "/telecom/judge/enroll/5101", mobile, null);
        Jobs.call("POST", "/" + id + "/telecom/judge/5101/" + contestant + "/comment?message=" + comment.replace(' ', '+'), mobile, null);
        return id;
    }

    /** The tap target of the list row that shows the text. */
    private static View row(Activity screen, String text) {
        View row = Jobs.find(screen.getWindow().getDecorView(), text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The contest's sign-up page shows the data file's text for its type (telecom/message/207?flag=6) with her name, and her school. */
    @Test
    public void theSignUpShowsTheContestsText() throws Exception {
        String ann = Jobs.register("Ann", MOBILE);
        Jobs.call("PUT", "/" + ann + "/campus/student", MOBILE, "{\"data_type\":\"1\",\"data\":\"{\\\"sdatas\\\":[{\\\"type\\\":\\\"5\\\","
                + "\\\"school_name\\\":\\\"North College\\\",\\\"school_serverId\\\":\\\"7\\\"}]}\"}");
        Activity home = openContest(Jobs.signIn(MOBILE));
        // No one has signed up yet: the empty contest offers its sign-up prompt.
        Jobs.runUntil(() -> Jobs.seen(home.findViewById(R.id.id_campus_activity_to_signup)));
        Jobs.tap(home.findViewById(R.id.id_top_ten_header_btn_apply));
        ListView choice = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()); // player or judge
        choice.performItemClick(choice.getChildAt(0), 0, 0);
        Activity signUp = Jobs.start(Jobs.next(ActCampusTemplateActivitySignUp.class));
        Jobs.runUntil(() -> Jobs.texts(signUp).contains("TextView: Ann, add a photo of you singing\n"));
        // Her school, from her profile, in the school field and the reminder.
        String shown = Jobs.texts(signUp);
        assertTrue(shown, shown.contains("EditText: North College\n") && shown.contains("TextView: " + signUp.getString(R.string.sign_up_remind)
                + "North College" + signUp.getString(R.string.activity_area) + "\n"));
    }

    /** Sign-up still open to Ann, the vote list's head offers it too: its Apply opens the contest's sign-up. */
    @Test
    public void theVoteListOffersTheSignUp() throws Exception {
        Jobs.register("Ann", MOBILE);
        Activity home = openContest(Jobs.signIn(MOBILE));
        Jobs.runUntil(() -> Jobs.seen(home.findViewById(R.id.id_top_ten_header_btn_vote)));
        Jobs.tap(home.findViewById(R.id.id_top_ten_header_btn_vote));
        Activity vote = Jobs.start(Jobs.next(ActCampusTemplateVote.class));
        Jobs.tap(vote.findViewById(R.id.id_top_ten_header_btn_apply));
        Jobs.start(Jobs.next(ActCampusTemplateActivitySignUp.class));
    }

    /**
     * Ann signs up as a contestant on the phone's whole screen: page 1 shows no photo marks before
     * her photo, whose delete mark takes it back; page 2 shows her slogan box and the Sign up button,
     * and the stand-in holds her slogan.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void aContestantSignsUpOnBothPages() throws Exception {
        MediaPostJobsTest.mediaStore("ann.png");
        String ann = Jobs.register("Ann", MOBILE);
        // Her profile has an avatar, which the sign-up asks for.
        String avatar = new ObjectMapper().readTree(SpaceJobsTest.upload(ann, MOBILE, 8, 8)).path("syncfiles").path("syncFiles").get(0).path("uri").asText();
        Jobs.call("PUT", "/" + ann + "/campus/student", MOBILE, "{\"avatar\":\"" + avatar + "\"}");
        Activity home = openContest(Jobs.signIn(MOBILE));
        Jobs.tap(home.findViewById(R.id.id_top_ten_header_btn_apply));
        ListView choice = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()); // player or judge
        choice.performItemClick(choice.getChildAt(0), 0, 0);
        Activity signUp = Jobs.start(Jobs.next(ActCampusTemplateActivitySignUp.class));
        String add = "TextView: Ann, add a photo of you singing\n";
        Jobs.runUntil(() -> Jobs.texts(signUp).contains(add));
        // She has no school in her profile: its field says what it holds.
        assertTrue(Jobs.texts(signUp).contains("EditText: [" + signUp.getString(R.string.profile_edit_college) + "]\n"));
        assertFalse(Jobs.seen(signUp.findViewById(R.id.id_video_play)) || Jobs.seen(signUp.findViewById(R.id.id_image_delete)));
        // The agreement link opens the contest's rules, the data file's page for its type.
        Jobs.scrollTo(signUp.findViewById(R.id.id_check_agree));
        Jobs.tap(signUp.findViewById(R.id.id_check_agree));
        Activity rules = Jobs.start(Jobs.next(ActCampusPkRuleLink.class));
        String url = Shadows.shadowOf((WebView) rules.findViewById(R.id.id_ranking_web_linked)).getLastLoadedUrl();
        assertTrue(url, new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("Sign up with a photo of you singing"));
        signUpPhoto(signUp);
        Jobs.tap(signUp.findViewById(R.id.id_image_delete));
        Jobs.runUntil(() -> Jobs.texts(signUp).contains(add));
        signUpPhoto(signUp);
        Jobs.tap(signUp.findViewById(R.id.id_agree));
        Jobs.scrollTo(signUp.findViewById(R.id.id_next_step));
        Jobs.tap(signUp.findViewById(R.id.id_next_step));
        Jobs.idle(500);
        Activity next = startedForResult(signUp);
        Jobs.tap(next.findViewById(R.id.id_sign_up_input));
        ((EditText) next.findViewById(R.id.id_sign_up_input)).setText("I sing loud and clear");
        Jobs.tap(Jobs.find(next.getWindow().getDecorView(), next.getString(R.string.enroll_play)));
        Jobs.runUntil(next::isFinishing);
        Jobs.runUntil(() -> Jobs.call("GET", "/" + ann + "/telecom/5101/user/" + ann + "/realtimeinfo", MOBILE, null).contains("\"declaration\":\"I sing loud and clear\""));
    }

    /** The sign-up's photo: its add line, the dialog's gallery, then the photo editor's album and its one photo; the delete mark shows. */
    private static void signUpPhoto(Activity signUp) throws Exception {
        Jobs.tap(signUp.findViewById(R.id.id_image_group_add));
        Jobs.idle(500);
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.learn_pa_photo_gallery));
        Activity editor = startedForResult(signUp);
        Activity album = startedForResult(editor);
        GridView grid = (GridView) album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_image_grid);
        Jobs.runUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        returnResult(editor, album);
        Jobs.tap(editor.findViewById(com.teltano.loochadroid.photoedit.R.id.id_editor_confirm));
        returnResult(signUp, editor);
        Jobs.runUntil(() -> Jobs.seen(signUp.findViewById(R.id.id_image_delete)));
    }

    /** The judge form's field opens the editor, which hands the text back. */
    private static void edit(Activity form, int field, String text) throws Exception {
        Jobs.tap(form.findViewById(field));
        Activity editor = startedForResult(form);
        ((EditText) editor.findViewById(R.id.id_campus_edit_content)).setText(text);
        Jobs.tap(editor.findViewById(R.id.id_campus_confirm));
        returnResult(form, editor);
    }

    /** The form's photo: the gallery, then the photo editor's album and its one photo. */
    private static void photo(Activity form, int field) throws Exception {
        Jobs.tap(form.findViewById(field));
        ListView choice = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        choice.performItemClick(choice.getChildAt(1), 1, 1);
        Activity editor = startedForResult(form);
        Activity album = startedForResult(editor);
        GridView grid = (GridView) album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_image_grid);
        Jobs.runUntil(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        album.findViewById(com.teltano.loochadroid.photoedit.R.id.id_browser_confirm).performClick();
        returnResult(editor, album);
        Jobs.tap(editor.findViewById(com.teltano.loochadroid.photoedit.R.id.id_editor_confirm));
        returnResult(form, editor);
    }

    /** Starts the screen that the given one asked a result of last (the earlier ones were handled). */
    private static Activity startedForResult(Activity caller) throws Exception {
        ShadowActivity.IntentForResult last = Shadows.shadowOf(caller).getNextStartedActivityForResult(); // newest first
        while (Shadows.shadowOf(caller).getNextStartedActivityForResult() != null) {
            // dropped
        }
        requests.put(caller, last.intent);
        return Jobs.start(last.intent);
    }

    private static final java.util.Map<Activity, Intent> requests = new java.util.HashMap<Activity, Intent>();

    /** Waits for the screen to finish and hands its result to the caller. */
    private static void returnResult(Activity caller, Activity screen) throws Exception {
        Jobs.runUntil(screen::isFinishing);
        Shadows.shadowOf(caller).receiveResult(requests.get(caller), Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        Jobs.idle(500);
    }

    /** The first list in the view's tree. */
    private static ListView listIn(View view) {
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** Bob's page, from his row of the contest. */
    private static Activity openPage(ActNewMain main) throws Exception {
        Activity home = openContest(main);
        Jobs.runUntil(() -> Jobs.texts(home).contains("TextView: Bob\n"));
        View row = Jobs.find(home.getWindow().getDecorView(), "Bob");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        Jobs.tap(row);
        return Jobs.start(Jobs.next(ActCampusTemplateParticipant.class));
    }

    private static Activity openContest(ActNewMain main) throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        Jobs.tap(main.findViewById(R.id.id_tab_my));
        Jobs.idle(1000);
        Jobs.tap(main.findViewById(R.id.id_activitis));
        Activity activities = Jobs.start(Jobs.next(ActActivities.class));
        Jobs.tap(CampusActivitiesTest.row(activities, "Campus top ten singers"));
        Activity pre = Jobs.start(Jobs.next(ActCampusYoungPre.class)); // opens it by its template
        Jobs.runUntil(pre::isFinishing);
        return Jobs.start(Jobs.next(ActCampusTemplateHome.class));
    }
}
