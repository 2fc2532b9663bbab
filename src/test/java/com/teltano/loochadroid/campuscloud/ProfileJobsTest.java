/*
 * Drives a signed-in user's profile screens through Robolectric against a CampusServer that signUp
 * starts and stopStandIn stops around every test, with one user registered under MOBILE. Each test
 * signs in, taps through the screens and checks both the views and what GET
 * /{userId}/campus/student returns, so a change on screen and its stored form are verified
 * together. Screens started for a result are driven by hand: the test takes the pending intent
 * from the shadow activity, starts it, then passes the result back with receiveResult. Toasts are
 * collected from started services, and contrast measures a popup menu's text against its
 * background.
 */
package com.teltano.loochadroid.campuscloud;

import static com.teltano.loochadroid.campuscloud.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.appui.ActMyQrCode;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.dialog.MyQrCodeDialog;
import com.teltano.loochadroid.campuscloud.ui.ActCampusRealName;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolLocalSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSignatureList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import campusserver.CampusServer;

/**
 * The profile jobs of a signed-in user from the main screen's mine tab, against the server
 * stand-in: the nickname, the signature history, the photo wall, the collections.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * The mobile that signUp registers, which every signIn and call passes, and which the
     * profile's mobile row must show.
     */
    private static final String MOBILE = "13900000021";

    private CampusServer standIn;
    /**
     * Returned by register and used to build the /{userId}/campus/student paths and the userId
     * extra for ActUserSpace.
     */
    private String userId;

    @Before
    public void signUp() throws Exception {
        LoochaSettings.setLoggedIn(false); // an earlier test class may leave the app signed in
        // A new server is made for every test, so what one test stores is not read by the next.
        standIn = standIn(null);
        userId = register("Jo", MOBILE);
    }

    @After
    public void stopStandIn() {
        stop(standIn);
    }

    @Test
    public void changesTheNicknameInPersonalDetails() throws Exception {
        ActNewMain main = signIn(MOBILE);
        openSidePane(main);
        tap(main.findViewById(R.id.id_user_info));
        Activity profile = start(next(ActCampusMyProfile.class));
        // Without an avatar, the profile first offers to set one; the user skips it.
        Dialog guide = ShadowDialog.getLatestDialog();
        // Both the avatar icon and the submit button must be seen before skip is tapped, so the
        // guide is known to be the avatar offer.
        assertTrue(seen(guide.findViewById(R.id.id_icon_avatar)) && seen(guide.findViewById(R.id.id_button_submit)));
        tap(guide.findViewById(R.id.id_button_skip));
        // The guide must be closed before the rows behind it are tapped.
        assertTrue(!guide.isShowing());
        // An empty name (the editor returns it) is refused as a plain failure; the row keeps the old name.
        rename(profile, "");
        toast(profile.getString(R.string.nick_modify_fail));
        // The view showing "Jo" must be the nickname view itself, not some other view with the
        // same text.
        runUntil(() -> find(profile.getWindow().getDecorView(), "Jo") == profile.findViewById(R.id.id_campus_nickname));
        rename(profile, "Joanna");
        // The server is polled first, so the row's check that follows does not pass before the
        // name is stored.
        runUntil(() -> call("GET", "/" + userId + "/campus/student", MOBILE, null).contains("\"name\":\"Joanna\""));
        runUntil(() -> find(profile.getWindow().getDecorView(), "Joanna") == profile.findViewById(R.id.id_campus_nickname));
        // A name of the full 12 characters pasted over the old one is kept: the old is not counted with it.
        tap(profile.findViewById(R.id.id_campus_setting_nickname));
        Activity edit = start(Shadows.shadowOf(profile).getNextStartedActivityForResult().intent);
        EditText name = (EditText) edit.findViewById(R.id.id_campus_edit_content);
        // Replacing the whole text in one edit gives any length filter only the new 12 characters
        // of "Joannabellas", and the next line proves all 12 survived.
        name.getText().replace(0, name.length(), "Joannabellas");
        assertTrue(texts(edit).contains("EditText: Joannabellas\n"));
        // Finished without OK, so the stored name stays Joanna.
        edit.finish();
        // Space shown to: the user picks Friends from its levels, which the row then reads, the
        // stand-in keeps, and the screen reads again when reopened after a sync.
        scrollTo(profile.findViewById(R.id.id_campus_setting_space));
        tap(profile.findViewById(R.id.id_campus_setting_space));
        ListView levels = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        runUntil(() -> find(levels, "Friends") != null);
        View friends = find(levels, "Friends");
        // The position comes from getPositionForView so the list's own item handler runs as it
        // would for a real tap.
        levels.performItemClick(friends, levels.getPositionForView(friends), 0);
        assertTrue(find(profile.getWindow().getDecorView(), "Friends") == profile.findViewById(R.id.id_campus_space_pr));
        runUntil(() -> call("GET", "/" + userId + "/campus/student", MOBILE, null).contains("\"visible\":\"2\""));
        // Its birthday picker, cancelled, leaves the birthday as it was.
        TextView birthday = (TextView) profile.findViewById(R.id.id_campus_birthday);
        // Read before the picker opens, so the cancel can be checked against it.
        String unset = birthday.getText().toString();
        scrollTo(profile.findViewById(R.id.id_campus_setting_birthday));
        tap(profile.findViewById(R.id.id_campus_setting_birthday));
        // Waits for the picker dialog to appear before its negative button is read.
        idle(500);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        idle(500);
        assertEquals(unset, birthday.getText().toString());
        profile.finish();
        sync();
        next(ActCampusEdit.class); // takes the nickname editor's start off the app's list
        tap(main.findViewById(R.id.id_user_info));
        // A fresh profile screen reads the space level again, so the check below tests what was
        // kept, not the first screen's views.
        Activity again = start(next(ActCampusMyProfile.class));
        scrollTo(again.findViewById(R.id.id_campus_setting_space));
        assertTrue(find(again.getWindow().getDecorView(), "Friends") == again.findViewById(R.id.id_campus_space_pr));
        // Its mobile row holds the mobile that the user signs in with.
        scrollTo(again.findViewById(R.id.id_campus_setting_mobile));
        assertTrue(find(again.getWindow().getDecorView(), MOBILE) == again.findViewById(R.id.id_campus_mobile));
    }

    @Test
    public void anotherUserSeesTheSignatureAndItsHistory() throws Exception {
        // Two signatures are posted in order, so Night owl is the later one and is the one the
        // space must show.
        call("POST", "/" + userId + "/campus/student/signature?signature=Early%20bird", MOBILE, null);
        call("POST", "/" + userId + "/campus/student/signature?signature=Night%20owl", MOBILE, null);
        register("Kim", "13900000022");
        signIn("13900000022");
        // Opened by Kim, so this is another user viewing Jo's space.
        Activity space = start(new Intent(BaseApplication.getInstance(), ActUserSpace.class).putExtra("userId", userId));
        runUntil(() -> find(space.getWindow().getDecorView(), "Night owl") != null);
        tap(space.findViewById(R.id.id_space_signature));
        Activity history = start(next(ActCampusSignatureList.class));
        runUntil(() -> texts(history).contains("Night owl"));
        ListView list = findList(history.getWindow().getDecorView());
        // The older entry only shows once the list is moved to the second item past its headers.
        list.setSelection(list.getHeaderViewsCount() + 1);
        runUntil(() -> texts(history).contains("Early bird"));
    }

    /** The side pane's code shows the user's own name and gender (the profile that the app stored at sign-in). */
    @Test
    public void myCodeShowsMyNameAndGender() throws Exception {
        ActNewMain main = signIn(MOBILE);
        openSidePane(main);
        tap(main.findViewById(R.id.id_qrcode));
        Dialog code = ShadowDialog.getLatestDialog();
        // The code must open as MyQrCodeDialog and be showing, not merely be created.
        assertTrue(code instanceof MyQrCodeDialog && code.isShowing());
        runUntil(() -> find(code.getWindow().getDecorView(), "Jo") != null);
        ImageView gender = (ImageView) code.findViewById(R.id.id_sex);
        assertTrue(seen(gender) && gender.getDrawable() != null);
        // Personal details' "My QR code": the head's menu lists share, save and scan, each readable on its row.
        code.dismiss();
        tap(main.findViewById(R.id.id_user_info));
        Activity profile = start(next(ActCampusMyProfile.class));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_button_skip));
        tap(profile.findViewById(R.id.id_campus_my_qrcode));
        Activity mine = start(next(ActMyQrCode.class));
        View menu = find(mine.getWindow().getDecorView(), mine.getString(R.string.share_qr_code));
        // Climbs from the label to its first ancestor with a click listener, which is the view
        // that opens the menu.
        while (!menu.hasOnClickListeners()) {
            menu = (View) menu.getParent();
        }
        tap(menu);
        idle(500);
        // The menu opens as a popup window, read from the application's shadow.
        View list = Shadows.shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView();
        for (int item : new int[]{R.string.share_qr_code, R.string.save_qr_code, R.string.scan_qr_code}) {
            TextView row = (TextView) find(list, mine.getString(item));
            // The pixel at (12, 12) of the background bitmap is taken as the row's ground colour,
            // so the background must be a BitmapDrawable at least 13 pixels on each side.
            int ground = ((BitmapDrawable) row.getBackground()).getBitmap().getPixel(12, 12);
            // The item's label is the failure message, so a failing row is named.
            assertTrue(mine.getString(item), contrast(row.getCurrentTextColor(), ground) >= 3);
        }
    }

    /** The contrast ratio of two colours (1 to 21), by their relative luminance. */
    private static double contrast(int a, int b) {
        // The 0.05 added to each luminance keeps black from dividing by zero: white against black
        // gives 1.05 / 0.05 = 21, and any colour against itself gives 1.
        double la = luminance(a) + 0.05;
        double lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    private static double luminance(int color) {
        double[] c = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            // Each channel is scaled to 0..1; at or below 0.03928 it is divided by 12.92, above it
            // goes through the 2.4 power curve, so 255 gives ((1 + 0.055) / 1.055)^2.4 = 1.
            c[i] = c[i] / 255 <= 0.03928 ? c[i] / 255 / 12.92 : Math.pow((c[i] / 255 + 0.055) / 1.055, 2.4);
        }
        // The weights sum to 1, so white gives 1.0 and black 0.
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /** Real name, from the side pane: its rows take the name (the editor) and the school (the picker), submit asks for what is still missing, then sends them with the card's photos, which the stand-in keeps. */
    @Test
    public void fillsTheRealNameForm() throws Exception {
        ActNewMain main = signIn(MOBILE);
        openSidePane(main);
        tap(main.findViewById(R.id.id_real_name));
        Activity form = start(next(ActCampusRealName.class));
        String shown = texts(form);
        // texts lists rows in order with their indentation, so matching consecutive lines checks
        // both the labels and their order.
        assertTrue(shown, shown.contains("TextView: Real name\n   TextView: School\n   TextView: Birthday\n")
                && shown.contains("Button: Cancel\n   Button: OK\n"));
        // Submitted with nothing filled in, the missing name is the first thing reported.
        tap(form.findViewById(R.id.id_real_name_upload_confirm));
        toast(form.getString(R.string.upload_student_miss_name));
        tap(form.findViewById(R.id.id_campus_real_name));
        Intent request = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        Activity edit = start(request);
        ((EditText) edit.findViewById(R.id.id_campus_edit_content)).setText("JoReal");
        tap(edit.findViewById(R.id.id_campus_confirm));
        runUntil(edit::isFinishing);
        // The editor's own result code and intent are passed back to the form, as the framework
        // would on return.
        Shadows.shadowOf(form).receiveResult(request, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
        tap(form.findViewById(R.id.id_real_name_upload_confirm));
        toast(form.getString(R.string.upload_student_miss_school));
        tap(form.findViewById(R.id.id_campus_real_school));
        request = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        // The school row must open the local school picker, not some other screen.
        assertEquals(ActCampusSchoolLocalSelect.class.getName(), request.getComponent().getClassName());
        Activity schools = startShown(request);
        AccountJobsTest.pick(schools, "North College");
        // RESULT_OK is given explicitly, with the picker's result intent carrying the choice.
        Shadows.shadowOf(form).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(schools).getResultIntent());
        shown = texts(form);
        // The rows now show the chosen name and school, each below its label.
        assertTrue(shown, shown.contains("TextView: Real name\n   TextView: JoReal\n   TextView: School\n   TextView: North College\n"));
        tap(form.findViewById(R.id.id_real_name_upload_confirm));
        // With name and school set, only the photos are still missing.
        toast(form.getString(R.string.upload_student_miss_photo));
        // The card's two photos, each from the camera (whose photo the test hands back): the form sends them with the name and school.
        File photo = File.createTempFile("card", ".png");
        // The decoded bytes written to a temporary file serve as the camera's photo for both card
        // pictures.
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        for (int button : new int[]{R.id.id_upload_cover, R.id.id_upload_content}) {
            scrollTo(form.findViewById(button));
            tap(form.findViewById(button));
            // Each button's camera request is answered with the same file path under
            // "_result_file_list", as the form reads it.
            Shadows.shadowOf(form).receiveResult(Shadows.shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("_result_file_list", new ArrayList<>(List.of(photo.getAbsolutePath()))));
        }
        scrollTo(form.findViewById(R.id.id_real_name_upload_confirm));
        tap(form.findViewById(R.id.id_real_name_upload_confirm));
        toast(form.getString(R.string.upload_student_card_successful));
        runUntil(form::isFinishing);
        String student = call("GET", "/" + userId + "/campus/student", MOBILE, null);
        // The stored student must carry the name, the school and both photo fields, file and
        // file1.
        assertTrue(student, student.contains("\"realName\":\"JoReal\"") && student.contains("\"school\":\"North College\"")
                && student.contains("\"file\":\"") && student.contains("\"file1\":\""));
    }

    /** Personal details, School: the profile's school type (University) takes the school row from the province straight to its colleges; the one picked shows in the row. A university asks for the faculty, then the year of entry, before it sends the school with them; the stand-in keeps them and the reopened screen shows them. */
    @Test
    public void picksTheSchoolOfItsTypeInPersonalDetails() throws Exception {
        ActNewMain main = signIn(MOBILE);
        openSidePane(main);
        tap(main.findViewById(R.id.id_user_info));
        Activity profile = start(next(ActCampusMyProfile.class));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_button_skip));
        scrollTo(profile.findViewById(R.id.id_campus_setting_college));
        // The school type row already reads University before any school is picked.
        assertTrue(find(profile.getWindow().getDecorView(), "University") == profile.findViewById(R.id.id_campus_type));
        tap(profile.findViewById(R.id.id_campus_setting_college));
        // The province picker's result makes the profile request the college picker, so each pass
        // takes the next pending request.
        for (String choice : new String[]{"North Province", "North College"}) {
            Intent request = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
            Activity picker = startShown(request);
            AccountJobsTest.pick(picker, choice);
            Shadows.shadowOf(profile).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
            idle(500);
        }
        // Waits for the picked college to reach its own row.
        runUntil(() -> find(profile.getWindow().getDecorView(), "North College") == profile.findViewById(R.id.id_campus_college));
        String year = null;
        for (int row : new int[]{R.id.id_campus_setting_college_faculty, R.id.id_campus_setting_college_faculty_year}) {
            // A prompt dialog appears before each row, and its positive button must be tapped
            // before the row can be reached.
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_custom_positive_btn)); // "Add your faculty (year of entry) first"
            scrollTo(profile.findViewById(row));
            tap(profile.findViewById(row));
            Intent request = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
            Activity picker = startShown(request);
            ListView years = (ListView) picker.findViewById(R.id.id_campus_edu_start_select_page_list);
            // Only the year picker has this list: for the faculty picker years is null and year
            // stays as it was; for the year picker the item at position 1 is taken and picked.
            year = years == null ? year : (String) years.getItemAtPosition(1);
            AccountJobsTest.pick(picker, years == null ? "Faculty of Physics" : year);
            Shadows.shadowOf(profile).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
            idle(500);
        }
        // Copies year into a local that does not change, so the lambda below can use it.
        String kept = year;
        runUntil(() -> {
            // Backslashes before quotes are removed, so the nested school fields match the same
            // plain patterns.
            String student = call("GET", "/" + userId + "/campus/student", MOBILE, null).replace("\\\"", "\"");
            return student.contains("\"school_name\":\"North College\"") && student.contains("\"school_serverId\":\"7\"")
                    && student.contains("\"depart_name\":\"Faculty of Physics\"") && student.contains("\"year\":\"" + kept + "\"");
        });
        profile.finish();
        sync();
        // Takes every pending start off the app's list, so the next call to next sees the reopened
        // profile rather than a leftover picker.
        for (Intent i; (i = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null; ) { } // the pickers' starts
        tap(main.findViewById(R.id.id_user_info));
        Activity again = start(next(ActCampusMyProfile.class));
        scrollTo(again.findViewById(R.id.id_campus_setting_college_faculty_year));
        String shown = texts(again);
        // The reopened screen must show the school, the faculty and the year picked above, each
        // below its label.
        assertTrue(shown, shown.contains("TextView: School\n   TextView: North College\n   TextView: Faculty\n   TextView: Faculty of Physics\n")
                && shown.contains("TextView: Year of entry\n   TextView: " + year + "\n"));
    }

    /** Sets the nickname in the editor that the profile's nickname row opens, and hands its result back. */
    private static void rename(Activity profile, String name) throws Exception {
        tap(profile.findViewById(R.id.id_campus_setting_nickname));
        Intent request = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity edit = start(request);
        // Both calls happen while the name is still Jo, since the empty name was refused, so the
        // editor must open holding Jo.
        assertTrue(texts(edit).contains("EditText: Jo\n   Button: OK\n"));
        ((EditText) edit.findViewById(R.id.id_campus_edit_content)).setText(name);
        tap(edit.findViewById(R.id.id_campus_confirm));
        runUntil(edit::isFinishing);
        // The editor's own result code and intent are passed back, so an empty name reaches the
        // profile just as the editor returned it.
        Shadows.shadowOf(profile).receiveResult(request, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
    }

    /** Waits for the app to show the toast (its toasts go through a service). */
    private static void toast(String message) throws Exception {
        List<String> toasts = new ArrayList<>();
        runUntil(() -> {
            // Every started service is drained on each poll and its message kept in the list, so a
            // toast shown before this call still counts.
            for (Intent shown; (shown = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null; ) {
                toasts.add(shown.getStringExtra("toast_param_message"));
            }
            return toasts.contains(message);
        });
    }

    /** The first list in the view. */
    private static ListView findList(View view) {
        // Searches depth first in child order and does not look inside a ListView, returning the
        // first one met; a view that is neither a group nor a list gives null.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** Opens the mine tab and the screen that the given view of it starts. */
    private static Activity openMine(ActNewMain main, int viewId, Class<? extends Activity> screen) throws Exception {
        Thread.sleep(600); // the main screen takes one tab switch per half second
        main.findViewById(R.id.id_tab_my).performClick();
        idle(1000);
        main.findViewById(viewId).performClick();
        return start(next(screen));
    }
}
