/*
 * A form that binds a mobile number to the account: the user enters a phone number, requests an
 * SMS code, then submits number, code and password. setupViews must run first, because it inflates
 * the layout, finds the fields and registers this class as the click listener. Each click checks
 * the network, then validates the input, and only then starts a background task. The tasks turn
 * server error codes into toasts. A successful bind records the number, applies the free-bandwidth
 * request and asks the parent tab control, held weakly, to refresh its tabs.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.FreeBandWidthProcessor;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class BindAccountControl extends RelativeLayout implements View.OnClickListener {
    protected Button bindButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText pwdEdit;
	private IdentifyCodeButton codeButton;

	private String phone;
	private String validateCode;
	private String password;

	private BindMobileTask bindTask;
	private CustomProgressDialog progressDialog;
	/**
	 * Held weakly so this form does not keep the parent alive; it may be gone when a bind
	 * succeeds, which is checked there.
	 */
	private WeakReference<TabBindControl> parentView;

	private CheckBox checkBox;

	public BindAccountControl(Context context) {
		super(context);
	}

	public BindAccountControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentView(TabBindControl view) {
		parentView = new WeakReference<TabBindControl>(view);
	}

	public void setupViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_register_new_body, this, true);

        pwdEdit = (EditText) findViewById(R.id.id_campus_register_pwd);
        bindButton = (Button) findViewById(R.id.id_campus_register);
        checkBox = (CheckBox) findViewById(R.id.id_show_comment_user_group);
        checkBox.setVisibility(GONE);
        phoneEdit = (EditText) findViewById(R.id.id_campus_phone);
        codeEdit = (EditText) findViewById(R.id.id_campus_validate_code);

        codeButton = (IdentifyCodeButton) findViewById(R.id.get_validate_code);

		findViewById(R.id.id_campus_register_id).setVisibility(GONE);

		findViewById(R.id.id_campus_count_registed).setVisibility(GONE);

        bindButton.setText(R.string.bind_mobile);
        bindButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        
	}

    private boolean validatePhone() {
        boolean ret = true;
        // Also stores the trimmed number in the field that both tasks' callers and the bind
        // request read. Whitespace-only input counts as empty.
        phone = phoneEdit.getText().toString().trim();
        if (phone == null || "".equals(phone)) {
            ToastHelper.showToast(getContext(), getResources().getString(R.string.prompt_phonenumber_input), 0, 1);
        	ret = false;
        }
        return ret;
    }
    
    public void bindAccount() {
		// Only one bind runs at a time: a new task starts only if none exists or the last has
		// finished, so clicks during a running bind are ignored.
		if (bindTask == null || bindTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED) {
			bindTask = new BindMobileTask();
			bindTask.execute(2);
		}
    }
    private void requestValidateCode(String phone) {
		// The countdown starts before the request is sent, so the button is throttled even when
		// the request fails. Some error codes reset it through resetCodeInput.
		codeButton.startCountdown(60, 1, 0, 0, 1000, getContext().getString(R.string.hint_get_identify_short));
		new GetValidateCodeTask().execute(2, phone);
	}

	protected void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void resetCodeInput() {
		pwdEdit.setText("");
		codeButton.reset();
	}

    @Override
    public void onClick(View v) {
        // Without a network, every click only shows a toast.
        if(!NetworkUtils.isNetworkAvailable(getContext())){
            ToastHelper.showToast(getContext(), getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later), 0);
            return;
        }
        if(v.getId() == R.id.get_validate_code) {
            if(validatePhone()) {
                requestValidateCode(phone);
            }
        } else if(v.getId() == R.id.id_campus_register) {
            if(validateForm()) {
                bindAccount();
            }
        }
    }


    protected boolean validateForm() {
        boolean ret = false;
        // Phone, code and password are checked in that order, and only the first problem is
        // toasted. The password must also match the shared pattern, and the trimmed values are
        // stored for the bind task.
        if(validatePhone()) {
            validateCode = codeEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();

            if (validateCode == null || "".equals(validateCode)) {
                ToastHelper.showToast(getContext(), getResources().getString(R.string.prompt_validate_code_input), 0, 1);
            } else if (
                    password == null
                            || "".equals(password)
                            || !password.matches(BroadcastActions.passwordRegex)
                            ) {
                ToastHelper.showToast(getContext(), getResources().getString(R.string.prompt_pwd_input), 0, 1);
            } else {
                ret = true;
            }
        }
        return ret;
    }
    
	/**
	 * Sends the phone, password and code stored by validateForm. The result is the server's code
	 * as a string, and "0" leads to the success branch.
	 */
	private class BindMobileTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgress(getContext().getString(R.string.send_bind_mobile_info));
		}

		@Override
		protected String doInBackground(String... params) {
			String errorCode = null;
			try {
				errorCode = UserManager.getInstance().validateCode(phone, password, validateCode);
			} catch (Exception e) {
				e.printStackTrace();
				// Only server errors and connection failures map to a code. Any other exception
				// leaves null, which fails to parse below and ends in the generic failure toast.
				if (e instanceof ServerResponseException) {
					errorCode = String.valueOf(((ServerResponseException) e).getCode());
				} else if (e instanceof ConnectException) {
					errorCode = String.valueOf(-1);
				}
			}
			return errorCode;
		}

		@Override
		protected void onPostExecute(String msg) {
			super.onPostExecute(msg);
			dismissProgress();
            try {
                // Each known code returns after its own toast. Unknown codes and unparsable
                // results fall through to the generic failure toast at the end.
                switch (Integer.parseInt(msg)) {
                    case 0:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.bind_mobile_success, 0, 1);
                        LoochaSettings.addBindAccount(phone);
                        FreeBandWidthProcessor freeBandWidthProcessor = new FreeBandWidthProcessor();
                        freeBandWidthProcessor.applyFreeBand();
                        if (parentView != null && parentView.get() != null) {
                            parentView.get().refreshTabs();
                        }
                        return;
                    case -1:
                        ToastHelper.showToast(BaseApplication.getInstance(), com.seltevo.portalclient.R.string.network_error_try_later,
                                0);
                        return;
                    case 6:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.prompt_phonenumber_input_format, 0, 1);
                        return;
                    case 470:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.bind_has_bind_mobile, 0, 1);
                        return;
                    case 2000:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.bind_mobile_occupied, 0, 1);
                        return;
                    case 2003:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.err_validate_code, 0, 1);
                        return;
                    case 2004:
                        // 验证码过期
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.err_validate_code_expire, 0, 1);
                        return;
                    case 2005:
                        // 密码为空
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.prompt_pwd_input, 0, 1);
                        return;
                    case 469:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.user_bind_mobile_has_been_account, 0, 1);
                        return;
                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.bind_mobile_failed, 0, 1);
		}
	}
	
    /**
     * Reads the phone from the first parameter. It returns "0" when the request completes,
     * otherwise the server code, "-1" on a connection failure, or null for any other error.
     */
    private class GetValidateCodeTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String msg = null;
            try {
                String phone = params[0];
                UserManager.getInstance().requestSmsCode(phone, String.valueOf(2));
                msg = String.valueOf(0);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    msg = String.valueOf(((ServerResponseException) e).getCode());
                } else if (e instanceof ConnectException) {
                    msg = String.valueOf(-1);
                }
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Unlike the bind task, codes not listed here show nothing. Only an unparsable
                // result, such as null, shows the failure toast.
                switch (Integer.parseInt(result)) {
                    case -1:
                        ToastHelper.showToast(BaseApplication.getInstance(), com.seltevo.portalclient.R.string.network_error_try_later, 0);
                        break;
                    case 0:
                        // 验证码成功获取
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.get_validate_code_success, 0, 1);
                        break;
                    case 2002:
                        // 重复提交
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.dont_get_code_too_often, 0, 1);
                        break;
                    case 2000:
                        // 号码重复
                        ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.R.string.register_textview_occupied, 0, 1);
                        // This case and each one after it also clear the password and reset the
                        // code button. The network, success and repeat cases leave them as they
                        // are.
                        resetCodeInput();
                        break;
                    case 6:
                        // 手机号码格式不正确
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.prompt_phonenumber_input_format, 0, 1);
                        resetCodeInput();
                        break;
                    case 470:
                        // 已经绑定手机号码
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.bind_has_bind_mobile, 0, 1);
                        resetCodeInput();
                        break;
                    case 469:
                        ToastHelper.showToast(BaseApplication.getInstance(), R.string.user_bind_mobile_has_been_account, 0, 1);
                        resetCodeInput();
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ToastHelper.showToast(BaseApplication.getInstance(), R.string.get_validate_code_fail, 0, 1);
            }
        }
	}

}
