/*
 * Drives a two-stage sign-up form: a phone and SMS-code stage, then a profile stage for sex,
 * school, faculty, class and year. Views are looked up lazily the first time the control becomes
 * visible, and the SMS receiver is registered at that point. Button clicks go to onClick, which
 * validates input and either starts a background task or opens a picker activity. Picker results
 * come back through onActivityResult3 under fixed request codes: 51, 13, 27 and 14 for the school,
 * 15 for the faculty, 16 for the class and 17 for the year. A successful RegisterTask calls
 * finishWithResult, which swaps the phone group for the profile group; the profile is then handed
 * to RegisterListener.onRegisterSubmit.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.telephony.gsm.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusDateSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolLocalSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.error.TimeoutException;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.processor.SchoolLocalProcessor;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.SingleThreadScheduler;

import java.net.ConnectException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends RegisterControl with the phone/code stage and the profile stage. It also acts as the
 * IdentifyCodeButton countdown listener and as a UserManager registration listener, through
 * onSuccess and onError.
 */
public class RegisterNewControl extends RegisterControl implements View.OnClickListener, IdentifyCodeButton.CountingFinishListener {

    private EditText phoneEdit;
    private EditText validateCodeEdit;
    private EditText commendPhoneEdit;
    private TextView universityTextView;
    private TextView middleSchoolTextView;
    private TextView facultyTextView;
    private TextView classTextView;
    private TextView yearTextView;
    private ProgressBar loadingProgressBar;
    private TextView profileCreateTextView;
    private Button startButton;
    private Button profileButton;
    private TextView schoolTextView;
    private View autoGetSmsTipsView;
    private IdentifyCodeButton identifyCodeButton;
    private RadioGroup sexGroup;
    private View registerGroup;
    private View profileGroup;
    private View clearSchoolView;
    private RestartLoginListener restartLoginListener;
    /**
     * Set by validatePhone, finishWithResult and onSuccess. RegisterTask and onRegisterSubmit read
     * it, so it holds whatever number passed validation most recently.
     */
    private String phoneNumber;
    /**
     * Filled by showEmpty2 from the trimmed code field before the superclass submit runs;
     * RegisterTask sends it to the server.
     */
    private String validateCode;
    /**
     * schoolName and schoolServerId are set together by request 51 or 14 and cleared together by
     * the clear-school click. The faculty picker refuses to open while schoolServerId is blank.
     */
    private String schoolName;
    private String schoolServerId;
    private String facultyName;
    private String facultyId;
    private String classText;
    private String yearText;
    /**
     * Kept from the request-13 result so the request-27 handler can still send the province id
     * along with the chosen city.
     */
    private Province province;
    private City city;

    /**
     * 0 means nothing chosen yet; the radio listener sets 1 or 2. validateProfileInput rejects any
     * other value, so the profile cannot be submitted until a radio button has been checked.
     */
    private int sex = 0;
    /**
     * 5 is set by the university click and 3 by the middle-school click. It is passed as the
     * "type" extra when the school search is opened after a province or city is picked.
     */
    private int schoolType = 5;

    private LinearLayout gotoSendMessageGroup;
    private TextView gotoSendMessageTip;
    private TextView gotoSendMessageView;
    private CheckBox showCommentUserCheckBox;
    private RegisterNewControl.RegisterTask registerTask;
    private RegisterListener registerListener;

    /**
     * Built only in updateSendMessageTip, which runs when the recommender check box is clicked;
     * sendInviteSms uses it as the message body.
     */
    private String inviteSmsContent;
    private String inviteSmsCenterNumber;

    /**
     * Fills the code field from an incoming SMS. Every message part in the broadcast is checked,
     * so if several parts match, the last match wins.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BroadcastActions.smsReceivedAction)) {
                try {
                    SmsMessage[] messages = AppHelper.getSmsMessagesFromIntent(intent);
                    for (int i = 0, length = messages.length; i < length; i++) {
                        String messageBody = messages[i].getDisplayMessageBody();
                        String compareCaptcha = getResources().getString(com.teltano.loochadroid.campuscloud.R.string.sms_code_compare_captcha);
                        String compareTeltano = getResources().getString(com.teltano.loochadroid.campuscloud.R.string.sms_code_compare_teltano);
                        // Finds the first run of six digits. In a body such as "code 123456",
                        // matcher.group(0) returns "123456".
                        Pattern pattern = Pattern.compile("[0-9]{6}");
                        Matcher matcher = pattern.matcher(messageBody);
                        // All three tests must hold: the field exists, both marker strings appear
                        // in the body, and a six-digit run was found. Any other message is
                        // ignored.
                        if(validateCodeEdit != null && messageBody.contains(compareCaptcha)
                                && messageBody.contains(compareTeltano) && matcher.find()) {
                            validateCodeEdit.setText(matcher.group(0));
                        }
                    }
                } catch (Exception e) {
                    // A malformed broadcast is only logged, so a bad SMS never stops the receiver.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Keeps registerReceiver and unregisterReceiver paired: inflateContent registers once, and
     * onShow unregisters only if a registration is outstanding.
     */
    private boolean registerSmsReceiverDone = false;
    /**
     * Cleared when a code is requested and set again when the countdown ends. While it is false,
     * an empty code field still takes the updateSubmitButton(true) path, which leaves
     * registerButton disabled.
     */
    private boolean validateCodeEnabled = true;
    /**
     * Decides what submit2 does: true means validate the phone and submit; false means fetch the
     * code through smsCodeTask. It is set to false only in the auto-SMS branch of
     * updateSubmitButton.
     */
    private boolean registerByPhone = true;
    /**
     * Set when RegisterTask gets server code 2004. The next getValidateCodeFromSms then resubmits
     * smsCodeTask even if it has already completed, and clears the flag again.
     */
    private boolean codeExpired = false;
    /**
     * smsCodeFuture tracks the scheduler run of smsCodeTask so that a second submission is not
     * queued while one is pending. onShow removes the task from the scheduler.
     */
    private Future<?> smsCodeFuture;
    private UserManager.RegistrationTask smsCodeTask;
    /**
     * Makes inflateContent run once, however many times the control is shown.
     */
    private boolean viewsInitialized = false;

    public void setOnRestartLoginListener(RestartLoginListener restartListener) {
        this.restartLoginListener = restartListener;
    }

    public interface RestartLoginListener {
        public void restartLogin(View v);
    }

    public interface RegisterCallback {
        public void onAccountFilled(String account, String password, String userName);
        public void onValidateCodeRequested();
        public void onCountingFinished();
    }

    public RegisterNewControl(Context context) {
        super(context);
    }

    public RegisterNewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getInflateLayout() {
        return com.teltano.loochadroid.campuscloud.R.layout.layout_campus_register_new_body;
    }

    /**
     * Each time the control is made visible, inflateContent is triggered; the viewsInitialized
     * guard turns every call after the first into a no-op.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == View.VISIBLE) {
            inflateContent(getContext());
        }
    }

    /**
     * Looks up every view, attaches the listeners and shows the phone group with the profile group
     * hidden. It also reads the invite SMS number from ServerSetting.
     */
    @Override
    public void inflateContent(Context context) {
        if(!viewsInitialized) {
            viewsInitialized = true;
            // The receiver is registered before the views are looked up, so a code can arrive at
            // any point. onReceive checks validateCodeEdit for null before writing to it.
            registerSmsReceiver();
            super.inflateContent(context);
            // The register button starts disabled. The code-field watcher enables it once text is
            // present, through updateSubmitButton(true).
            registerButton.setEnabled(false);
            phoneEdit = (EditText) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_phone);
            validateCodeEdit = (EditText) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_validate_code);
            commendPhoneEdit = (EditText) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_comment_user);
            identifyCodeButton = (IdentifyCodeButton) findViewById(com.teltano.loochadroid.campuscloud.R.id.get_validate_code);
            sexGroup = (RadioGroup) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_sex);
            registerGroup = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_register_group);
            profileGroup = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_register_profile_group);
            clearSchoolView = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_clear_school);
            universityTextView = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_school_university);
            middleSchoolTextView = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_school_middle);
            universityTextView.setOnClickListener(this);
            middleSchoolTextView.setOnClickListener(this);
            profileCreateTextView = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_profile_create);
            startButton = (Button) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_start);
            profileButton = (Button) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_profile);
            schoolTextView = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_register_school);
            autoGetSmsTipsView = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_auto_get_sms_tips);
            loadingProgressBar = (ProgressBar) findViewById(com.teltano.loochashareutil.R.id.id_campus_loading_pb);
            ((TextView)findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_register_login_hint)).setText(getResources().getString(com.teltano.loochadroid.campuscloud.R.string.account_registed,
                    getResources().getString(com.seltevo.portalclient.R.string.app_name)));
            findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_register_login).setOnClickListener(this);
            findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_register).setOnClickListener(this);
            // Only the two known radio ids change sex; any other checked id leaves the earlier
            // value in place.
            sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case com.teltano.loochadroid.campuscloud.R.id.id_sex_man:
                            sex = 1;
                            break;
                        case com.teltano.loochadroid.campuscloud.R.id.id_sex_girl:
                            sex = 2;
                            break;
                    }
                }
            });
            registerGroup.setVisibility(VISIBLE);
            profileGroup.setVisibility(GONE);
            identifyCodeButton.setOnClickListener(this);
            startButton.setOnClickListener(this);
            profileButton.setOnClickListener(this);
            profileCreateTextView.setOnClickListener(this);
            facultyTextView = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_college_faculty);
            facultyTextView.setOnClickListener(this);
            classTextView = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_college_faculty_class);
            classTextView.setOnClickListener(this);
            yearTextView = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_campus_college_faculty_year);
            yearTextView.setOnClickListener(this);
            clearSchoolView.setOnClickListener(this);
            identifyCodeButton.setCountingFinishListener(this);
            // Only afterTextChanged does any work here.
            validateCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field outside a countdown takes the false path, which has no effect
                    // while auto-SMS is off. Every other case enables registerButton exactly when
                    // the trimmed text is non-empty; for example, typing "4" enables it and
                    // deleting it disables it again.
                    if(s.length() == 0 && validateCodeEnabled) {
                        updateSubmitButton(false);
                    } else {
                        updateSubmitButton(true);
                    }
                }
            });
            showCommentUserCheckBox = (CheckBox) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_show_comment_user_group);
            showCommentUserCheckBox.setOnClickListener(this);
            gotoSendMessageGroup = (LinearLayout) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_goto_send_message_group);
            gotoSendMessageTip = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_goto_send_message_tip);
            gotoSendMessageView = (TextView) findViewById(com.teltano.loochadroid.campuscloud.R.id.id_goto_send_message);
            // Shows or hides the recommender phone field and the invite-SMS group together. The
            // tip text itself is filled by the click handler, through updateSendMessageTip.
            showCommentUserCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        commendPhoneEdit.setVisibility(View.VISIBLE);
                        gotoSendMessageGroup.setVisibility(View.VISIBLE);
                    } else {
                        commendPhoneEdit.setVisibility(View.GONE);
                        gotoSendMessageGroup.setVisibility(View.GONE);
                    }
                }
            });
            gotoSendMessageView.setOnClickListener(this);
            // Read only once, when the views are first set up; sendInviteSms and the tip text use
            // this cached value.
            inviteSmsCenterNumber = ServerSetting.getServerSetting().inviteSmsCenterNumber;
        }
    }

    /**
     * Prefixes the server's invite text with a random six-digit number and shows both it and the
     * center number in the tip.
     */
    private void updateSendMessageTip() {
        // The expression yields 100000 to 999999; for example, a random value of 0.5 gives (4.5 +
        // 1) * 100000 = 550000. Because of this prefix the string is never empty, so the tip
        // depends only on inviteSmsCenterNumber being non-empty.
        inviteSmsContent = String.valueOf(((int) ((Math.random() * 9 + 1) * 100000)))
                + ServerSetting.getServerSetting().inviteSmsContent;
        if (!TextUtils.isEmpty(inviteSmsContent) && !TextUtils.isEmpty(inviteSmsCenterNumber)) {
            gotoSendMessageTip.setText(getResources().getString(com.teltano.loochadroid.campuscloud.R.string.str_send_message_tips, inviteSmsContent, inviteSmsCenterNumber));
        }
    }

    /**
     * Starts the UserManager singleton when the control switches left.
     */
    @Override
    protected void beginLeftSwitch() {
        UserManager.getInstance().start();
    }

    /**
     * Checks the phone first and then the trimmed code, showing a toast and returning false at the
     * first failure. Only when both pass does the superclass check run.
     */
    @Override
    protected boolean showEmpty2() {
        if (validatePhone()) {
            validateCode = validateCodeEdit.getText().toString().trim();
            if (validateCode == null || "".equals(validateCode)) {
                AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.prompt_validate_code_input), 0, 1);
                return false;
            }
        } else return false;
        return super.showEmpty2();
    }

    /**
     * Stores the trimmed phone text in phoneNumber before testing it, so the field is updated even
     * when validation fails.
     */
    private boolean validatePhone() {
        phoneNumber = phoneEdit.getText().toString().trim();
        if (phoneNumber == null || "".equals(phoneNumber)) {
            AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.prompt_phonenumber_input), 0, 1);
            return false;
        } else if (!phoneNumber.matches("^[1][3-9]\\d{9}$")) {
            AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.R.string.input_legal_account), 0, 1);
            return false;
        }
        return true;
    }

    /**
     * An empty recommender phone is allowed; a non-empty one must match the same 11-digit pattern
     * as the main phone.
     */
    private boolean validateCommendPhone() {
        String commendPhone = commendPhoneEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(commendPhone) && !commendPhone.matches("^[1][3-9]\\d{9}$")) {
            AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.R.string.input_legal_commend_account), 0, 1);
            return false;
        }
        return true;
    }

    /**
     * Requires a non-blank school name and a sex of 1 or 2, checked in that order, so a missing
     * school is reported first.
     */
    private boolean validateProfileInput() {
        if (StringUtils.isBlank(schoolName)) {
            AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.prompt_school_name), 0, 1);
            return false;
        } else if (!(sex == 1 || sex == 2)) {
            AppHelper.showToast(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.gender_select, 0, 1));
            return false;
        }
        return true;
    }

    /**
     * Starts a new RegisterTask only when none exists or the previous one has finished, so
     * repeated calls cannot run two registrations at once.
     */
    @Override
    public void onRegisterSuccess() {
        if (registerTask == null ||
                registerTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
            registerTask = new RegisterNewControl.RegisterTask();
            registerTask.execute(2);
        }
    }

    /**
     * Clears validateCodeEnabled before the request goes out. SendCodeTask.doInBackground reads
     * the phone from params[0].
     */
    private void requestValidateCode(String phone) {
        validateCodeEnabled = false;
        new SendCodeTask().execute(2, phone);
    }

    /**
     * Stores the account data and swaps the phone group for the profile group with flip
     * animations. It also hides the soft keyboard that was open on the phone field.
     */
    @Override
    public void finishWithResult(String phoneNumber, String passwordText, String userName) {
        this.phoneNumber = phoneNumber;
        setPassword(passwordText);
        setUserName(userName);
        if (profileGroup != null && registerGroup != null) {
            registerGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), com.teltano.loochadroid.campuscloud.R.anim.anim_view_top_flip_out));
            registerGroup.setVisibility(GONE);
            profileGroup.bringToFront();
            profileGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), com.teltano.loochadroid.campuscloud.R.anim.anim_view_bottom_flip_in));
            profileGroup.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // setVisibility is called first because the override triggers inflateContent, which
            // looks up registerGroup and profileGroup before they are used on the next lines.
            this.setVisibility(View.VISIBLE);
            this.bringToFront();
            registerGroup.setVisibility(GONE);
            profileGroup.bringToFront();
            profileGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), com.teltano.loochadroid.campuscloud.R.anim.anim_view_bottom_flip_in));
            profileGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both groups and hands over to LoginControl.completeLogin.
     */
    public void showLoginPage() {
        if (registerGroup != null) {
            registerGroup.setVisibility(GONE);
        }
        if (profileGroup != null) {
            profileGroup.setVisibility(GONE);
        }
        LoginControl.completeLogin(getContext(), true);
    }

    public void setRegisterListener(RegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    /**
     * Implemented by the host. It receives the full profile from the create click and is asked to
     * show a profile screen from the profile click.
     */
    public interface RegisterListener {
        public void onRegisterSubmit(String phoneNumber, String passwordText, String userName, int sex, String schoolName,
                                     String schoolId, String collegeName, String collegeId, String collegeClass, String collegeYear,
                                     String birthday, boolean showEmail);

        public void onProfileRequested();
    }

    /**
     * Results count only with RESULT_OK and non-null data. The request code identifies which
     * picker answered, and some answers open the next picker in the chain.
     */
    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && data != null) {
            // 51 is the local university picker. It returns the name and server id directly, and
            // the parent is re-laid out because the school row changes size.
            if (51 == requestCode) {
                schoolName = data.getStringExtra("school");
                schoolServerId = data.getStringExtra("school_server_id");
                setSchoolName(schoolName);
                getParent().requestLayout();
            } else if (13 == requestCode) {
                province = (Province) data.getSerializableExtra("province");
                if (province == null || province.getId() == null) {
                    return;
                }
                // A province flagged provinCity skips the city step and opens the school search
                // directly (14); otherwise the city picker is opened (27).
                if (province.provinCity) {
                    Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                    intent.putExtra("title", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.search_school));
                    intent.putExtra("province", province.getId());
                    intent.putExtra("type", schoolType);
                    startActivityCompat(intent, 14);
                } else {
                    Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
                    intent.putExtra("province", province.getId());
                    intent.putExtra("title", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.search_school));
                    startActivityCompat(intent, 27);
                }
            } else if (27 == requestCode) {
                city = (City) data.getSerializableExtra("city");
                if (city == null || StringUtils.isBlank(city.getId())) return;
                Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                intent.putExtra("title", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.search_school));
                intent.putExtra("province", province.getId());
                intent.putExtra("city", city.getId());
                intent.putExtra("type", schoolType);
                startActivityCompat(intent, 14);
            } else if (14 == requestCode) {
                School school = (School) data.getSerializableExtra("school");
                if (school == null || school.getId() == null) return;
                schoolName = school.name;
                schoolServerId = school.getId();
                setSchoolName(schoolName);
            } else if (15 == requestCode) {
                if(data != null) {
                    CampusDepartment department = (CampusDepartment)data.getSerializableExtra("faculty");
                    facultyName = department.name;
                    facultyId = department.getId();
                    facultyTextView.setText(facultyName);
                }
            } else if (17 == requestCode) {
                if (data != null) {
                    int date_year = data.getIntExtra("edu_start_date", -1);
                    // The year is updated only when the picker returned a value other than -1 and
                    // it differs from the current one; for example, 2020 replaces "2019", but a
                    // second 2020 leaves the view untouched.
                    if (date_year != -1 && !String.valueOf(date_year).equals(yearText)) {
                        yearText = String.valueOf(date_year);
                        yearTextView.setText(yearText);
                    }
                }
            } else if (16 == requestCode) {
                if (data != null) {
                    String classText_text = data.getStringExtra("data");
                    // The class is updated only for a non-blank value that differs from the
                    // current one.
                    if (!StringUtils.isBlank(classText_text) && !classText_text.equals(classText)) {
                        classText = classText_text;
                        classTextView.setText(classText);
                    }
                }
            }
        }
    }

    /**
     * Shows the chosen school and swaps the two type choices for the clear button. The
     * clear-school click reverses these changes.
     */
    private void setSchoolName(String schoolName) {
        if (schoolTextView != null) {
            schoolTextView.setText(schoolName);
            universityTextView.setVisibility(View.GONE);
            middleSchoolTextView.setVisibility(View.GONE);
            clearSchoolView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every click is ignored with a toast while the network is unavailable, including clicks that
     * open only local pickers or clear the school.
     */
    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastHelper.showToast(getContext(), getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.get_validate_code) {
            if (validatePhone()) {
                requestValidateCode(phoneNumber);
            }
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_campus_start) {
            LoginControl.completeLogin(getContext(), true);
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_campus_profile) {
            if (this.registerListener != null) {
                this.registerListener.onProfileRequested();
            }
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_campus_profile_create) {
            // Submits the profile using the phone, password and user name stored by
            // finishWithResult, with a null birthday and false for the email flag.
            if (validateProfileInput() && registerListener != null) {
                registerListener.onRegisterSubmit(phoneNumber,
                        getPassword(), getUserName(), sex, schoolName,
                        schoolServerId, facultyName, facultyId,
                        classText, yearText, null, false);
            }
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_campus_college_faculty) {
            // The faculty list depends on the school, so the picker needs schoolServerId and
            // otherwise asks the user to choose a school first.
            if (!StringUtils.isBlank(schoolServerId)) {
                Intent intent = new Intent(getContext(), ActCampusFacultySelect.class);
                intent.putExtra("title", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.search_faculty));
                intent.putExtra("school", schoolServerId);
                startActivityCompat(intent, 15);
            } else {
                AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.campus_select_school), 0, 1);
            }
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_campus_college_faculty_class) {
            Intent intent;
            // Uses the class picker when AppConfig is present and reports the feature. Otherwise
            // it uses the free-text editor, limited to 30 characters and starting empty. Both
            // answer under request 16.
            if(AppConfig.getInstance() != null && AppConfig.getInstance().supportsFeature()) {
                intent = new Intent(getContext(), ActCampusClassSelect.class);
            } else {
                intent = new Intent(getContext(), ActCampusEdit.class);
                intent.putExtra("editLimit", 30);
                intent.putExtra("title", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.profile_edit_college_faculty_class));
                intent.putExtra("data", "");
            }
            startActivityCompat(intent, 16);
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_campus_college_faculty_year) {
            startActivityCompat(new Intent(getContext(), ActCampusDateSelect.class), 17);
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_clear_school) {
            // Clearing restores the type choices and empties the school and faculty text.
            // Class and year keep their earlier values.
            facultyTextView.setVisibility(View.VISIBLE);
            universityTextView.setVisibility(View.VISIBLE);
            middleSchoolTextView.setVisibility(View.VISIBLE);
            clearSchoolView.setVisibility(View.GONE);
            schoolTextView.setText("");
            facultyTextView.setText("");
            schoolName = null;
            schoolServerId = null;
            facultyName = null;
            facultyId = null;
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_campus_register_login) {
            if (restartLoginListener != null) {
                restartLoginListener.restartLogin(v);
            }
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_school_university) {
            // University: type 5 and the local school picker (51). The faculty row is shown
            // because it applies to this type.
            schoolType = 5;
            Intent intent = new Intent(getContext(), ActCampusSchoolLocalSelect.class);
            intent.putExtra("title", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.profile_edit_college));
            startActivityCompat(intent, 51);
            facultyTextView.setVisibility(View.VISIBLE);
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_school_middle) {
            // Middle school: type 3 and the province, city and school chain. The faculty row is
            // hidden.
            schoolType = 3;
            openProvinceSelect();
            facultyTextView.setVisibility(View.GONE);
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_campus_register) {
            // The recommender phone is validated here, before submit2, because submit2 itself
            // checks only the main phone.
            if (validateCommendPhone()) {
                submit2();
            }
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_goto_send_message) {
            sendInviteSms();
        } else if (v.getId() == com.teltano.loochadroid.campuscloud.R.id.id_show_comment_user_group){
            // Creates a new random prefix on every click of the check box, whether it is being
            // checked or unchecked.
            updateSendMessageTip();
        }
    }

    /**
     * Opens the SMS composer addressed to the center number with the invite text filled in,
     * through CampusActivityManager.startIfAllowed.
     */
    private void sendInviteSms() {
        Uri uri = Uri.parse("smsto:" + inviteSmsCenterNumber);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", inviteSmsContent);
        CampusActivityManager.startIfAllowed(getContext(), intent);
    }

    private void registerSmsReceiver() {
        if (!registerSmsReceiverDone) {
            IntentFilter filter = new IntentFilter(BroadcastActions.smsReceivedAction);
            getContext().registerReceiver(smsReceiver, filter);
            registerSmsReceiverDone = true;
        }
    }

    /**
     * Leaves the flag false afterwards, so a later registerSmsReceiver call can register the
     * receiver again.
     */
    private void unregisterSmsReceiver() {
        if (smsReceiver != null && registerSmsReceiverDone) {
            getContext().unregisterReceiver(smsReceiver);
            registerSmsReceiverDone = false;
        }
    }

    /**
     * Stops SMS listening, releases the SchoolLocalProcessor instance and drops any queued
     * code-fetch task from the scheduler.
     */
    @Override
    public void onShow() {
        unregisterSmsReceiver();
        SchoolLocalProcessor.releaseInstance();
        if (smsCodeTask != null) {
            SingleThreadScheduler.getInstance().remove(smsCodeTask);
        }
    }

    /**
     * Takes the phone path when registerByPhone is true; otherwise it fetches the code through
     * smsCodeTask.
     */
    @Override
    protected void submit2() {
        if (registerByPhone) {
            if (validatePhone()) {
                try {
                    // The account is passed to ServerSetting.loginAccount before the superclass
                    // submit. A TimeoutException from it aborts the submit and shows the
                    // account-limit message.
                    ServerSetting.getServerSetting().loginAccount(phoneNumber);
                    super.submit2();
                } catch (TimeoutException ex) {
                    AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.login_accounts_max_limit), 0, 1);
                }
            }
        } else {
            getValidateCodeFromSms();
        }
    }

    /**
     * Sends the registration in the background. The result code is returned as a string and turned
     * into a message or the profile stage in onPostExecute.
     */
    private class RegisterTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgress(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.send_register_info));
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the failure is neither a server response nor a connection error.
            // parseInt then throws, and the generic register error is shown.
            String result = null;
            try {
                String commendPhone = commendPhoneEdit.getText().toString().trim();
                UserManager.getInstance().registerUser(getUserName(), phoneNumber, getPassword(), validateCode, commendPhone);
                result = String.valueOf(0);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    ServerResponseException responseException = (ServerResponseException) e;
                    result = String.valueOf(responseException.getCode());
                } else if (e instanceof ConnectException) {
                    result = String.valueOf(-1);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgress();
            try {
                // 0 means success, -1 means no connection, and other values are server codes. A
                // code with no case of its own gets the generic register error.
                int resultCode = Integer.parseInt(result);
                switch (resultCode) {
                    case -1:
                        AppHelper.showToast(getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later));
                        break;
                    case 0:
                        finishWithResult(phoneNumber, getPassword(), getUserName());
                        break;
                    case 2004:
                        // Only this server code sets codeExpired; the other codes just show their
                        // message.
                        codeExpired = true;
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.err_validate_code_expire), 0, 1);
                        break;
                    case 2003:
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.err_validate_code), 0, 1);
                        break;
                    case 2000:
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.R.string.register_textview_occupied), 0, 1);
                        break;
                    case 1002:
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.register_illege_name), 0, 1);
                        break;
                    case 2005:
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.prompt_pwd_input), 0, 1);
                        break;
                    default:
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.register_error), 0, 1);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.register_error), 0, 1);
            }
        }
    }

    /**
     * Requests an SMS code for the phone. Results are handled like RegisterTask's, but any server
     * code without a case here shows no message.
     */
    private class SendCodeTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Starts empty, so an unexpected exception makes parseInt("") throw and the
            // fetch-failure message is shown.
            String result = "";
            try {
                String phone = params[0];
                UserManager.getInstance().requestSmsCode(phone, String.valueOf(0));
                result = String.valueOf(0);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    ServerResponseException responseException = (ServerResponseException) e;
                    result = String.valueOf(responseException.getCode());
                } else if (e instanceof ConnectException) {
                    result = String.valueOf(-1);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                int resultCode = Integer.parseInt(result);
                switch (resultCode) {
                    case -1:
                        AppHelper.showToast(getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later));
                        break;
                    case 0:
                        //start counting
                        identifyCodeButton.startCounting(60, 1,
                                0, 0L, 1000L, getContext().getString(com.teltano.loochadroid.campuscloud.R.string.hint_get_identify_short));
                        // Focus moves to the code field so the user can type the code, or the
                        // receiver can fill it, right away.
                        validateCodeEdit.requestFocus();
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.get_validate_code_success), 0, 1);
                        break;
                    case 2000:
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.R.string.register_textview_occupied), 0, 1);
                        break;
                    case 6: // phone number format is not correct
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.prompt_phonenumber_input_format), 0, 1);
                        break;
                    case 469:
                        //手机号已被其它loocha帐号绑定
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.user_bind_mobile_has_been_account), 0, 1);
                        break;
                    case 470:
                        //loocha中心已经绑定了手机号
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.bind_has_bind_mobile), 0, 1);
                        break;
                    case 2002:
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.dont_get_code_too_often), 0, 1);
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.get_validate_code_fail), 0, 1);
            }
        }
    }

    /**
     * sms validate code relative
     */

    private void updateSubmitButton(boolean enabled) {
        // enabled=true, or any text in the field, takes the phone path: the tips are hidden and
        // the button's state follows the field. With enabled=false and an empty field, the
        // auto-SMS branch runs only if canAutoGetSms allows it.
        if (enabled || validateCodeEdit.getText().toString().trim().length() > 0) {
            autoGetSmsTipsView.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.GONE);
            registerButton.setEnabled(validateCodeEdit.getText().toString().trim().length() > 0);
            registerByPhone = true;
        } else {
            if(canAutoGetSms()) {
                autoGetSmsTipsView.setVisibility(View.VISIBLE);
                registerButton.setEnabled(true);
                registerButton.setText(com.teltano.loochadroid.campuscloud.R.string.get_identify_sms);
                registerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                registerByPhone = false;
            }
        }
    }

    // automatic retrieval of the validate code by sms is disabled
    private boolean canAutoGetSms() {
        return false;
    }

    @Override
    public void onCountingFinished() {
        // Posted to the view's message queue, so the field checks and the flag change run on the
        // UI thread whatever thread ended the countdown.
        post(new Runnable() {
            @Override
            public void run() {
                if (validateCodeEdit != null && validateCodeEdit.getText().toString().trim().length() == 0) {
                    updateSubmitButton(false);
                }
                validateCodeEnabled = true;
            }
        });
    }

    /**
     * Creates smsCodeTask once, without device info, and re-adds this control as its listener on
     * each call.
     */
    private void getValidateCodeFromSms() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        if (smsCodeTask == null) {
            smsCodeTask = new UserManager.RegistrationTask(false);
            smsCodeTask.setSendDeviceInfo(false);
        }

        smsCodeTask.addListener(this);
        // The task is submitted only if it has not completed or the code expired, and only if no
        // earlier submission is still running. A click while one is pending just shows the
        // progress bar again.
        if (!smsCodeTask.isCompleted() || codeExpired) {
            if (smsCodeFuture == null || smsCodeFuture.isDone()) {
                codeExpired = false;
                smsCodeFuture = SingleThreadScheduler.getInstance().submit(smsCodeTask);
            }
        }
    }


    /**
     * Posted to the UI thread. It detaches the listener and then copies the returned mobile number
     * and code into the fields, changing the phone field only when the number differs.
     */
    @Override
    public void onSuccess(final User user, boolean validated) {
        post(new Runnable() {
            @Override
            public void run() {
                if (smsCodeTask != null) {
                    smsCodeTask.removeListener(RegisterNewControl.this);
                }
                try {
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                    if (user != null &&
                            !StringUtils.isBlank(user.mobile) &&
                            !StringUtils.isBlank(user.code)) {
                        // Keeps phoneNumber in step with the phone field, because RegisterTask
                        // sends the stored value rather than reading the field again.
                        if (!user.mobile.equals(phoneNumber)) {
                            phoneEdit.setText(user.mobile);
                            phoneNumber = user.mobile;
                        }
                        validateCodeEdit.setText(user.code);
                        AppHelper.showToastWithType(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.hint_validate_sms_success), 0, 1);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * After the superclass handling, it hides the progress bar shown by getValidateCodeFromSms, if
     * the views exist.
     */
    @Override
    public void onError(UserManager.RegistrationError errorCode) {
        super.onError(errorCode);
        try {
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the province step of the middle-school chain; its result arrives as request 13.
     */
    protected void openProvinceSelect() {
        Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
        intent.putExtra("title", getContext().getString(com.teltano.loochadroid.campuscloud.R.string.search_school));
        startActivityCompat(intent, 13);
    }

}
