/*
 * Shows the current user's profile editor as the page body. On the first visit, while the user
 * still has no avatar, it also shows a settings guide over it. Activity results go to the profile
 * control and, once onScrollEnd has created it, to the guide.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.ProfileEditControl;
import com.teltano.loochadroid.ui.controls.SpaceSettingGuideControl;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusMyProfile extends SlidingContentActivity implements SpaceSettingGuideControl.DismissListener{
    private ProfileEditControl profileControl;
    private SpaceSettingGuideControl guideControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.str_settings_my_profile);
        setPresenter(new BasePresenter());
        // The control is built and loaded once; on a later call the existing one is reused.
        if (profileControl == null) {
            profileControl = new ProfileEditControl(this);
            profileControl.inflateContent(profileControl.getContext());
            profileControl.loadFirstPage();
        }
        profileControl.setVisibility(View.VISIBLE);
        setBody(profileControl);
        getPresenter().addSubPresenter(profileControl.getPresenter());
        isLoggedIn();
    }

    // shows the settings guide once while the user still has no avatar
    private void isLoggedIn() {
        // The guide appears only while the first-guide flag is on and the avatar is blank;
        // disabling the flag afterwards keeps it from showing again.
        if (LoochaSettings.firstCampusSettingGuide && StringUtils.isBlank(LoochaSettings.getCurrentUser().avatar)) {
            onScrollEnd().show(this);
            // The activity listens for the guide's dismissal through DismissListener.
            onScrollEnd().setDismissListener(this);
            LoochaSettings.disableFirstGuide("firstCampusMeSettingGuide");
        }
    }

    @Override
    protected void onDestroy() {
        if (profileControl != null) {
            profileControl.onShow();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The guide may never have been created, so both receivers are null-checked.
        if(guideControl != null){
            guideControl.handleActivityResult(requestCode, resultCode, data);
        }
        if((profileControl!=null)){
            profileControl.onActivityResult3(requestCode,resultCode,data);
        }
    }

    private SpaceSettingGuideControl onScrollEnd() {
        // Created on first use and kept in guideControl, so onActivityResult can reach it later.
        if (guideControl == null) {
            guideControl = new SpaceSettingGuideControl(this);
        }
        return guideControl;
    }

    @Override
    public void onRetry() {
    }

}
