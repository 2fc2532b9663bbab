/*
 * A screen for changing the account's login mobile number. It checks the new phone number, asks
 * the server for an SMS code on a background task and starts a countdown on the code button, then
 * hands the password, code and phone to a ModifyMobilePresenter. The phone, code and password
 * fields are filled by the validate methods and later read by submit(). So validateInput() must
 * succeed before submit() runs, and it does, through onClick.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.FormPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.ModifyMobilePresenter;
import com.teltano.loochadroid.campuscloud.view.MarkerView;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.net.ConnectException;

public class ActModifyMobile extends SlidingContentActivity<FormPresenter<MarkerView>> implements View.OnClickListener,MarkerView,IdentifyCodeButton.CountingFinishListener {

    protected Button registerButton;

    /**
     * The input fields below are found in onCreate from layout_modify_mobile. Every other method
     * assumes onCreate has already run.
     */
    private EditText phoneEdit;
    private EditText validateCodeEdit;

    private IdentifyCodeButton validateCodeButton;

    private EditText passwordEdit;

    /**
     * These hold the trimmed input from the last validation pass. submit() sends them as they are,
     * with no further checks.
     */
    private String phone;
    private String password;
    private String validateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_modify_mobile);

        passwordEdit = (EditText)findViewById(R.id.id_campus_register_pwd);
        phoneEdit = (EditText)findViewById(R.id.id_campus_phone);
        validateCodeEdit = (EditText)findViewById(R.id.id_campus_validate_code);
        validateCodeButton = (IdentifyCodeButton)findViewById(R.id.get_validate_code);
        registerButton = (Button)findViewById(R.id.id_campus_register);

        validateCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        validateCodeButton.setCountingFinishListener(this);

        setTitleResId(R.string.modify_login_mobile);
        setPresenter(new ModifyMobilePresenter());
    }

    @Override
    public void onClick(View v) {
        // The network check comes first for both buttons. With no connection, neither the code
        // request nor the submit happens.
        if(!NetworkUtils.isNetworkAvailable(this)){
            ToastHelper.showToast(this ,getString(R.string.network_error_try_later),0);
            return;
        }
        if(v.getId() == R.id.get_validate_code){
            // The countdown and SMS request start only when the phone number passes
            // validatePhone(), which also stores it in the phone field.
            if(validatePhone()){
                requestValidateCode(phone);
            }
        }else if(v.getId() == R.id.id_campus_register){
            if(validateInput()){
                submit();
            }
        }
    }

    /**
     * Called after a failed code request. It empties passwordEdit and resets the countdown button,
     * so a new code can be requested right away.
     */
    private void resetValidateCode(){
        passwordEdit.setText("");
        validateCodeButton.reset();
    }

    /**
     * Shows one toast for the first failed check and returns false. The checks, in order, are:
     * empty input, wrong format, and a number equal to the one already stored in LoochaSettings.
     */
    private boolean validatePhone(){
        boolean phoneValid = false;
        phone = phoneEdit.getText().toString().trim();
        if (phone!=null&&!"".equals(phone)) {
            // The pattern allows 11 digits: a 1, then a digit from 3 to 9, then nine more. For
            // example, "13812345678" passes, while "12812345678" and "1381234567" fail.
            if(phone.matches("^[1][3-9]\\d{9}$")){
                if(LoochaSettings.getMobile().equals(phone)){
                    ToastHelper.showToast(this ,getString(R.string.input_legal_account_duplicate), 0, 1);
                }else {
                    phoneValid = true;
                }
            }else {
                ToastHelper.showToast(this ,getString(R.string.input_legal_account), 0, 1);
            }
        }else{
            ToastHelper.showToast(this ,getString(R.string.prompt_phonenumber_input), 0, 1);
        }

        return phoneValid;
    }

    /**
     * Runs the SMS-code request off the UI thread and maps the result string to a toast in
     * onPostExecute.
     */
    private class SendValidateCodeTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, String>{

        // Returns "0" on success, "-1" on connection failure, otherwise the server's error code
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                String phone = params[0];
                UserManager.getInstance().requestSmsCode(phone, String.valueOf(4));
                result = String.valueOf(0);

            } catch (Exception e) {
                // Any other exception leaves the result null. onPostExecute then fails to parse it
                // and shows the generic failure toast.
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    // The server's status message is returned as is. It only matches a case below
                    // if it parses as one of the listed integers.
                    result = ((ServerResponseException) e).getStatusMessage();
                } else if (e instanceof ConnectException){
                    result = String.valueOf(-1);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null or non-numeric result throws NumberFormatException, which goes to the
                // catch and shows get_validate_code_fail. Any number not listed falls to default
                // and shows nothing.
                int resultCode = Integer.parseInt(result);
                switch (resultCode){
                    case 0:
                        // On success, focus moves to the code field so the user can type the
                        // received code.
                        ActModifyMobile.this.validateCodeEdit.requestFocus();
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.get_validate_code_success, 0, 1);
                        break;
                    case 6:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.prompt_phonenumber_input_format, 0, 1);
                        ActModifyMobile.this.resetValidateCode();
                        break;
                    case 2000:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.register_textview_occupied, 0, 1);
                        ActModifyMobile.this.resetValidateCode();
                        break;
                    case 2002:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.dont_get_code_too_often, 0, 1);
                        break;
                    case -1:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.network_error_try_later, 0);
                        ActModifyMobile.this.resetValidateCode();
                        break;
                    case 469:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.user_bind_mobile_has_been_account, 0, 1);
                        ActModifyMobile.this.resetValidateCode();
                        break;
                    case 470:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.bind_has_bind_mobile, 0, 1);
                        ActModifyMobile.this.resetValidateCode();
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException ex){
                ex.printStackTrace();
                ToastHelper.showToast(BaseApplication.getInstance(), R.string.get_validate_code_fail, 0, 1);
            }
        }
    }

    private void requestValidateCode(final String phone){
        // The countdown starts before the request is sent, so the button is locked even while the
        // request is still in flight.
        validateCodeButton.startCounting(60, 1, 0, 0L, 1000L, getString(R.string.hint_get_identify_short));
        SendValidateCodeTask sendValidateCodeTask = new SendValidateCodeTask();
        sendValidateCodeTask.execute(2, phone);
    }

    @Override
    public void onCountingFinished() {
        // Posted through the view, so the check runs on the UI thread after the countdown
        // callback.
        validateCodeEdit.post(new Runnable() {
            @Override
            public void run() {
                if(validateCodeEdit != null){
                    if(validateCodeEdit.getText().toString().trim().length() == 0){
                        setRegisterEnabled(false);
                    }
                }
            }
        });
    }

    private void setRegisterEnabled(boolean enabled){
        registerButton.setEnabled(true);
    }

    /**
     * Validates in order: phone, then code, then password. It stops at the first failure, which
     * has already shown its own toast, so at most one toast appears per tap.
     */
    protected boolean validateInput(){
        boolean validateResult = false;

        if(validatePhone()){
            validateCode = validateCodeEdit.getText().toString().trim();

            if(validateCode!=null&&!"".equals(validateCode)){
                validateResult = validatePassword();
            }else {
                ToastHelper.showToast(this ,getString(R.string.prompt_validate_code_input), 0, 1);
            }
        }

        return validateResult;
    }

    protected boolean validatePassword() {
        boolean passwordValid = false;

        password = passwordEdit.getText().toString().trim();

        if (password != null && !"".equals(password)) {
            // The allowed password format is whatever BroadcastActions.passwordRegex defines. An
            // empty password and a mismatch both show the same prompt.
            if (password.matches(BroadcastActions.passwordRegex)) {
                passwordValid = true;
            } else {
                ToastHelper.showToast(this ,getString(R.string.prompt_pwd_input), 0, 1);
            }
        } else {
            ToastHelper.showToast(this ,getString(R.string.prompt_pwd_input), 0, 1);
        }

        return passwordValid;
    }

    /**
     * Uses the fields stored by the last successful validateInput() call.
     */
    public void submit() {
        getPresenter().submitForm(password, validateCode, phone);
    }
}
