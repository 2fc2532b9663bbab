/*
 * Runs the campus sign-in screen, which swaps between login, registration, profile editing,
 * password and third-party login panels inside one layout. A provider button starts authorization
 * with loginCallback, whose loadUrl stores the returned value as the password and asks the
 * provider to refresh the account. uploadCallback then runs a LoginTask with a platform-prefixed
 * account, and onLoginResult starts a session check. If that check asks for another login,
 * profileCallback fetches the provider profile, caches it and opens registration prefilled with
 * it. Registration submits through loginControl and, on a SUCCESS result, uploads the profile with
 * saveProfile.
 */
package com.teltano.loochadroid.campuscloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltano.login.AccountSelectListener;
import com.teltano.login.AuthManager;
import com.teltano.login.AuthProvider;
import com.teltano.login.AuthView;
import com.teltano.login.auth.WeChatLoginHandler;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewDevice;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.ui.controls.KeyboardListenRelativeLayout;
import com.teltano.loochadroid.ui.controls.LoginControl;
import com.teltano.loochadroid.ui.controls.OtherLoginProfileEditControl;
import com.teltano.loochadroid.ui.controls.PasswordControl;
import com.teltano.loochadroid.ui.controls.RegisterNewControl;
import com.teltano.loochadroid.ui.controls.RegisterProfileEditControl;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.ui.controls.tasks.AccountInsertTask;
import com.teltano.loochadroid.ui.controls.tasks.LoginTask;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.callback.DefaultShareManager;
import com.teltano.social.account.UserProfileParser;
import com.teltano.share.RenRenShareHandler;
import com.teltano.share.SinaShareHandler;
import com.teltano.share.TencentShareHandler;
import com.teltano.share.TimeUtil;

/**
 * Acts as the click handler and as the listener for the register control, the login control and
 * LoginTask, so every panel switch and login result comes back to this activity.
 */
public class ActCampusRegisterAndLogin extends LegacyBaseActivity implements View.OnClickListener, RegisterNewControl.RegisterListener, RegisterNewControl.RegisterCallback
        ,RegisterNewControl.RestartLoginListener,LoginTask.LoginListener{
    private final static String TAG = ActCampusRegisterAndLogin.class.getSimpleName();
    protected LoginControl loginControl;
    protected RegisterNewControl registerControl;
    protected RegisterProfileEditControl registerProfileControl;
    protected OtherLoginProfileEditControl otherLoginProfileControl;
    //输入密码
    protected PasswordControl passwordControl;
    protected View closeButton;
    private RelativeLayout registerLayout;
    private View loginPageView;
    private TextView campusOtherText;
    private View otherLoginLayout;
    private View qqLoginView;
    private View renrenLoginView;
    private View sinaLoginView;
    private View weichatLoginView;
    private FrameLayout headLayout;
    private ImageView addButton;
    /**
     * Empty until a photo result arrives in onActivityResult. When set, it replaces the avatar in
     * onRegisterSubmit and makes onAccountFilled show the head view instead of the add button.
     */
    private String avatarUrl = "";
    private AvatarEditableControl avatarControl;
    protected View titleIcon;
    private KeyboardListenRelativeLayout keyboardLayout;


    /**
     * Created when the activity is constructed, so it is bound to that thread's looper and the
     * LoginTask is created and run there, whatever thread delivers the account result.
     */
    private Handler handler3 = new Handler();
    private CustomProgressDialog progressDialog;
    /**
     * Null until a provider button is clicked, and replaced on each click. Both loadUrl and
     * onOtherLoginRequired use whichever provider was chosen last.
     */
    private AuthProvider loginProvider;
    private AuthView loginCallback = new AuthView() {
        @Override
        public void showToast(String text) {
            ToastHelper.showToast(ActCampusRegisterAndLogin.this, text, 0);
        }

        @Override
        public void loadUrl(String url) {
            // The URL handed back by the provider is kept as the password; uploadCallback later
            // reads it back and passes it to LoginTask.
            LoochaSettings.setPassword(url);
            loginProvider.refreshAccount(url, uploadCallback);
            showProgressDialog();
        }

        @Override
        public void showProgress() {

        }
    };
    private AccountSelectListener uploadCallback = new AccountSelectListener() {
        @Override
        public void onAccountResult(Object o, int platform) {
            AppLogger.debug(TAG, new Object[]{o.toString()});
            LoochaSettings.updateLoginAccount(o.toString());
            handler3.post(new Runnable() {
                @Override
                public void run() {

                    // The provider's expiry value is multiplied by 1000 in long arithmetic (e.g.
                    // 7200 becomes 7200000) and passed to the task as its single string argument.
                    long expireTime = TimeUtil.getExpiresIn(LoginTask.platformName(platform)) * 1000L;
                    LoginTask loginTask = new LoginTask(ActCampusRegisterAndLogin.this, platform);

                    loginTask.setAutoFlag("1");
                    // Pads the platform to two digits before the underscore: platform 3 gives
                    // "03_" and platform 12 gives "12_". onCreate relies on this form when it
                    // checks for the "01_" to "03_" prefixes.
                    String platFlag = platform < 10 ? "0" + platform + "_" : platform + "_";
                    loginTask.setAccount(platFlag + LoochaSettings.getMobile());
                    loginTask.setPassword(LoochaSettings.getPassword());
                    loginTask.execute(String.valueOf(expireTime));

                }
            });
        }

        @Override
        public void onAccountError(int code, String text) {
            showLoginFailed();
        }
    };
    /**
     * Set only by a successful profile upload in saveProfile. onBackPressed uses it to choose
     * between completing the login and wiping the stored credentials.
     */
    private boolean hasLoggedIn = false;
    private AccountSelectListener profileCallback = new AccountSelectListener() {
        @Override
        public void onAccountResult(Object o, int platform) {
            String result = o.toString();
            if (!StringUtils.isBlank(result)) {
                UserProfileParser parser = new UserProfileParser(platform, result);

                final String _name = parser.getNickname();
                final ProfileCache _profile = new ProfileCache();
                // The nickname is copied, and marked as changed, only when it is non-blank and
                // differs from the name a fresh ProfileCache starts with.
                if (!StringUtils.isBlank(_name) && !_name.equals(_profile.name)) {
                    _profile.name = _name;
                    _profile.nameChanged = true;
                }
                _profile.avatar = parser.getAvatarUrl();
                _profile.originalAvatar = parser.getAvatarUrl();
                _profile.gender = parser.getGender();

                // cached as "name#;avatar#;gender", "null" marks a missing value
                String temp = (StringUtils.isBlank(parser.getNickname()) ? "null" : parser.getNickname()) + "#;"
                        + (StringUtils.isBlank(parser.getAvatarUrl()) ? "null" : parser.getAvatarUrl())
                        + "#;" + parser.getGender();

                // Persisted so that onCreate can rebuild the same profile when the activity starts
                // again with a third-party account already stored.
                AppHelper.setStringPref(ActCampusRegisterAndLogin.this, CampusPreferences.tempProfileKey, temp);

                // Posted through a view so the dialog and panel changes run on the UI thread,
                // whichever thread calls the callback.
                registerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showRegisterWithProfile(_profile);
                    }
                });
            } else {
                showLoginFailed();
            }
        }

        @Override
        public void onAccountError(int code, String text) {
            showLoginFailed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_activity_bottom_flip_in, 0);
        // showLoading supplies the layout id, and initViews must run after setContentView because
        // it binds every field by id.
        setContentView(showLoading());
        initViews();
        String account = LoochaSettings.getMobile();
        if (!StringUtils.isBlank(account))
            if (account.startsWith("01_") || account.startsWith("02_") || account.startsWith("03_")) {
                try {
                    String temp = AppHelper.getStringPref(this, CampusPreferences.tempProfileKey);
                    String[] arr = temp.split("#;");
                    final ProfileCache _profile = new ProfileCache();
                    if (!("null").equals(arr[0]))
                        _profile.name = arr[0];
                    if (!("null").equals(arr[1]))
                        _profile.avatar = arr[1];
                    // Any failure to read or split the cached string, such as fewer than three
                    // parts or a non-numeric gender, is caught here and only printed. The screen
                    // then stays on its default panels.
                    _profile.gender = Integer.parseInt(arr[2]);
                    showRegisterWithProfile(_profile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        initStatusBar();
    }

    @Override
    protected View getStatusBarPaddingView() {
        return this.findViewById(R.id.id_campus_register_login_head);
    }

    /**
     * Returns the layout resource passed to setContentView, so subclasses can point the same flow
     * at another layout.
     */
    protected int showLoading() {
        return R.layout.layout_campus_register_login;
    }

    protected void initViews() {
        loginPageView = findViewById(R.id.layout_loocha_login_page);
        registerLayout = (RelativeLayout) findViewById(R.id.id_loocha_login_register_layout);
        titleIcon = findViewById(R.id.id_loocha_campus_title_icon);
        campusOtherText = (TextView) findViewById(R.id.id_loocha_campus_other);
        otherLoginLayout = findViewById(R.id.id_loocha_other_login_layout);
        qqLoginView = findViewById(R.id.id_login_qq);
        renrenLoginView = findViewById(R.id.id_login_renren);
        sinaLoginView = findViewById(R.id.id_login_sina);
        weichatLoginView = findViewById(R.id.id_login_weichat);
        loginControl = (LoginControl) findViewById(R.id.id_loocha_login_control);
        loginControl.setOnResumeEditProfileListener(this);
        registerControl = (RegisterNewControl) findViewById(R.id.id_loocha_register_control);
        registerControl.setRegisterListener(this);
        registerControl.setOnRestartLoginListener(this);
        headLayout = (FrameLayout) findViewById(R.id.id_head_layout);
        addButton = (ImageView) findViewById(R.id.id_add);
        addButton.setOnClickListener(this);
        avatarControl = (AvatarEditableControl) findViewById(R.id.id_loocha_item_avatar);
        avatarControl.setActivityRef(this);
        avatarControl.setDefaultImage(R.drawable.ic_face_avatar);
        registerProfileControl = (RegisterProfileEditControl) findViewById(R.id.id_loocha_profile_control);
        otherLoginProfileControl = (OtherLoginProfileEditControl) findViewById(R.id.id_loocha_other_login_profile_control);
        passwordControl = (PasswordControl) findViewById(R.id.id_password_control);
        closeButton = findViewById(R.id.id_close);
        closeButton.setOnClickListener(this);
        loginPageView.setOnClickListener(this);
        campusOtherText.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        renrenLoginView.setOnClickListener(this);
        sinaLoginView.setOnClickListener(this);
        weichatLoginView.setOnClickListener(this);

        // WeChat login is offered only when the package name ends in ".college"; every other build
        // hides the button.
        if (getPackageName().endsWith(".college")) {
            weichatLoginView.setVisibility(View.VISIBLE);
        } else {
            weichatLoginView.setVisibility(View.GONE);
        }
        findViewById(R.id.id_jump_to_login_from_other_login).setOnClickListener(this);
        ((TextView)findViewById(R.id.id_jump_to_login_from_other_login)).setText(getResources().getString(R.string.back_to_login_from_other_login,getResources().getString(R.string.app_name)));
        keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.login_page);
        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(ScrollView scrollView, int state) {
                switch (state) {
                    // Only state -3 is acted on. It scrolls the reported scroll view by a fixed
                    // dimension, and other states leave the scroll position alone.
                    case -3:
                        if (scrollView != null) {
                            scrollView.scrollTo(0, getResources().getDimensionPixelSize(R.dimen.login_auto_scroll_height));
                        }
                        break;
                }
            }
        });
        // A click that reaches the root layout itself closes the activity.
        keyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        otherLoginLayout.setVisibility(View.GONE);
        // Called last so that overrides such as the school-check subclass can use fields that are
        // already bound. The third-party panel starts hidden before any extras switch panels.
        handleIntentExtras();
    }

    protected void handleIntentExtras() {
        // Both extras may be set. The profile editor is shown first, then the validate-code step
        // hides the login control and shows the register control.
        if (getIntent() != null && getIntent().getBooleanExtra("profile_complete", false)) {
            onProfileRequested();
        }
        if (getIntent() != null && getIntent().getBooleanExtra("register", false)) {
            onValidateCodeRequested();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginControl != null) {
            loginControl.release();
        }
        if (registerControl != null) {
            registerControl.onShow();
        }

        // The pending flag is cleared before the new-device screen starts, so that screen opens
        // once per flagged login.
        if (LoochaSettings.isLoggedIn() && Boolean.TRUE.equals(LoochaSettings.getPendingFlag())) {
            LoochaSettings.setPendingFlag(Boolean.FALSE);
            Intent intent = new Intent(ActCampusRegisterAndLogin.this, ActCampusNewDevice.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_close:
                onBackPressed();
                break;
            case R.id.id_add:
                if (avatarControl != null) {
                    avatarControl.onControlClick(v);
                }
                break;
            case R.id.layout_loocha_login_page:
                // Tapping the page background hides the soft keyboard, using the login control's
                // window token.
                InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(loginControl.getWindowToken(), 0);
                break;
            case R.id.id_jump_to_login_from_other_login:
                otherLoginLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_view_top_flip_out));
                otherLoginLayout.setVisibility(View.GONE);
                loginControl.setVisibility(View.VISIBLE);
                loginControl.bringToFront();
                loginControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_view_bottom_flip_in));
                break;
            case R.id.id_loocha_campus_other:
                loginControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_view_top_flip_out));
                loginControl.setVisibility(View.GONE);
                otherLoginLayout.setVisibility(View.VISIBLE);
                otherLoginLayout.bringToFront();
                otherLoginLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_view_bottom_flip_in));
                break;
            case R.id.id_login_qq:
                DefaultShareManager.getInstance();
                // Each provider branch records a login type on loginControl, selects the matching
                // provider into loginProvider, and starts authorization with loginCallback. The
                // flow continues in loadUrl.
                loginControl.setLoginType(1);
                loginProvider = DefaultShareManager.getHandler("Tecent");
                ((TencentShareHandler) loginProvider).authorize(this, loginCallback);
                if (StringUtils.allBlank(new String[]{LoochaSettings.getImei()}));
                break;
            case R.id.id_login_renren:
                DefaultShareManager.getInstance();
                loginControl.setLoginType(3);
                loginProvider = DefaultShareManager.getHandler("RenRen");
                ((RenRenShareHandler) loginProvider).authorize(this, loginCallback);
                if (StringUtils.allBlank(new String[]{LoochaSettings.getImei()}));
                break;
            case R.id.id_login_sina:
                DefaultShareManager.getInstance();
                loginControl.setLoginType(2);
                loginProvider = DefaultShareManager.getHandler("Sina");
                ((SinaShareHandler) loginProvider).authorize(this, loginCallback);
                if (StringUtils.allBlank(new String[]{LoochaSettings.getImei()}));
                break;
            case R.id.id_login_weichat:
                DefaultShareManager.getInstance();
                loginControl.setLoginType(7);
                // The WeChat provider comes from AuthManager, while the other three come from
                // DefaultShareManager.
                loginProvider = AuthManager.getProvider("WeiChat");
                ((WeChatLoginHandler) loginProvider).authorize(this, loginCallback);
                if (StringUtils.allBlank(new String[]{LoochaSettings.getImei()}));
                break;
        }
    }

    @Override
    public void onRegisterSubmit(final String phoneNo, final String password, final String name, final int gender, String schoolName, String schoolId, final String collegeName, final String collegeId, String collegeClass, String collegeYear, String avatarUrl, final boolean openMain) {
        AppLogger.debug(TAG, new Object[]{"name:", name, " gender:", gender});
        if (loginControl != null) {
            final ProfileCache profile = new ProfileCache();
            profile.name = name;
            // True when there is no current user, or when a non-null name differs from the current
            // user's name. A null name with a current user present gives false.
            profile.nameChanged = LoochaSettings.getCurrentUser() == null || name != null && !name.equals(LoochaSettings.getCurrentUser().name);
            profile.gender = gender;
            profile.college = schoolName;
            profile.collegeServerId = schoolId;
            profile.collegeFaculty = collegeName;
            profile.collegeFacultyServerId = collegeId;
            profile.collegeFacultyClass = collegeClass;
            profile.collegeYear = collegeYear;
            profile.state = -1;
            // A non-blank avatar parameter fills both avatar fields and sets avatarChanged.
            if (!StringUtils.isBlank(avatarUrl)) {
                profile.avatar = avatarUrl;
                profile.originalAvatar = avatarUrl;
                profile.avatarChanged = true;
            }
            // Plain accounts without an underscore, such as a bare phone number, are stored as
            // accountType 2 with the account itself. Prefixed third-party accounts like "01_..."
            // skip this.
            if (!phoneNo.contains("_")) {
                profile.accountType = 2;
                profile.account = phoneNo;
            }
            // A photo picked on this screen overrides both avatar fields. avatarChanged is set
            // only by the parameter branch above.
            if (!TextUtils.isEmpty(this.avatarUrl)) {
                profile.avatar = this.avatarUrl;
                profile.originalAvatar = this.avatarUrl;
            }
            loginControl.loginWithListener(phoneNo, password, new AccountInsertTask.ResultListener() {
                @Override
                public void onUriResult(Uri uri) {
                    // The profile is uploaded only when the first path segment is "SUCCESS"; any
                    // other result does nothing here.
                    if (uri != null && uri.getPathSegments().get(0).equals("SUCCESS")) {
                        saveProfile(profile, openMain);
                    }
                }

                @Override
                public boolean shouldHandle() {
                    return true;
                }
            });
        }
    }

    @Override
    public void onProfileRequested() {
        // Hides both login and register panels so only the profile editor remains visible.
        if (registerControl != null) {
            registerControl.setVisibility(View.GONE);
        }
        loginControl.setVisibility(View.GONE);
        registerProfileControl.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are handled. Each visible control receives the result, so more
        // than one can handle the same intent.
        if (resultCode == RESULT_OK) {
            if (registerControl != null && registerControl.getVisibility() == View.VISIBLE) {
                registerControl.onActivityResult3(requestCode, resultCode, intent);
            }
            if (otherLoginProfileControl != null && otherLoginProfileControl.getVisibility() == View.VISIBLE) {
                otherLoginProfileControl.onActivityResultHandled(requestCode, resultCode, intent);
            }
            if (registerProfileControl != null && registerProfileControl.getVisibility() == View.VISIBLE) {
                registerProfileControl.onActivityResult3(requestCode, resultCode, intent);
            }
            // Request codes 5 and 1 go to the avatar control. Its resulting URL is kept in
            // avatarUrl, and the add button is swapped for the head preview.
            if ((requestCode == 5 || requestCode == 1) && avatarControl != null) {
                avatarControl.onPhotoResult(requestCode, resultCode, intent);
                avatarUrl = avatarControl.getUrl();
                addButton.setVisibility(View.GONE);
                headLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void saveProfile(ProfileCache profile, final boolean openMain) {
        UploadManager.getInstance().submitAlternate(profile, null, new EmptyProgressListener() {
            @Override
            public void onResult(final int result) {
                // Posted through loginControl so the progress and panel changes run on the UI
                // thread.
                loginControl.post(new Runnable() {
                    @Override
                    public void run() {
                        loginControl.hideProgress();
                        // 0 means success. It marks the login, sets hasLoggedIn and returns the
                        // register control to its login page; the activity finishes only when
                        // openMain is true.
                        if (result == 0) {
                            AccountInsertTask.markLoginSuccess();
                            hasLoggedIn = true;
                            registerControl.showLoginPage();
                            if (openMain) {
                                finish();
                            }
                            loginControl.startSessionCheck(false);
                        } else {
                            // Result 53 shows the school-not-found message; any other non-zero
                            // result shows a network error.
                            if (53 == result) {
                                ToastHelper.showToast(BaseApplication.getInstance(), R.string.school_not_found, 0);
                            } else {
                                ToastHelper.showToast(BaseApplication.getInstance(), R.string.network_error_failed, 0);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The base behaviour runs first. Without a completed login, the credentials are reset:
        // user id "0", empty password and account, and no current user.
        super.onBackPressed();
        if (hasLoggedIn){
            LoginControl.completeLogin(this, true);
        }
        else{
        AppHelper.clearLoginPrefs();
        LoochaSettings.setLoginUserId("0");
        LoochaSettings.setPassword("");
        LoochaSettings.updateLoginAccount("");
        LoochaSettings.setCurrentUser(null,false);
        }
    }

    private void showRegisterWithProfile(ProfileCache _profile) {
        // Does nothing if the register control is not bound. Otherwise it hides the third-party
        // and login panels and prefills registration with the stored mobile, the stored password
        // and the profile name.
        if (registerControl != null) {
            otherLoginLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_view_top_flip_out));
            otherLoginLayout.setVisibility(View.GONE);
            loginControl.setVisibility(View.GONE);
            registerControl.finishWithResult(LoochaSettings.getMobile(), LoochaSettings.getPassword(),_profile.name);
        }
    }

    @Override
    public void onLoginResult(Object o) {
        // Anything other than a User ends the attempt with a message: the max-limit message for a
        // limit string, a network error otherwise.
        if (o != null && o instanceof User) {
            // For a User, a listener is attached before the session check starts. If the check
            // asks for another login, the chosen provider's account is saved through
            // profileCallback, which leads to registration. On success, only the dialog is
            // dismissed.
            if (loginControl != null) {
                loginControl.setOtherLoginProfileEdit(new LoginControl.LoginListener() {
                    @Override
                    public void onOtherLoginRequired(int accountType) {
                        if (loginProvider != null) {
                            loginProvider.saveAccount(profileCallback);
                        }
                    }

                    @Override
                    public void onLoginSuccess() {
                        dismissProgressDialog();
                    }
                });
                loginControl.startSessionCheck(true);
            }
        } else if (o != null && "LOGIN_ACCOUNTS_MAX_LIMIT".equals(o.toString())) {
            dismissProgressDialog();
            ToastHelper.showToast(this, getString(R.string.login_accounts_max_limit), 0);
        } else {
            dismissProgressDialog();
            ToastHelper.showToast(this, getString(R.string.network_error_failed), 0);
        }
    }

    private void showProgressDialog() {
        // The dialog is created once and reused. Showing it is posted so the call works from any
        // thread.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading_please_wait));
            progressDialog.setIndeterminate(true);
        }
        registerLayout.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
    }

    private void dismissProgressDialog() {
        // Safe to call before any dialog has been created, because the null check skips the
        // dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showLoginFailed() {
        // Posted to the UI thread so the account callbacks can report failure from any thread.
        registerLayout.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastHelper.showToast(BaseApplication.getInstance(), R.string.network_error_failed, 0);
            }
        });
    }

    @Override
    public void onValidateCodeRequested() {
        // Swaps login for the register panel and offers the avatar add button. The third-party
        // panel is made invisible rather than gone, so it still takes up layout space.
        loginControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_view_top_flip_out));
        loginControl.setVisibility(View.GONE);
        registerControl.setVisibility(View.VISIBLE);
        registerControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_view_bottom_flip_in));
        otherLoginLayout.setVisibility(View.INVISIBLE);
        addButton.setVisibility(View.VISIBLE);
        titleIcon.setVisibility(View.GONE);
    }
    //重新输入账号
    @Override
    public void restartLogin(View view) {
        // Reverses onValidateCodeRequested: login comes back to the front, the avatar views are
        // hidden and the title icon returns.
        registerControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_view_top_flip_out));
        registerControl.setVisibility(View.GONE);
        loginControl.setVisibility(View.VISIBLE);
        loginControl.bringToFront();
        loginControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_view_bottom_flip_in));
        headLayout.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        titleIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAccountFilled(String phoneNo, String password, String name) {
        // Prefills registration with the entered account. Whether the add button or the head
        // preview is shown depends on whether a photo has already been picked into avatarUrl.
        loginControl.setVisibility(View.GONE);
        registerControl.setVisibility(View.VISIBLE);
        registerControl.finishWithResult(phoneNo, password,name);
        if (TextUtils.isEmpty(avatarUrl)) {
            addButton.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.GONE);
        } else {
            headLayout.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
        titleIcon.setVisibility(View.GONE);
    }

    @Override
    public void onCountingFinished() {
        // Replaces the login panel with the password panel using the same flip animations as the
        // other swaps.
        loginControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_view_top_flip_out));
        loginControl.setVisibility(View.GONE);
        passwordControl.setVisibility(View.VISIBLE);
        passwordControl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_view_bottom_flip_in));
    }

    @Override
    public void finish() {
        // Pairs the exit animation with the bottom flip-in applied in onCreate.
        super.finish();
        overridePendingTransition(0, R.anim.anim_activity_bottom_flip_out);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }
}
