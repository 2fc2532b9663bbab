/*
 * Drives the app's account, sign-up and settings screens under Robolectric, one job per test. Each
 * test runs against a CampusServer that it starts through Jobs.standIn and that stopStandIn ends
 * afterwards. Screens are reached by tapping views and following each started intent with
 * Jobs.next, and pickers hand their results back by hand through pick. Outcomes are checked on the
 * screen, in the stored LoochaSettings, or by calling the server with Jobs.call. Codes and server
 * notes are read from System.out through console and smsCode, and toasts from the service intents
 * that toast drains into the shared toasts list.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.photoedit.ui.ActLoochaPhotoEditor;
import com.teltano.loochadroid.ui.view.TextImageView;
import com.teltano.loochadroid.ui.widget.MicroVideoView;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActModifyMobile;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActOnlineDevicesPage;
import com.teltano.loochadroid.campuscloud.appui.ActTestChinacnWifi;
import com.teltano.loochadroid.campuscloud.appui.ActSearchFriend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccounts;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFeedback;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewDevice;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewsSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPasswdModify;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolLocalSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoung;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFlowChart;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSettings;
import com.teltano.loochadroid.campuscloud.ui.ActMicroVideoSetting;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campusserver.CampusServer;
import hash.util.HashUtils;

/**
 * Jobs of sign-up, sign-in, the school pickers and the settings, tried from the launcher or the
 * main screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Null until a test starts its server; stopStandIn skips the stop when a test failed before
     * that point.
     */
    private CampusServer standIn;
    /**
     * Filled by toast from started service intents and cleared after every matched wait, so a
     * message from an earlier step cannot satisfy a later check.
     */
    private final List<String> toasts = new ArrayList<>();

    @After
    public void stopStandIn() {
        // Each test starts its own server, so each one is stopped here before the next test.
        if (standIn != null) {
            Jobs.stop(standIn);
        }
    }

    /**
     * A new user signs up on the sign-in screen's "Free register": a wrong SMS code is refused with
     * its own message; with the right one the profile panel opens, where the user picks a middle
     * school through the province, city and school pickers (and again in the province's other city
     * and back: each city's list still shows), then a university through the school dictionary and a
     * faculty of it; the profile made belongs to the school's group.
     */
    @Test
    public void signUpPicksTheSchoolThroughThePickers() throws Exception {
        // A data file with a middle school in Hillford too, the province's other city.
        File content = File.createTempFile("content", ".json");
        // The temp file is removed when the JVM exits, not when the test ends.
        content.deleteOnExit();
        // The data file is read relative to the working directory, and the new school is inserted
        // as the first entry of the schools array. The replace matches only this exact spacing;
        // with any other spacing Hillford would get no school and its pick would never find a row.
        Files.writeString(content.toPath(), Files.readString(new File("stubs/server/content.json").toPath()).replace("\"schools\": [",
                "\"schools\": [\n    {\"id\": \"10\", \"name\": \"Hillford High School\", \"province_id\": \"11\", \"city_id\": \"1102\", \"type\": \"3\", \"group_id\": \"9010\"},"));
        // The server serves the edited data in place of the default that the other tests get by
        // passing null.
        standIn = Jobs.standIn(content);
        // Every test reaches the sign-in screen the same way: the anonymous main screen's login
        // view, then the ActCampusRegisterAndLogin intent it started.
        Activity anonymous = Jobs.start(new Intent(BaseApplication.getInstance(), ActAnonymousMain.class));
        Jobs.tap(anonymous.findViewById(R.id.id_goto_login));
        Activity login = Jobs.start(Jobs.next(ActCampusRegisterAndLogin.class));
        // Switches the sign-in screen to its sign-up form.
        press(login.findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_register));
        String mobile = "13900000001";
        ((EditText) login.findViewById(R.id.id_campus_phone)).setText(mobile);
        // The code is read from what the server prints while the button is pressed, not from any
        // screen.
        String code = smsCode(mobile, () -> press(login.findViewById(R.id.get_validate_code)));
        ((EditText) login.findViewById(R.id.id_campus_register_id)).setText("Cleo");
        ((EditText) login.findViewById(R.id.id_campus_register_pwd)).setText(Jobs.PASSWORD);
        ((EditText) login.findViewById(R.id.id_campus_confirm_pwd)).setText(Jobs.PASSWORD);
        ((EditText) login.findViewById(R.id.id_campus_validate_code)).setText(code.equals("0000") ? "0001" : "0000");
        // The code typed just before is sure to differ from the real one: 0001 when the real code
        // is 0000, and 0000 otherwise.
        press(login.findViewById(R.id.id_campus_register));
        // toast waits until this message has been shown, and drains the earlier toasts along with
        // it.
        toast(login.getString(R.string.err_validate_code));

        ((EditText) login.findViewById(R.id.id_campus_validate_code)).setText(code);
        press(login.findViewById(R.id.id_campus_register));
        // The profile panel opens once the right code is accepted; pressing on before it shows
        // would find its views hidden.
        Jobs.runUntil(() -> Jobs.seen(login.findViewById(R.id.id_campus_register_profile_group)));
        press(login.findViewById(R.id.id_sex_man));

        press(login.findViewById(R.id.id_school_middle));
        // Province, city and school are picked in this order, and each pick hands its result to
        // the sign-in screen before the next picker is taken from the started intents.
        pick(Jobs.startShown(Jobs.next(ActCampusProvinceSelect.class)), "North Province", login);
        pick(Jobs.startShown(Jobs.next(ActCampusCitySelect.class)), "Riverton", login);
        pick(Jobs.startShown(Jobs.next(ActCampusSchoolSelect.class)), "Riverton High School", login);
        // The picked name now shows in the sign-in screen's window.
        assertNotNull(Jobs.find(login.getWindow().getDecorView(), "Riverton High School"));
        // Hillford's schools, then Riverton's again: each city keeps its own list.
        for (String[] place : new String[][] {{"Hillford", "Hillford High School"}, {"Riverton", "Riverton High School"}}) {
            press(login.findViewById(R.id.id_clear_school));
            press(login.findViewById(R.id.id_school_middle));
            pick(Jobs.startShown(Jobs.next(ActCampusProvinceSelect.class)), "North Province", login);
            pick(Jobs.startShown(Jobs.next(ActCampusCitySelect.class)), place[0], login);
            pick(Jobs.startShown(Jobs.next(ActCampusSchoolSelect.class)), place[1], login);
        }

        press(login.findViewById(R.id.id_clear_school));
        // A university is picked from ActCampusSchoolLocalSelect without the province and city
        // steps, and its faculty from a second picker.
        press(login.findViewById(R.id.id_school_university));
        pick(Jobs.startShown(Jobs.next(ActCampusSchoolLocalSelect.class)), "North College", login);
        press(login.findViewById(R.id.id_campus_college_faculty));
        pick(Jobs.startShown(Jobs.next(ActCampusFacultySelect.class)), "Faculty of Physics", login);
        press(login.findViewById(R.id.id_campus_profile_create));
        // The screen finishes itself once the profile is created; the signed-in state is checked
        // right after.
        Jobs.runUntil(login::isFinishing);
        assertTrue(LoochaSettings.isLoggedIn());
        // Takes the main screen that was started next from the intents and starts it.
        Jobs.start(Jobs.next(ActNewMain.class));
        // Reads the saved profile from the server under the id the app stored at sign-in, calling
        // with the new mobile.
        String profile = Jobs.call("GET", "/" + LoochaSettings.getLoginUserId() + "/campus/student", mobile, null);
        // The profile must name the university and its faculty and carry the group id given here;
        // the failure message prints the whole profile.
        assertTrue(profile, profile.contains("North College") && profile.contains("Faculty of Physics")
                && profile.contains("\"school_group_id\":\"9007\""));
    }

    /**
     * On the sign-up's profile panel a school cleared after its faculty was picked takes the faculty
     * along: the middle school picked next is saved without the university's faculty.
     */
    @Test
    public void aClearedSchoolTakesItsFacultyAlong() throws Exception {
        // Default server data: null gives no data file of its own.
        standIn = Jobs.standIn(null);
        Activity anonymous = Jobs.start(new Intent(BaseApplication.getInstance(), ActAnonymousMain.class));
        Jobs.tap(anonymous.findViewById(R.id.id_goto_login));
        Activity login = Jobs.start(Jobs.next(ActCampusRegisterAndLogin.class));
        press(login.findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_register));
        String mobile = "13900000001";
        ((EditText) login.findViewById(R.id.id_campus_phone)).setText(mobile);
        String code = smsCode(mobile, () -> press(login.findViewById(R.id.get_validate_code)));
        ((EditText) login.findViewById(R.id.id_campus_register_id)).setText("Cleo");
        ((EditText) login.findViewById(R.id.id_campus_register_pwd)).setText(Jobs.PASSWORD);
        ((EditText) login.findViewById(R.id.id_campus_confirm_pwd)).setText(Jobs.PASSWORD);
        ((EditText) login.findViewById(R.id.id_campus_validate_code)).setText(code);
        press(login.findViewById(R.id.id_campus_register));
        Jobs.runUntil(() -> Jobs.seen(login.findViewById(R.id.id_campus_register_profile_group)));
        press(login.findViewById(R.id.id_sex_man));
        // The university and its faculty are picked first, so the clear below has a faculty to
        // take along.
        press(login.findViewById(R.id.id_school_university));
        pick(Jobs.startShown(Jobs.next(ActCampusSchoolLocalSelect.class)), "North College", login);
        press(login.findViewById(R.id.id_campus_college_faculty));
        pick(Jobs.startShown(Jobs.next(ActCampusFacultySelect.class)), "Faculty of Physics", login);
        // Cleared after the faculty pick; the middle school path that follows never opens the
        // faculty picker.
        press(login.findViewById(R.id.id_clear_school));
        press(login.findViewById(R.id.id_school_middle));
        pick(Jobs.startShown(Jobs.next(ActCampusProvinceSelect.class)), "North Province", login);
        pick(Jobs.startShown(Jobs.next(ActCampusCitySelect.class)), "Riverton", login);
        pick(Jobs.startShown(Jobs.next(ActCampusSchoolSelect.class)), "Riverton High School", login);
        press(login.findViewById(R.id.id_campus_profile_create));
        Jobs.runUntil(login::isFinishing);
        String profile = Jobs.call("GET", "/" + LoochaSettings.getLoginUserId() + "/campus/student", mobile, null);
        // The saved profile must name the middle school and must not contain the faculty.
        assertTrue(profile, profile.contains("Riverton High School") && !profile.contains("Faculty of Physics"));
    }

    /** Settings, micro video: the three modes show their names, and the tapped one is kept; Wi-Fi only fetches no video on mobile data, and a video once passed over is fetched when shown again. */
    @Test
    public void microVideoSettingKeepsTheTappedMode() throws Exception {
        standIn = Jobs.standIn(null);
        // register returns the new user's id, which the upload below uses.
        String dan = Jobs.register("Dan", "13900000001");
        // settings opens the side pane of the main screen that signIn returns, then starts the
        // settings screen.
        Activity settings = settings(Jobs.signIn("13900000001"));
        press(settings.findViewById(R.id.id_setting_micro_video));
        Activity micro = Jobs.start(Jobs.next(ActMicroVideoSetting.class));
        String texts = Jobs.texts(micro);
        assertTrue(texts, texts.contains(micro.getString(R.string.str_micro_video_play_never)));
        // Each mode row is found by its shown text and tapped, and the stored mode follows at
        // once: never gives 0, anyway gives 2, and Wi-Fi only gives 1.
        Jobs.tap(Jobs.find(micro.getWindow().getDecorView(), micro.getString(R.string.str_micro_video_play_never)));
        assertEquals(0, LoochaSettings.getLocalApplicationMode());
        Jobs.tap(Jobs.find(micro.getWindow().getDecorView(), micro.getString(R.string.str_micro_video_play_anyway)));
        assertEquals(2, LoochaSettings.getLocalApplicationMode());
        Jobs.tap(Jobs.find(micro.getWindow().getDecorView(), micro.getString(R.string.str_micro_video_play_wifi)));
        assertEquals(1, LoochaSettings.getLocalApplicationMode());
        // A micro video (its bytes any file's) offered on mobile data is not fetched; on Wi-Fi it is.
        String uri = new ObjectMapper().readTree(SpaceJobsTest.upload(dan, "13900000001", 8, 8)).path("syncfiles").path("syncFiles").get(0).path("uri").asText();
        // Where the fetched video lands: the MD5 of the uri's bytes as 32 hex digits, plus .mp4,
        // under MICRO_VIDEO_PATH.
        File local = new File(MicroVideoManager.MICRO_VIDEO_PATH, HashUtils.encodeHex(uri.getBytes(), 16) + ".mp4");
        MicroVideoView video = new MicroVideoView(micro);
        video.setUrl(uri);
        MicroVideoManager.getInstance().resume(); // as the screens that show micro videos do
        // Mobile data comes first: the file must still be absent after that pass, and only the
        // Wi-Fi pass creates it. In the other order the mobile pass would find the file left by
        // the Wi-Fi pass.
        for (int network : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // The shadow ConnectivityManager reports a connected network of this type as the
            // active one.
            Shadows.shadowOf((ConnectivityManager) micro.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));
            MicroVideoManager.getInstance().loadVideo(video, uri, 1);
            // Runs the main looper's queued work for 500 ms, then gives work outside the looper
            // two real seconds before the file is checked.
            Jobs.idle(500);
            Thread.sleep(2000);
            assertEquals(network == ConnectivityManager.TYPE_WIFI, local.exists());
        }
        // A video whose view turns to another one before its fetch starts is fetched when the view shows it again.
        String other = new ObjectMapper().readTree(SpaceJobsTest.upload(dan, "13900000001", 9, 9)).path("syncfiles").path("syncFiles").get(0).path("uri").asText();
        // Stopped first, so the load asked for next has not started when the view turns back to
        // the first uri.
        MicroVideoManager.getInstance().stop(); // the screen closes
        video.setUrl(other);
        MicroVideoManager.getInstance().loadVideo(video, other, 1);
        // The view shows the first uri again before resume, so the pending load of the second uri
        // no longer matches what the view shows.
        video.setUrl(uri);
        MicroVideoManager.getInstance().resume(); // a screen with micro videos opens
        Jobs.idle(500);
        Thread.sleep(2000);
        // Showing the second video again must start its fetch, even though that fetch was passed
        // over once.
        video.setUrl(other);
        MicroVideoManager.getInstance().loadVideo(video, other, 1);
        Jobs.idle(500);
        Thread.sleep(2000);
        // The file is named the same way as above, from the second uri.
        assertTrue(new File(MicroVideoManager.MICRO_VIDEO_PATH, HashUtils.encodeHex(other.getBytes(), 16) + ".mp4").exists());
    }

    /** Settings, the location row: checked while the user's place is shown; tapped, it hides him from those nearby. */
    @Test
    public void theLocationRowHidesThePlaceFromThoseNearby() throws Exception {
        standIn = Jobs.standIn(null);
        String kay = Jobs.register("Kay", "13900000001");
        String lou = Jobs.register("Lou", "13900000002");
        // Posts a position for the first user, so the second user can find him nearby.
        Jobs.call("POST", "/" + kay + "/trac/person", "13900000001", "{\"x\":39.91,\"y\":116.41}");
        Activity settings = settings(Jobs.signIn("13900000001"));
        CheckBox shown = (CheckBox) settings.findViewById(R.id.id_campus_group_hide_my_gps_location_check);
        // Jobs.texts lists each text view as its class, a colon and its text on one line; the row
        // reads Show my location and starts checked.
        assertTrue(Jobs.texts(settings).contains("TextView: Show my location\n") && shown.isChecked());
        // Before the tap, the second user's nearby list includes the first user's name.
        assertTrue(Jobs.call("GET", "/" + lou + "/trac/person", "13900000002", null).contains("Kay"));
        press(settings.findViewById(R.id.id_campus_setting_hide_my_gps_location));
        // Waits for the checkbox to clear before asking the server.
        Jobs.runUntil(() -> !shown.isChecked());
        // After the tap, the second user's nearby list no longer includes the first user.
        assertFalse(Jobs.call("GET", "/" + lou + "/trac/person", "13900000002", null).contains("Kay"));
    }

    /** Settings, sound: with buzzing turned off, a tap on the sound row turns sound off. */
    @Test
    public void theSoundRowTurnsSoundOffWithBuzzingOff() throws Exception {
        standIn = Jobs.standIn(null);
        Jobs.register("Kay", "13900000001");
        Activity settings = settings(Jobs.signIn("13900000001"));
        CheckBox buzzing = (CheckBox) settings.findViewById(R.id.id_buzzing_fun_switch_img);
        CheckBox sound = (CheckBox) settings.findViewById(R.id.id_campus_voice_check);
        // Both switches start on for a new user.
        assertTrue(buzzing.isChecked() && sound.isChecked());
        // Buzzing is turned off first, and the sound row's tap is checked only in that state.
        press(settings.findViewById(R.id.id_buzzing_fun_switch));
        Jobs.runUntil(() -> !buzzing.isChecked());
        press(settings.findViewById(R.id.id_campus_setting_voice));
        Jobs.runUntil(() -> !sound.isChecked());
    }

    /** Settings, data usage: each network's chart shows with its month's total and its days. */
    @Test
    public void dataUsageShowsEachNetworksChartAndTotal() throws Exception {
        standIn = Jobs.standIn(null);
        Jobs.register("Mo", "13900000001");
        Activity settings = settings(Jobs.signIn("13900000001"));
        press(settings.findViewById(R.id.id_campus_setting_traffic));
        Activity usage = Jobs.start(Jobs.next(ActCampusFlowChart.class));
        // The regex uses DOTALL (?s), so .* spans lines. It expects a line with the network name,
        // then an indented This month line with any total up to the line end, then Last 7 days.
        String network = "(?s).*: %s\n   TextView: This month: [^\\n]+\n   TextView: Last 7 days\n.*";
        // The mobile chart view must show as well, not only its texts.
        Jobs.runUntil(() -> Jobs.texts(usage).matches(String.format(network, "Mobile data")) && Jobs.seen(usage.findViewById(R.id.id_campus_chart_3g)));
        // The Wi-Fi section lies below the first screen, so it is scrolled to before its texts are
        // matched.
        Jobs.scrollTo(usage.findViewById(R.id.id_campus_chart_wifi_remind));
        Jobs.runUntil(() -> Jobs.texts(usage).matches(String.format(network, "Wi-Fi")) && Jobs.seen(usage.findViewById(R.id.id_campus_chart_wifi)));
    }

    /** Settings, mobile change: the current mobile is refused; a new one gets a code and becomes the sign-in. */
    @Test
    public void mobileChangeMovesTheSignInToTheNewMobile() throws Exception {
        standIn = Jobs.standIn(null);
        String id = Jobs.register("Eve", "13900000001");
        Activity settings = settings(Jobs.signIn("13900000001"));
        press(settings.findViewById(R.id.id_campus_modify_mobile));
        Activity modify = Jobs.start(Jobs.next(ActModifyMobile.class));
        ((EditText) modify.findViewById(R.id.id_campus_phone)).setText("13900000001");
        // The current mobile has just been typed; asking a code for it must give the
        // duplicate-account toast.
        press(modify.findViewById(R.id.get_validate_code));
        toast(modify.getString(R.string.input_legal_account_duplicate));
        ((EditText) modify.findViewById(R.id.id_campus_phone)).setText("13900000002");
        String code = smsCode("13900000002", () -> press(modify.findViewById(R.id.get_validate_code)));
        ((EditText) modify.findViewById(R.id.id_campus_validate_code)).setText(code);
        ((EditText) modify.findViewById(R.id.id_campus_register_pwd)).setText(Jobs.PASSWORD);
        press(modify.findViewById(R.id.id_campus_register));
        // The change ends in a dialog; the wait covers the server round trip.
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog asks the user to sign in again.
        assertNotNull(Jobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Changed. Please sign in again."));
        // Signing in with the new mobile returns the same user id and the new mobile.
        String me = Jobs.call("GET", "/login", "13900000002", null);
        assertTrue(me, me.contains("\"id\":\"" + id + "\"") && me.contains("\"mobile\":\"13900000002\""));
    }

    /** A wrong password on the app's sign-in screen is refused: the screen says so, and nobody is signed in. */
    @Test
    public void aWrongPasswordIsRefusedOnTheSignInScreen() throws Exception {
        standIn = Jobs.standIn(null);
        Jobs.register("Fay", "13900000001");
        Activity anonymous = Jobs.start(new Intent(BaseApplication.getInstance(), ActAnonymousMain.class));
        Jobs.tap(anonymous.findViewById(R.id.id_goto_login));
        Activity login = Jobs.start(Jobs.next(ActCampusRegisterAndLogin.class));
        ((EditText) login.findViewById(R.id.id_loocha_enterprise_login_account)).setText("13900000001");
        ((EditText) login.findViewById(R.id.id_loocha_enterprise_login_password)).setText("not" + Jobs.PASSWORD);
        // The typed password is the registered one with not in front, so it is sure to be wrong.
        press(login.findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit));
        toast(login.getString(com.teltano.loochadroid.R.string.user_unexist_or_password_failed));
        // Two checks: no stored sign-in, and the screen still open.
        assertTrue(!LoochaSettings.isLoggedIn() && !login.isFinishing());
    }

    /**
     * Settings, change password: each mistake that the screen checks shows its own message (the
     * wrong current password too); the right change then goes through and is kept as the sign-in.
     */
    @Test
    public void passwordChangeMistakesShowTheirMessages() throws Exception {
        standIn = Jobs.standIn(null);
        Jobs.register("Fay", "13900000001");
        Activity settings = settings(Jobs.signIn("13900000001"));
        press(settings.findViewById(R.id.id_campus_change_passwd));
        Activity modify = Jobs.start(Jobs.next(ActCampusPasswdModify.class));
        // The fields' hints take the app's face: a password field's own monospace cut "Enter the current password" at 320 px.
        assertTrue(((EditText) modify.findViewById(R.id.id_loocha_password_edit_old)).getTypeface() != Typeface.MONOSPACE);
        String p = Jobs.PASSWORD;
        // Each row holds the current, new and confirm texts and the message id expected for them,
        // tried on the screen in this order.
        Object[][] mistakes = {
                {"", "abc123", "abc123", R.string.setting_change_password_empty_oldpw},
                {p, "", "abc123", R.string.setting_change_password_empty_newpw},
                {p, "abc123", "", R.string.setting_change_password_empty_newpwconfirm},
                {p, "abc123", "abc124", R.string.setting_change_password_not_same_password},
                {p, p, p, R.string.setting_change_password_same_password},
                {p, "abc12", "abc12", R.string.setting_change_password_password_too_short},
                {p + "x", "abc123", "abc123", R.string.change_password_fail_old_password_wrong}};
        for (Object[] m : mistakes) {
            ((EditText) modify.findViewById(R.id.id_loocha_password_edit_old)).setText((String) m[0]);
            ((EditText) modify.findViewById(R.id.id_loocha_password_edit_new)).setText((String) m[1]);
            ((EditText) modify.findViewById(R.id.id_loocha_password_edit_confirm)).setText((String) m[2]);
            press(modify.findViewById(R.id.id_loocha_password_submit));
            // 6 is the format argument for the too-short text, which abc12 triggers at 5
            // characters; texts without a placeholder ignore it, as String.format does.
            toast(modify.getString((Integer) m[3], 6));
        }
        ((EditText) modify.findViewById(R.id.id_loocha_password_edit_old)).setText(p);
        // Only the current field was set again: new and confirm still hold abc123 from the last
        // row, so this submit is the valid change.
        press(modify.findViewById(R.id.id_loocha_password_submit));
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Jobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), modify.getString(R.string.change_password_success)) != null);
        // The app now stores the new password as its sign-in.
        assertEquals("abc123", LoochaSettings.getPassword());
    }

    /**
     * Settings, bind accounts, the account tab: a mobile that has an account gets no code; a wrong
     * code is refused; with the right one the mobile becomes a sign-in of the user.
     */
    @Test
    public void bindMobileMakesItASignIn() throws Exception {
        standIn = Jobs.standIn(null);
        String id = Jobs.register("Hal", "13900000001");
        Jobs.register("Ida", "13900000003");
        Activity settings = settings(Jobs.signIn("13900000001"));
        press(settings.findViewById(R.id.id_campus_bind_account));
        Activity bind = Jobs.start(Jobs.next(ActCampusBindAccounts.class));
        // The account tab, which the code hides for a user signed in with a mobile, is opened as its click would.
        bind.findViewById(R.id.id_campus_bind_0).performClick();
        // The sign-up form's way back to sign-in has no place here: no word of it shows.
        Jobs.idle(200);
        // No view that shows the login string may exist on the screen.
        assertNull(Jobs.find(bind.getWindow().getDecorView(), bind.getString(R.string.login)));
        ((EditText) bind.findViewById(R.id.id_campus_phone)).setText("13900000003");
        // The second registered user's mobile already has an account, so no code is sent for it.
        press(bind.findViewById(R.id.get_validate_code));
        toast(bind.getString(com.teltano.loochadroid.R.string.register_textview_occupied));
        ((EditText) bind.findViewById(R.id.id_campus_phone)).setText("13900000002");
        String code = smsCode("13900000002", () -> press(bind.findViewById(R.id.get_validate_code)));
        ((EditText) bind.findViewById(R.id.id_campus_register_pwd)).setText(Jobs.PASSWORD);
        ((EditText) bind.findViewById(R.id.id_campus_validate_code)).setText(code.equals("0000") ? "0001" : "0000");
        // The code typed just before differs from the real one, as in the sign-up test, so this
        // first bind is refused.
        press(bind.findViewById(R.id.id_campus_register));
        toast(bind.getString(R.string.err_validate_code));
        ((EditText) bind.findViewById(R.id.id_campus_validate_code)).setText(code);
        press(bind.findViewById(R.id.id_campus_register));
        toast(bind.getString(R.string.bind_mobile_success));
        // Signing in with the bound mobile returns the first user's id.
        String me = Jobs.call("GET", "/login", "13900000002", null);
        assertTrue(me, me.contains("\"id\":\"" + id + "\""));
    }

    /**
     * On the sign-in screen, a sign-up code for a mobile that has an account, and a password-reset
     * code for one that has none, are refused with their messages.
     */
    @Test
    public void codesForATakenOrAnUnknownMobileAreRefused() throws Exception {
        standIn = Jobs.standIn(null);
        Jobs.register("Jo", "13900000001");
        Activity anonymous = Jobs.start(new Intent(BaseApplication.getInstance(), ActAnonymousMain.class));
        Jobs.tap(anonymous.findViewById(R.id.id_goto_login));
        Activity login = Jobs.start(Jobs.next(ActCampusRegisterAndLogin.class));
        press(login.findViewById(R.id.id_loocha_enterprise_login_forget_password));
        // The reset form is a panel of the sign-in screen; its views are searched inside the
        // panel, since the screen's sign-up form uses the same ids.
        View reset = login.findViewById(R.id.id_password_control);
        ((EditText) reset.findViewById(R.id.id_campus_phone)).setText("13900000002");
        // A mobile that has no account gets the unknown-user toast when a reset code is asked for.
        press(reset.findViewById(R.id.get_validate_code));
        toast(login.getString(R.string.user_unexist_failed));
        // The Reset password text must sit on the panel's id_campus_register button itself; on
        // failure the screen's texts are printed.
        assertTrue(Jobs.texts(login), Jobs.find(reset, "Reset password") == reset.findViewById(R.id.id_campus_register));
        // The anonymous screen is still alive and opens a fresh sign-in screen for the sign-up
        // half of the test.
        Jobs.tap(anonymous.findViewById(R.id.id_goto_login));
        Activity signUp = Jobs.start(Jobs.next(ActCampusRegisterAndLogin.class));
        press(signUp.findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_register));
        ((EditText) signUp.findViewById(R.id.id_campus_phone)).setText("13900000001");
        press(signUp.findViewById(R.id.get_validate_code));
        toast(signUp.getString(com.teltano.loochadroid.R.string.register_textview_occupied));
        // The words under Register lead back to the sign-in form.
        Jobs.scrollTo(signUp.findViewById(R.id.id_campus_register_login_hint));
        Jobs.idle(200);
        View signIn = Jobs.find(signUp.getWindow().getDecorView(), "Already have a Campus account? Sign in");
        // Climbs from the text view to the nearest ancestor that has a click listener, stopping at
        // the root.
        while (!signIn.hasOnClickListeners() && signIn.getParent() instanceof View) {
            signIn = (View) signIn.getParent();
        }
        Jobs.tap(signIn);
        // The sign-in form's account field is visible again.
        assertTrue(Jobs.seen(signUp.findViewById(R.id.id_loocha_enterprise_login_account)));
    }

    /**
     * The user signed in last on another device: signing in here, the sign-in screen, once closed,
     * asks whether to upload the contacts; signing in again on the same device does not.
     */
    @Test
    public void aSignInAfterAnotherDeviceAsksAboutTheContacts() throws Exception {
        standIn = Jobs.standIn(null);
        Jobs.register("Fay", "13900000001");
        // A server sign-in under the device id another-device makes that device the user's last
        // one.
        Jobs.call("GET", "/login?did=another-device", "13900000001", null);
        String started = signInAndClose("13900000001");
        // After the first close, the new-device screen is among the screens started.
        assertTrue(started, started.contains(ActCampusNewDevice.class.getName()));
        // Clears the stored signed-in state, so the second pass starts signed out.
        LoochaSettings.setLoggedIn(false);
        started = signInAndClose("13900000001");
        // The second sign-in, now from this device, leads to the main screen and not to the
        // new-device screen.
        assertTrue(started, started.contains(ActNewMain.class.getName()) && !started.contains(ActCampusNewDevice.class.getName()));
    }

    /** Signs in on the sign-in screen and closes it as the system does; the screens started, by class name. */
    private static String signInAndClose(String mobile) throws Exception {
        Activity anonymous = Jobs.start(new Intent(BaseApplication.getInstance(), ActAnonymousMain.class));
        Jobs.tap(anonymous.findViewById(R.id.id_goto_login));
        // Built through a controller rather than Jobs.start, so the test can drive the screen's
        // pause, stop and destroy below.
        ActivityController<ActCampusRegisterAndLogin> login = Robolectric.buildActivity(ActCampusRegisterAndLogin.class,
                Jobs.next(ActCampusRegisterAndLogin.class)).setup();
        Jobs.idle(2000);
        ((EditText) login.get().findViewById(R.id.id_loocha_enterprise_login_account)).setText(mobile);
        ((EditText) login.get().findViewById(R.id.id_loocha_enterprise_login_password)).setText(Jobs.PASSWORD);
        Jobs.tap(login.get().findViewById(com.teltano.loochadroid.R.id.id_loocha_enterprise_login_submit));
        // Waits for the screen to finish itself after a successful sign-in.
        Jobs.runUntil(login.get()::isFinishing);
        // The contacts question comes only once the screen is closed, so the lifecycle is run to
        // its end before the intents are read.
        login.pause().stop().destroy();
        Jobs.idle(1000);
        StringBuilder started = new StringBuilder();
        // Drains every intent started so far; since each read consumes one, a second call lists
        // only what the second sign-in started.
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null; ) {
            started.append(i.getComponent().getClassName()).append(' ');
        }
        return started.toString();
    }

    /**
     * The school check, opened by a beauty contest's spokesperson call (mine tab, All activities,
     * the contest, its "apply" item, a photo from the camera, send): a send without its words is
     * refused; then, the user not campus-verified, the check shows its own form alone, not the sign-in form.
     */
    @Test
    @Config(qualifiers = "h2000dp") // tall enough to show the city level's contest in the list
    public void theSchoolCheckShowsOnlyItsForm() throws Exception {
        standIn = Jobs.standIn(null);
        Jobs.register("Gus", "13900000001");
        Activity main = Jobs.signIn("13900000001");
        Thread.sleep(600); // the main screen takes one tab switch per half second
        main.findViewById(R.id.id_tab_my).performClick();
        Jobs.idle(1000);
        main.findViewById(R.id.id_activitis).performClick();
        Activity activities = Jobs.start(Jobs.next(ActActivities.class));
        // The contest row is found with CampusActivitiesTest.row and clicked.
        CampusActivitiesTest.row(activities, "Campus beauty").performClick();
        Activity pre = Jobs.start(Jobs.next(ActCampusYoungPre.class));
        // The pre screen finishes on its own and starts ActCampusYoung.
        Jobs.runUntil(pre::isFinishing);
        Activity young = Jobs.start(Jobs.next(ActCampusYoung.class));
        String apply = young.getString(R.string.young_spokesperson_apply);
        // Waits until the apply text is listed before the item is clicked.
        Jobs.runUntil(() -> Jobs.texts(young).contains(apply + "\n"));
        young.findViewById(R.id.id_operate_item_img_3).performClick(); // detail, beauties, apply
        Jobs.next(ActLoochaPhotoEditor.class); // the camera, whose photo the test hands back
        File photo = File.createTempFile("photo", ".png");
        // The decoded bytes are written into the temp .png file, which is handed back as the
        // camera's photo.
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        ArrayList<String> files = new ArrayList<>();
        files.add(photo.getAbsolutePath());
        // The result goes to the intent that ActCampusYoung started for a result, with the file's
        // path in the list extra _result_file_list.
        Shadows.shadowOf(young).receiveResult(Shadows.shadowOf(young).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("_result_file_list", files));
        Activity send = Jobs.start(Jobs.next(ActCampusNewsSend.class));
        send.findViewById(R.id.id_campus_publish).performClick();
        // Empty words are refused with the title-empty toast.
        toast(send.getString(R.string.show_beauty_title_empty));
        ((EditText) send.findViewById(R.id.id_campus_edit_content)).setText("Me at the lake");
        send.findViewById(R.id.id_campus_publish).performClick();
        // The second publish leads to the school check, since the user is not campus-verified.
        Activity check = Jobs.start(Jobs.next(ActCampusSchoolCheck.class));
        // The check's profile form must be visible, while its login form must not be.
        assertTrue(Jobs.seen(check.findViewById(R.id.id_loocha_profile_control)));
        assertTrue(!Jobs.seen(check.findViewById(R.id.id_loocha_login_control)));
    }

    /**
     * Main screen's "+" menu, add friend, search by mobile: a mobile that no one has offers an invite,
     * and the invite screen fetches the invitation text that the stand-in makes for the user.
     */
    @Test
    public void aMobileNoOneHasOpensTheInviteWithItsText() throws Exception {
        standIn = Jobs.standIn(null);
        Jobs.register("Kim", "13900000001");
        ActNewMain main = Jobs.signIn("13900000001");
        // The title bar's "+", its plus at least 24dp, opens the menu; its first item reads Add friend.
        TextImageView plus = (TextImageView) ((ViewGroup) main.findViewById(R.id.popup_menu)).getChildAt(0);
        // The indicator's width in pixels must reach 24 dp; at density 2.0 that is 48 px.
        assertTrue(plus.indicatorView.getWidth() >= 24 * main.getResources().getDisplayMetrics().density);
        Jobs.tap(plus);
        Jobs.idle(500);
        // The menu is the latest popup window, and its list holds the menu items.
        ListView items = (ListView) Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.teltano.loochadroid.R.id.list);
        View item = Jobs.find(items, "Add friend");
        assertNotNull(item);
        // Clicks the item through the list with its position, as a tap would.
        items.performItemClick(item, items.getPositionForView(item), 0);
        Activity add = Jobs.start(Jobs.next(ActAddFriend.class));
        Jobs.scrollTo(add.findViewById(R.id.id_search_by_phone_or_name));
        Jobs.idle(300);
        Jobs.tap(add.findViewById(R.id.id_search_by_phone_or_name));
        Activity search = Jobs.start(Jobs.next(ActSearchFriend.class));
        ((EditText) search.findViewById(R.id.search_box_name)).setText("13900000009");
        View row = Jobs.find(search.getWindow().getDecorView(), "Search");
        // The Search text sits in a view that is not clickable, so the loop climbs to the first
        // clickable ancestor.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // A mobile that nobody has leads to a dialog that offers the invite.
        Jobs.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog invite = ShadowDialog.getLatestDialog();
        // The dialog's confirm button opens the invite screen.
        Jobs.find(invite.getWindow().getDecorView(), search.getString(R.string.confirm)).performClick();
        Jobs.start(Jobs.next(ActCampusInviteReward.class));
        // The wait ends once the invitation text stored in LoochaSettings equals the text the
        // server makes for this user.
        Jobs.runUntil(() -> "Kim invites you to the campus app: sign up with 13900000001 as the referrer"
                .equals(LoochaSettings.getInviteSmsContent()));
    }

    /** Another app shares a text with a link into the app: the share dialog posts it to the user's space. */
    @Test
    public void aSharedLinkBecomesASpaceMessage() throws Exception {
        standIn = Jobs.standIn(null);
        String id = Jobs.register("Hal", "13900000001");
        Jobs.signIn("13900000001");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "A good read http://example.org/news/1");
        // The app must declare exactly one activity that takes shared plain text.
        List<ResolveInfo> targets = BaseApplication.getInstance().getPackageManager().queryIntentActivities(share, 0);
        assertEquals(1, targets.size());
        // The intent is made explicit, so Jobs.start opens that one target.
        share.setClassName(targets.get(0).activityInfo.packageName, targets.get(0).activityInfo.name);
        Jobs.start(share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping share in the dialog starts the post.
        Jobs.find(dialog.getWindow().getDecorView(), BaseApplication.getInstance().getString(R.string.share)).performClick();
        // Polls the user's space on the server until it holds the shared link.
        Jobs.runUntil(() -> Jobs.call("GET", "/" + id + "/myspace", "13900000001", null).contains("http://example.org/news/1"));
    }

    /** Settings, feedback: an empty text is refused; a text reaches the stand-in. */
    @Test
    public void feedbackReachesTheStandIn() throws Exception {
        standIn = Jobs.standIn(null);
        Jobs.register("Ida", "13900000001");
        Activity settings = settings(Jobs.signIn("13900000001"));
        press(settings.findViewById(R.id.id_campus_setting_feed_back));
        Activity feedback = Jobs.start(Jobs.next(ActCampusFeedback.class));
        // An empty send gives the nothing-written toast.
        press(feedback.findViewById(R.id.id_campus_friend_send));
        toast(feedback.getString(R.string.settings_feedback_none));
        ((EditText) feedback.findViewById(R.id.id_campus_et_feedback)).setText("The map is slow");
        // The server's console output is captured until the feedback text appears in it.
        String console = console(() -> press(feedback.findViewById(R.id.id_campus_friend_send)), "The map is slow");
        // The server prints each feedback with the sender's id in brackets before the text.
        assertTrue(console, console.contains("[feedback from " + LoochaSettings.getLoginUserId() + "] The map is slow"));
    }

    /**
     * Online devices (opened from the carrier's Wi-Fi pages, which only that carrier's users reach,
     * so started here as they start it): a computer that came online on the Wi-Fi shows, and is kicked off.
     */
    @Test
    public void aDeviceOnTheWifiIsKickedOff() throws Exception {
        standIn = Jobs.standIn(null);
        String id = Jobs.register("Jon", "13900000001");
        Jobs.signIn("13900000001");
        // Brings a device with the model name Laptop online on the user's Wi-Fi through the
        // server.
        Jobs.call("POST", "/" + id + "/wifi/enable?qrcode=Q7&code=1&type=1&mm=Laptop&did=pc-1", "13900000001", null);
        Activity devices = Jobs.start(new Intent(BaseApplication.getInstance(), ActOnlineDevicesPage.class));
        Jobs.runUntil(() -> Jobs.find(devices.getWindow().getDecorView(), "Laptop") != null);
        ((View) Jobs.find(devices.getWindow().getDecorView(), "Laptop").getParent()).findViewById(R.id.id_kickoff_device).performClick();
        // The kick-off button was found in the same row as the device's name; the row disappears
        // once the kick-off has gone through.
        Jobs.runUntil(() -> Jobs.find(devices.getWindow().getDecorView(), "Laptop") == null);
        // The server's Wi-Fi status no longer lists the device.
        assertTrue(!Jobs.call("GET", "/" + id + "/wifi/status", "13900000001", null).contains("Laptop"));
    }

    /**
     * Settings, Wi-Fi test: Start test runs the checks; here, off the carrier's network, the
     * campus server's passes and the carrier's fail.
     * Both results show, and each check's row reads the check it runs (the rows scroll).
     */
    @Test
    public void theWifiTestShowsItsResultsAndItsChecks() throws Exception {
        standIn = Jobs.standIn(null);
        Jobs.register("Kim", "13900000001");
        Activity settings = settings(Jobs.signIn("13900000001"));
        press(settings.findViewById(R.id.id_one_key_test));
        Activity wifi = Jobs.start(Jobs.next(ActTestChinacnWifi.class));
        // The test button inside the test screen has the same id as the settings row that opened
        // it.
        Jobs.tap(wifi.findViewById(R.id.id_one_key_test));
        // Waits for the one-key failure text, then expects the all-fail text beside it.
        Jobs.runUntil(() -> Jobs.texts(wifi).contains(wifi.getString(R.string.test_one_key_fail) + "\n"));
        assertTrue(Jobs.texts(wifi).contains(wifi.getString(R.string.test_all_fail) + "\n"));
        // The campus server answers, so its check passed; the carrier's Wi-Fi login page is not here.
        ImageView server = wifi.findViewById(R.id.id_line1).findViewById(R.id.id_test_result);
        ImageView page = wifi.findViewById(R.id.id_line2).findViewById(R.id.id_test_result);
        assertTrue(server.isShown() && page.isShown());
        assertEquals(R.drawable.ic_check_wifi_success, Shadows.shadowOf(server.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_check_wifi_fail, Shadows.shadowOf(page.getDrawable()).getCreatedFromResId());
        // The last check, the network's, shows its result as well.
        ImageView network = wifi.findViewById(R.id.id_line6).findViewById(R.id.id_test_result);
        // The last row's icon must exist before its resource is compared.
        assertNotNull(network.getDrawable());
        assertEquals(R.drawable.ic_check_wifi_success, Shadows.shadowOf(network.getDrawable()).getCreatedFromResId());
        int[] rows = {R.id.id_line1, R.id.id_line2, R.id.id_line3, R.id.id_line4, R.id.id_line5, R.id.id_line6};
        String[] checks = {"Checking the campus server", "Checking the Wi-Fi login page", "Checking your Wi-Fi address",
                "Checking your Wi-Fi access", "Checking your carrier", "Checking your network"};
        // Each row is scrolled into view before its label is looked for, since not all the rows
        // fit on screen.
        for (int i = 0; i < rows.length; i++) {
            View row = wifi.findViewById(rows[i]);
            Jobs.scrollTo(row);
            Jobs.idle(200);
            assertNotNull(checks[i], Jobs.find(row, checks[i]));
        }
    }

    /** The settings screen, from the main screen's side pane. */
    private static Activity settings(Activity main) throws Exception {
        Jobs.openSidePane(main);
        Jobs.tap(main.findViewById(R.id.id_setting));
        return Jobs.start(Jobs.next(ActLoochaSettings.class));
    }

    /**
     * A step that may throw checked exceptions, which Runnable does not allow.
     */
    interface Step {
        void run() throws Exception;
    }

    /** The SMS code that the stand-in sends to the mobile during the step. */
    private static String smsCode(String mobile, Step step) throws Exception {
        // Matches a line such as [sms to <mobile>] code 4821 and keeps the digits. The mobile goes
        // into the regex as it is, so it must hold no pattern characters.
        Matcher code = Pattern.compile("\\[sms to " + mobile + "\\] code (\\d+)").matcher(console(step, "[sms to " + mobile + "]"));
        // Fails when no code line for this mobile was printed.
        assertTrue(code.find());
        return code.group(1);
    }

    /** What the stand-in prints on its console during the step, once it has printed the given text. */
    private static String console(Step step, String text) throws Exception {
        // System.out is swapped for an auto-flushing buffer, so the server's prints land in it.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            step.run();
            // Waits until the given text has been printed, since the step may return before the
            // server prints it.
            Jobs.runUntil(() -> console.toString().contains(text));
        } finally {
            // Restored in finally, so a failing step or a timed-out wait does not leave output
            // captured for later tests.
            System.setOut(out);
        }
        // Returns everything printed during both the step and the wait.
        return console.toString();
    }

    /** Waits until the app shows the toast (its AlertService shows them), among those since the last wait. */
    private void toast(String message) throws Exception {
        Jobs.runUntil(() -> {
            // Each shown toast starts the alert service; every pending start is consumed here and
            // its message kept.
            for (Intent shown; (shown = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
                toasts.add(shown.getStringExtra("toast_param_message"));
            }
            return toasts.contains(message);
        });
        // Cleared after the match, so later checks see only toasts shown from now on.
        toasts.clear();
    }

    /** Scrolls the screen to the view and taps it, as a user would. */
    private static void press(View view) throws Exception {
        Jobs.idle(200); // a panel just shown is laid out on the next frame
        // Scrolls first, so the tap is not lost on a view outside the visible part of the screen.
        Jobs.scrollTo(view);
        Jobs.tap(view);
    }

    /** Taps the picker's row with the given text and hands its result to the screen that opened it. */
    private static void pick(Activity picker, String text, Activity opener) throws Exception {
        pick(picker, text);
        // The picker finishes itself after the item click.
        assertTrue(picker.isFinishing());
        // The result is delivered by hand, to the intent the opener started for a result, with the
        // picker's result intent.
        Shadows.shadowOf(opener).receiveResult(Shadows.shadowOf(opener).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        Jobs.idle(500);
    }

    /** Taps the row of a picker's list that shows the given text, once the list shows it and its spinner is gone. */
    static void pick(Activity picker, String text) throws Exception {
        // Waits for both the row's text and the end of the loading spinner, so the click lands on
        // the loaded list.
        Jobs.runUntil(() -> Jobs.find(picker.getWindow().getDecorView(), text) != null
                && !Jobs.seen(picker.findViewById(R.id.id_campus_loading_pb)));
        View row = Jobs.find(picker.getWindow().getDecorView(), text);
        // Climbs from the text view to the row that is a direct child of the AdapterView.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        assertNotNull(list.getOnItemClickListener());
        // Clicks by the row's position and that position's item id, as the list itself would.
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        Jobs.idle(500);
    }
}
