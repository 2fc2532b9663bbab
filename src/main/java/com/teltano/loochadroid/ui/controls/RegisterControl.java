/*
 * Checks a registration form and, once the user manager reports a verified user, creates the
 * account and returns the login details to the calling activity. A click on the register button
 * runs submit2, which validates the user name and then the password fields and calls the
 * onRegisterSuccess hook, empty here. onSuccess stores the User, stops listening and runs
 * RegisterTask, which sends the account fields. handleResult then acts on the server's result
 * code. A result of "4" and an ALREADY_REGISTERED error both lead to the occupied dialog, which
 * returns the mobile number as the user name.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.util.ByteLengthFilter;

public class RegisterControl extends AbstractAsyncControl implements UserManager.RegistrationListener {
    protected User user;
    protected String resultCode;
    /**
     * Created with the control, so runnables posted to it run on the thread that built the
     * control.
     */
    protected Handler handler = new Handler();
    protected EditText userNameEdit;
    protected Button registerButton;

    public RegisterControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegisterControl(Context context) {
        super(context);
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        // Starts the shared UserManager before the fields are looked up.
        beginLeftSwitch();
        userNameEdit = (EditText) findViewById(R.id.id_campus_register_id);
        passwordEdit = (EditText) findViewById(R.id.id_campus_register_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.id_campus_confirm_pwd);
        registerButton = (Button) findViewById(R.id.id_campus_register);
        // find id & bind event
        registerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submit2();
            }
        });
        // Caps the user name with a ByteLengthFilter of 12.
        userNameEdit.setFilters(new InputFilter[]{new ByteLengthFilter(12)});
    }

    @Override
    public int getInflateLayout() {
        return 0;
    }

    protected void beginLeftSwitch() {
        UserManager.getInstance().start();
    }

    /**
     * Returns true only when the trimmed user name is non-empty and validatePassword passes. It
     * also stores the trimmed name in userName, which later goes into the vCard and the saved last
     * value.
     */
    protected boolean showEmpty2() {
        boolean result = false;
        userName = userNameEdit.getText().toString().trim();
        AppLogger.debug("Register", "user name is ", userName);
        if (userName != null && !"".equals(userName)) {
            result = validatePassword();
        } else {
            AppHelper.showToastWithType(getContext().getString(R.string.prompt_id_input), 0, 1);
            result = false;
        }
        return result;
    }

    /**
     * Checks in order: the password is present and matches BroadcastActions.passwordRegex, the
     * confirmation is non-empty, and the two are equal. Each failure shows one toast and returns
     * false, and only a mismatch also clears the confirmation field. Without a confirmation field
     * the password is compared with itself, so the regex check alone decides.
     */
    protected boolean validatePassword() {
        boolean result = false;
        password = passwordEdit.getText().toString().trim();
        String confirmPassword = password;
        if (confirmPasswordEdit != null) {
            confirmPassword = confirmPasswordEdit.getText().toString().trim();
        }
        if (password != null && !"".equals(password) && password.matches(BroadcastActions.passwordRegex)) {
            if (confirmPassword == null || "".equals(confirmPassword)) {
                AppHelper.showToastWithType(getContext().getString(R.string.prompt_pwd_confirm), 0, 1);
                return false;
            }
            if (confirmPassword != null && confirmPassword.equals(password)) {
                result = true;
            } else {
                AppHelper.showToastWithType(getContext().getString(R.string.prompt_pwd_notsame), 0, 1);
                confirmPasswordEdit.setText("");
                result = false;
            }
        } else {
            AppHelper.showToastWithType(getContext().getString(R.string.prompt_pwd_input), 0, 1);
            result = false;
        }
        return result;
    }

    private CustomProgressDialog progressDialog;

    /**
     * Reuses one dialog, creating it on first use, and replaces the message on each call.
     */
    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * When validation fails, processing stops here after its toast has been shown.
     */
    protected void submit2() {
        if (showEmpty2()) {
            onRegisterSuccess();
        }
    }

    public void onRegisterSuccess() {

    }

    private CustomDialog occupiedDialog;

    /**
     * Built once and then cached. Its confirm button ends the activity with RESULT_OK and a
     * "userName" extra holding the user's mobile, or "" if no user is stored yet.
     */
    private CustomDialog getOccupiedDialog() {
        if (occupiedDialog == null) {
            occupiedDialog = new CustomDialog.Builder(getContext()).setTitleRes(R.string.register)
                    .setMessageRes(com.teltano.loochadroid.R.string.register_textview_occupied).setPositiveButton(getContext().getString(com.teltano.loochashareutil.R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            String userName = user != null ? user.mobile : "";
                            intent.putExtra("userName", userName);
                            ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                            ((Activity) getContext()).finish();
                        }
                    }).create();
        }
        return occupiedDialog;
    }

    protected class RegisterTask extends AsyncTaskHelper.BaseAsyncTask<Integer, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            AppLogger.debug("Register", "4.confirm mobile:", user.mobile);
            ContentValues cv = buildContentValues();
            // The difference between the current time and startTime is sent to the server as a
            // string.
            long time = System.currentTimeMillis() - startTime;

            // The returned code is kept in resultCode so handleResult can tell the failure cases
            // apart.
            resultCode = UserManager.getInstance().confirmCreateUser(cv, String.valueOf(time));

            // Only a result code of exactly "0" counts as success.
            return "0".equals(resultCode);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }
    }

    /**
     * When result is false: "4" hides progress, shows the occupied dialog and marks registration
     * done; "1002" hides progress and shows the illegal-name toast; any other code shows the
     * network error toast. On success the name is saved as the last value, and the activity
     * finishes with the mobile number and password.
     */
    protected void handleResult(Boolean result) {
        if (!result) {
            if ("4".equals(resultCode)) {// mobile occupied
                hideProgress();
                getOccupiedDialog().show();
                markRegistrationComplete();

            } else if (String.valueOf(1002).equals(resultCode)) {
                hideProgress();
                AppHelper.showToastWithType(getContext().getString(R.string.register_illege_name), 0, 1);
            } else {// server
                // or
                // client
                // error
                AppHelper.showToast(getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later));
            }

        } else {
            hideProgress();
            markRegistrationComplete();
            LoochaSettings.setLastValue(userName);
            finishWithResult(user != null ? user.mobile : "", password, userName);
        }
    }

    /**
     * The first argument goes into the "userName" extra, and handleResult passes the mobile number
     * there. The result is set before finish() so the caller receives it, and then the connection
     * service is told to reconnect.
     */
    protected void finishWithResult(String userName, String password, String model) {
        Intent intent = new Intent();
        intent.putExtra("userName", userName);
        intent.putExtra("password", password);
        ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
        ((Activity) getContext()).finish();
        ConnectionService.getInstance().reconnect();
    }

    /**
     * Needs user, set by onSuccess, and password, set by validation or setPassword. user.code
     * becomes validCode, while "code" is sent empty and templateId as 0.
     */
    protected ContentValues buildContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("validCode", user.code);
        cv.put("mobile", user.mobile);
        cv.put("password", password);
        cv.put("vcard", buildVCard(userName, user.mobile));
        cv.put("templateId", 0);
        cv.put("code", "");
        return cv;
    }

    private String userName;
    private String password;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private long startTime = -1;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * Records in LoochaSettings that registration happened. It is called both on success and when
     * the mobile number is already taken.
     */
    protected void markRegistrationComplete() {
        AppLogger.debug("Register", "updateRegistePass");
        LoochaSettings.setRegistered(true);

    }

    /**
     * Example: name "Li" and mobile "100" give "VERSION:3.0\nFN:Li\nTEL;TYPE=CELL:100\nEND:VCARD
     * ", with the trailing space kept.
     */
    protected String buildVCard(String name, String mobile) {
        return String.format("VERSION:3.0\nFN:%s\nTEL;TYPE=CELL:%s\nEND:VCARD ", name, mobile);
    }

    /**
     * Unregisters first, so later callbacks don't reach this control. It then keeps the user for
     * buildContentValues and starts RegisterTask.
     */
    @Override
    public void onSuccess(User user, boolean profileExists) {
        UserManager.getInstance().removeListener(this);
        this.user = user;
        new RegisterTask().execute(2, new Integer[0]);
    }

    /**
     * Unregisters, then maps the error. ALREADY_REGISTERED shows the occupied dialog through
     * handler, marks registration done and returns before the toast. SMS shows the no-SIM message,
     * and any other error shows the network error message.
     */
    @Override
    public void onError(UserManager.RegistrationError error) {
        UserManager.getInstance().removeListener(this);
        int message;
        switch (error) {
            case ALREADY_REGISTERED:
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        getOccupiedDialog().show();
                        markRegistrationComplete();
                    }
                });
                return;
            case SMS:
                message = com.teltano.loochadroid.R.string.no_sim;
                break;
            default:
                message = com.seltevo.portalclient.R.string.network_error_try_later;
                break;
        }

        AppHelper.showToast(getContext().getString(message));
    }

    public EditText getPasswordEditText() {
        return passwordEdit;
    }
}
