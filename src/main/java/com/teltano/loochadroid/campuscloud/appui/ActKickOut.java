/*
 * Shows a single alert whose message comes from the content intent extra. The alert can only be
 * left through its OK button, which calls dismiss() on the LoginRedirectPresenter.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.teltano.loochadroid.PresenterActivity;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.DialogPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.LoginRedirectPresenter;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.mvp.view.Presenter;

public class ActKickOut extends PresenterActivity<DialogPresenter<Presenter>> implements Presenter {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this comes before the
        // dialog is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setPresenter(new LoginRedirectPresenter());
        String content = getIntent().getStringExtra("content");
        CustomDialog customDialog = new CustomDialog.Builder(this)
                .setTitleRes(R.string.alert_title)
                .setMessage((CharSequence) content)
                .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPresenter().dismiss();
                    }
                }).create();
        // Back presses and outside taps are both disabled, so the OK button is the only way out.
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }
}
