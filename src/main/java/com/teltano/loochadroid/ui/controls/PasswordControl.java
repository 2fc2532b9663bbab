/*
 * Collects a phone number, a verification code and a new password, then asks UserManager on
 * background tasks first to send the code and then to reset the password. checkPhone and
 * checkInputs copy the trimmed inputs into the phone, validateCode and password fields, and
 * ResetPasswordTask reads those fields rather than taking parameters, so validation must always
 * run before a reset starts. Both tasks turn their outcome into a numeric string that
 * onPostExecute maps to a toast. A successful reset marks the user as logged out and closes the
 * host Activity with RESULT_OK.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.net.ConnectException;

public class PasswordControl extends RCRelativeLayout {
    private EditText phoneInput;
    private EditText codeInput;
    private IdentifyCodeButton codeButton;
    private EditText passwordInput;
    private EditText confirmInput;

    private Button registerButton;

    /**
     * Written only by the check methods on the UI thread and read later by
     * ResetPasswordTask.doInBackground, so they hold whatever passed the last successful
     * validation.
     */
    private String phone;
    private String validateCode;
    private String password;

    public PasswordControl(Context context) {
        super(context);
        inflateContent(context);
    }

    public PasswordControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent(context);
    }

    public PasswordControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateContent(context);
    }

    @Override
    public void inflateContent(Context context) {
        // The lookups below rely on super.inflateContent having run first.
        super.inflateContent(context);

        phoneInput = (EditText) findViewById(R.id.id_campus_phone);
        codeInput = (EditText) findViewById(R.id.id_campus_validate_code);
        codeButton = (IdentifyCodeButton) findViewById(R.id.get_validate_code);

        passwordInput = (EditText) findViewById(R.id.id_campus_register_pwd);
        confirmInput = (EditText) findViewById(R.id.id_campus_confirm_pwd);

        registerButton = (Button) findViewById(R.id.id_campus_register);
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInputs shows a toast for the first failing field itself, so a failed check
                // needs no further handling here.
                if (checkInputs()) {
                    startResetTask();
                }
            }
        });

        codeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network no code is requested and the countdown is not started;
                // otherwise focus moves to the code field even when the phone check fails.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastHelper.showToast(getContext(), getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later), android.widget.Toast.LENGTH_SHORT);
                } else {
                    if (checkPhone()) {
                        sendValidateCode(phone);
                    }
                    codeInput.requestFocus();
                }
            }
        });
    }

    /**
     * Checks run in a fixed order (phone, code, password, confirmation, match) and stop at the
     * first failure, so only one toast appears. A mismatch also empties the confirmation field;
     * the other failures keep the typed text.
     */
    private boolean checkInputs() {
        boolean ready = false;
        if (checkPhone()) {
            validateCode = codeInput.getText().toString().trim();
            if (validateCode == null || "".equals(validateCode)) {
                AppHelper.showToastWithType(getContext().getString(R.string.prompt_validate_code_input), Toast.LENGTH_SHORT, 1);
            } else {
                password = passwordInput.getText().toString().trim();
                String confirmPassword = confirmInput.getText().toString().trim();
                // String.matches needs the whole trimmed password to fit
                // BroadcastActions.passwordRegex, not just part of it.
                if (password == null || "".equals(password) || !password.matches(BroadcastActions.passwordRegex)) {
                    AppHelper.showToastWithType(getContext().getString(R.string.prompt_pwd_input), Toast.LENGTH_SHORT, 1);
                } else {
                    if (confirmPassword == null || "".equals(confirmPassword)) {
                        AppHelper.showToastWithType(getContext().getString(R.string.prompt_pwd_confirm), Toast.LENGTH_SHORT, 1);
                    } else {
                        if (confirmPassword != null && confirmPassword.equals(password)) {
                            ready = true;
                        } else {
                            AppHelper.showToastWithType(getContext().getString(R.string.prompt_pwd_notsame), Toast.LENGTH_SHORT, 1);
                            confirmInput.setText("");
                        }
                    }
                }
            }
        }
        return ready;
    }

    /**
     * Only checks that the trimmed phone is non-empty and has the side effect of storing it in the
     * phone field.
     */
    private boolean checkPhone() {
        boolean hasInputted = true;
        phone = phoneInput.getText().toString().trim();
        if (phone == null || "".equals(phone)) {
            AppHelper.showToastWithType(getContext().getString(R.string.prompt_phonenumber_input), Toast.LENGTH_SHORT, 1);
            hasInputted = false;
        }
        return hasInputted;
    }

    private void sendValidateCode(String phone) {
        // The button countdown starts at once, before the server answers; clearCodeState resets it
        // for the result codes that mean no code was sent.
        codeButton.startCountDown(60, 1, 0, 0L, 1000L, getContext().getString(R.string.hint_get_identify));
        new SendCodeTask().execute(2, phone);
    }

    private CustomProgressDialog progressDialog;

    /**
     * One dialog is created lazily and reused for every reset attempt.
     */
    private CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getContext().getString(R.string.send_rest_info));
        }
        return progressDialog;
    }

    private ResetPasswordTask resetTask;

    private void startResetTask() {
        // A new task is created only when none exists or the previous one has FINISHED, so taps
        // during a running reset are ignored.
        if (resetTask == null || resetTask.getStatus() == com.teltano.loochadroid.utils.AsyncTaskHelper.BaseAsyncTask.Status.FINISHED)  {
            resetTask = new ResetPasswordTask();
            resetTask.execute(2);
        }
    }

    private void onResetSuccess() {
        // Clears the logged-in flag before the screen closes.
        LoochaSettings.setLoggedIn(false);
        // Posting through a view runs the Activity calls on the UI thread; the cast needs this
        // control to be built with an Activity as its context.
        registerButton.post(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                ((Activity) getContext()).setResult(Activity.RESULT_OK, i);
                ((Activity) getContext()).finish();
            }
        });
    }

    /**
     * Encodes its outcome as a string: "0" on success, the server error code for
     * ServerResponseException, "-1" for ConnectException, and null for any other exception.
     */
    private class SendCodeTask extends BaseAsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String res = null;
            try {
                String phone = params[0];
                UserManager.getInstance().requestSmsCode(phone, String.valueOf(1));
                res = String.valueOf(0);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    res = String.valueOf(((ServerResponseException) e).getCode());
                } else if (e instanceof ConnectException) {
                    res = String.valueOf(-1);
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result makes Integer.parseInt throw NumberFormatException, which falls
                // into the generic failure toast below.
                final int resultCode = Integer.parseInt(result);
                // Codes 2001 and 6 also reset the code state; 2002 only shows a toast, and
                // unlisted codes show nothing.
                switch (resultCode) {
                    case 0:
                        AppHelper.showToastWithType(getContext().getString(R.string.get_validate_code_success), Toast.LENGTH_SHORT, 1);
                        break;
                    case 2001:
                        AppHelper.showToastWithType(getContext().getString(R.string.user_unexist_failed), Toast.LENGTH_SHORT, 1);
                        clearCodeState();
                        break;
                    case -1:
                        AppHelper.showToast(getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later));
                        break;
                    case 2002:
                        AppHelper.showToastWithType(getContext().getString(R.string.dont_get_code_too_often), Toast.LENGTH_SHORT, 1);
                        break;

                    case 6:
                        AppHelper.showToastWithType(getContext().getString(R.string.prompt_phonenumber_input_format), Toast.LENGTH_SHORT, 1);
                        clearCodeState();
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                AppHelper.showToastWithType(getContext().getString(R.string.get_validate_code_fail), Toast.LENGTH_SHORT, 1);
            }
        }
    }

    /**
     * Empties the password field and stops the countdown so the code can be requested again.
     */
    private void clearCodeState() {
        passwordInput.setText("");
        codeButton.resetCountDown();
    }

    /**
     * Uses the same result encoding as SendCodeTask and keeps the progress dialog up from
     * onPreExecute until the result arrives.
     */
    private class ResetPasswordTask extends BaseAsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        @Override
        protected String doInBackground(String... params) {
            String res = null;
            try {
                // Reads the fields that checkInputs filled in on the UI thread.
                UserManager.getInstance().resetPassword(phone, password, validateCode);
                res = String.valueOf(0);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    res = String.valueOf(((ServerResponseException) e).getCode());
                } else if (e instanceof ConnectException) {
                    res = String.valueOf(-1);
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            getProgressDialog().dismiss();
            try {
                final int resultCode = Integer.parseInt(result);
                // Here unlisted codes and a null result both end in the rest_fail toast, unlike
                // SendCodeTask, which ignores unlisted codes.
                switch (resultCode) {
                    case 0:
                        AppHelper.showToastWithType(getContext().getString(R.string.rest_success), Toast.LENGTH_SHORT, 1);
                        onResetSuccess();
                        break;
                    case 2001:
                        AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.user_unexist_failed), Toast.LENGTH_SHORT, 1);
                        break;
                    case 2005:
                        AppHelper.showToastWithType(getContext().getString(R.string.prompt_pwd_input), Toast.LENGTH_SHORT, 1);
                        break;
                    case -1:
                        AppHelper.showToast(getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later));
                        break;
                    case 2003:
                        AppHelper.showToastWithType(getContext().getString(R.string.err_validate_code), Toast.LENGTH_SHORT, 1);
                        break;
                    case 2004:
                        AppHelper.showToastWithType(getContext().getString(R.string.err_validate_code_expire), Toast.LENGTH_SHORT, 1);
                        break;
                    default:
                        AppHelper.showToastWithType(getContext().getString(R.string.rest_fail), Toast.LENGTH_SHORT, 1);
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                AppHelper.showToastWithType(getContext().getString(R.string.rest_fail), Toast.LENGTH_SHORT, 1);
            }
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_reset_body;
    }
}
