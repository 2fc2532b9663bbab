/*
 * Lets a logged-in user change their password. onRetry checks the three input fields on the UI
 * thread, stores the old and new values in fields, shows a progress dialog and queues
 * PasswordChangeTask on SingleThreadScheduler. The task calls UserManager.updatePassword off the
 * UI thread and passes the integer result to onChangeResult. That method posts back to the UI
 * thread to dismiss the dialog and report the outcome. The two stored value fields are the
 * password data the task reads.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.SingleThreadScheduler;

@ActivityConfig(needLogin = true)
public class ActCampusPasswdModify extends SlidingContentActivity implements View.OnClickListener{

	private View bodyView;
	private View submitButton;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private CustomProgressDialog progressDialog;

	/**
	 * Written by onRetry and read by PasswordChangeTask on the scheduler thread; both start empty.
	 */
	private String oldPasswordValue = "";
	private String newPasswordValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.str_settings_passwd_edit);

		bodyView = getLayoutInflater().inflate(R.layout.layout_loocha_password_control, null);
		submitButton = bodyView.findViewById(R.id.id_loocha_password_submit);
		submitButton.setOnClickListener(this);

		oldPasswordEdit = (EditText)bodyView.findViewById(R.id.id_loocha_password_edit_old);
		newPasswordEdit = (EditText)bodyView.findViewById(R.id.id_loocha_password_edit_new);
		confirmPasswordEdit = (EditText)bodyView.findViewById(R.id.id_loocha_password_edit_confirm);

		setBody(bodyView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.id_loocha_password_submit:
				onRetry();
				break;
		}
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, each showing its own toast
	 * and returning false: a blank field, new and confirmation that differ, new equal to old, then
	 * new shorter than 6 characters. For example, old "abc123" with new and confirm both "abc12"
	 * passes the first three checks and fails on length 5. Returns true only once the task has
	 * been queued.
	 */
	public boolean onRetry(){
		boolean checkPassed = true;
		String oldPassword = oldPasswordEdit.getText().toString();//原密码
		String newPassword = newPasswordEdit.getText().toString();//新密码
		String confirmPassword = confirmPasswordEdit.getText().toString();//重复密码
		// The values are stored before the checks, so the fields hold the latest entries even when
		// a check fails; only a call that passes every check starts the task that reads them.
		oldPasswordValue = oldPassword;
		newPasswordValue = newPassword;
		if (StringUtils.isBlank(oldPassword)){
			ToastHelper.showToast(this,getString(R.string
					.setting_change_password_empty_oldpw), Toast.LENGTH_SHORT, 1);//当前密码不能为空
			return false;
		}
		if (StringUtils.isBlank(newPassword)){
			ToastHelper.showToast(this,getString(R.string
					.setting_change_password_empty_newpw), Toast.LENGTH_SHORT, 1);//新密码不能为空
			return false;
		}
		if (StringUtils.isBlank(confirmPassword)){
			ToastHelper.showToast(this,getString(R.string
					.setting_change_password_empty_newpwconfirm), Toast.LENGTH_SHORT, 1);//确认密码不能为空
			return false;
		}
		if (!newPassword.equals(confirmPassword)){
			checkPassed = false;

			//两次输入的密码不一致
			ToastHelper.showToast( this,getString(R.string
					.setting_change_password_not_same_password), Toast.LENGTH_SHORT, 1);
			return false;
		}
		if (oldPassword.equals(newPassword)){
			checkPassed = false;
			//新密码与现密码相同
			ToastHelper.showToast( this,getString(R.string
					.setting_change_password_same_password), Toast.LENGTH_SHORT, 1);
			return false;
		}
		if (newPassword.length() < 6 ) {
			checkPassed = false;
			//新密码长度过短
			ToastHelper.showToast(this,getString(R.string
					.setting_change_password_password_too_short, 6), Toast.LENGTH_SHORT, 1);
			return false;
		}
		if (checkPassed) {
			// The progress dialog is created and shown before the task is queued, so
			// onChangeResult finds a dialog to dismiss.
			isLoggedIn();
			SingleThreadScheduler.getInstance().execute(new PasswordChangeTask());
			return true;
		}
		return  false;
	}

	/**
	 * Runs on the scheduler thread, so all UI work is posted through oldPasswordEdit to the UI
	 * thread. The values -1, 0 and -2 each show their own failure toast, and any other value is
	 * treated as success.
	 */
	private void onChangeResult(final int result) {//修改结果
		if (null != oldPasswordEdit) {
			oldPasswordEdit.post(new Runnable() {
				@Override
				public void run() {
					if (null != progressDialog) {
						progressDialog.dismiss();
					}
					if (result == -1) {//修改密码：原密码错误
						ToastHelper.showToast(getApplicationContext(), getString(R.string.change_password_fail_old_password_wrong), Toast.LENGTH_SHORT, 1);
						return;
					}
					if (result == 0) {//修改密码：修改失败
						ToastHelper.showToast(getApplicationContext(), getString(R.string.change_password_fail), Toast.LENGTH_SHORT, 1);
					} else if (result == -2){
						ToastHelper.showToast(getApplicationContext(),R.string.network_error_try_later, Toast.LENGTH_SHORT);
					}else {
						CustomDialog dialog = new CustomDialog.Builder(ActCampusPasswdModify.this)
								.setTitle(R.string.alert_title)//提示
								.setMessage(R.string.change_password_success)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										CampusHelper.startFeatureActivity(ActCampusPasswdModify.this, 29);
									}
								}).create();
						// The success dialog can't be dismissed with back or an outside tap, so
						// the only way out is the OK button, which calls startFeatureActivity with
						// 29.
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				}
			});
		}
	}

	/**
	 * Creates the indeterminate progress dialog on first use, reuses it for later submissions,
	 * then shows it.
	 */
	private void isLoggedIn() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setMessage(getApplicationContext()
					.getString(R.string.str_campus_handling));
			progressDialog.setIndeterminate(true);

		}
		progressDialog.show();
	}

	/**
	 * Reads the shared password fields when it runs, so it uses whatever onRetry stored last
	 * before execution.
	 */
	private class PasswordChangeTask implements Runnable {
		@Override
		public void run() {
			int result = UserManager.getInstance().updatePassword(getApplicationContext(), oldPasswordValue, newPasswordValue);
			onChangeResult(result);
		}

	}
}
