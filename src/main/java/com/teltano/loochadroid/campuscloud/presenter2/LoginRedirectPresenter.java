/*
 * Logs the user out and sends them to login: on first start it clears the stored student code and
 * calls AppHelper.kickOut, and when the dialog is dismissed it opens the register-and-login
 * activity and finishes the current one.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.presenter.DialogPresenter;
import com.teltano.loochadroid.ui.controls.CusAttQueryControl;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.presenter.BasePresenter;
import com.teltano.mvp.view.Presenter;

public class LoginRedirectPresenter extends BasePresenter<FragmentActivity, Presenter> implements DialogPresenter<Presenter> {
	@Override
	public void onFirstStart() {
		super.onFirstStart();
		CusAttQueryControl.clearStudentCode();
		AppHelper.kickOut(getContext());
	}

	@Override
	public void dismiss() {
		Intent intent = new Intent();
		// Started in a new task, and finish() follows so this activity leaves the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getContext(), ActCampusRegisterAndLogin.class);
		getContext().startActivity(intent);
		getContext().finish();
	}
}
