/*
 * Second step of a template activity sign-up. onCreate copies the activity id, type, title,
 * template, mobile and a SyncFileCache photo from the intent. It finishes when the id is blank and
 * registers this class name with LoginNoticeProcessor. showLoading builds a
 * TemplateActivitySignUpSecondControl once from those fields. onPause, onDestroy and activity
 * results are forwarded to the control while it exists.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.ui.controls.TemplateActivitySignUpSecondControl;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusTemplateActivitySignUpNext extends SecondaryPageActivity {

    protected String activitiesInfo;
    protected String signUpType;
    protected String activityTitle;
    protected int template;
    protected String mobile;
    protected SyncFileCache cachePhoto;

    private TemplateActivitySignUpSecondControl signUpSecondControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            activitiesInfo = getIntent().getStringExtra("_activities_info");
            signUpType = getIntent().getStringExtra("type");
            activityTitle = getIntent().getStringExtra("activity_title");
            template = getIntent().getIntExtra("_template", 0);
            mobile = getIntent().getStringExtra("mobile");
            // The extra keyed "cacheContent" is cast to SyncFileCache, and the field stays null
            // when it is absent.
            cachePhoto = (SyncFileCache) getIntent().getSerializableExtra("cacheContent");
        }
        super.onCreate(savedInstanceState);
        if (StringUtils.isBlank(activitiesInfo)) {
            finish();
        }
        // The registration runs even when finish was just called for a blank id.
        LoginNoticeProcessor.getInstance().registerActivity(ActCampusTemplateActivitySignUpNext.class.getName());
    }

    @Override
    protected View applyExitAnimation() {
        getPageControl().setTitleText(R.string.young_spokesperson_apply);
        // A plain, empty TextView is passed as the page's only button.
        TextView operator = new TextView(this);
        setButtons(new View[]{operator});
        return null;
    }

    @Override
    protected void showLoading() {
        if (signUpSecondControl == null) {
            signUpSecondControl = new TemplateActivitySignUpSecondControl(this);
            // Every setter runs before inflateContent, which is called once, just before the
            // control is added to the page.
            signUpSecondControl.setCachePhoto(cachePhoto);
            signUpSecondControl.setActivityTitle(activityTitle);
            signUpSecondControl.setActivityId(activitiesInfo);
            signUpSecondControl.setType(signUpType);
            signUpSecondControl.setTemplate(template);
            signUpSecondControl.setMobile(mobile);
            signUpSecondControl.inflateContent(this);
            addPageView(signUpSecondControl);
        }
    }

    @Override
    protected void onDestroy() {
        if (signUpSecondControl != null) {
            // On destroy the control's onShow is called and the field is cleared before
            // super.onDestroy.
            signUpSecondControl.onShow();
            signUpSecondControl = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The control pauses before super.onPause runs.
        if (signUpSecondControl != null) {
            signUpSecondControl.pause();
        }
        super.onPause();
    }

    @Override
    protected int getKeyboardLayoutId() {
        return R.id.id_campus_keyboard_layout;
    }

    @Override
    protected int getScrollViewId() {
        return R.id.id_campus_sv;
    }

    @Override
    protected void scrollToInput(ScrollView scrollView) {
        if (scrollView != null) {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    @Override
    protected int[] getEnterAnimations() {
        return new int[]{R.anim.anim_activity_left_flip_in, R.anim.anim_activity_right_flip_out};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, so activity results go only to the control, and only once it
        // exists.
        if (signUpSecondControl != null) {
            signUpSecondControl.onActivityResult3(requestCode, resultCode, data);
        }
    }
}
