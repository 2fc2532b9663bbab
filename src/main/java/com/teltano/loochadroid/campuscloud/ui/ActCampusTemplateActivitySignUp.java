/*
 * First step of a template activity sign-up. onCreate reads the activity id from _activities_info,
 * finishes when it is blank and then checks that a mobile number is bound. showLoading builds a
 * TemplateActivitySignUpControl once, using the title, template and type from the intent. Saved
 * state, restored state and activity results are all forwarded to that control once it exists.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.TemplateActivitySignUpControl;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusTemplateActivitySignUp extends SecondaryPageActivity {

    protected String activitiesInfo;

    private TemplateActivitySignUpControl signUpControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activitiesInfo = getIntent().getStringExtra("_activities_info");
        super.onCreate(savedInstanceState);
        // finish does not return from onCreate, so checkMobileBound still runs for a blank id.
        if (StringUtils.isBlank(activitiesInfo)) {
            finish();
        }
        checkMobileBound();
    }

    public void checkMobileBound() {
        // When isMobileBound returns false, the user is sent to binding and this page
        // closes.
        if (!AppHelper.isMobileBound()) {
            // The toast uses the application instance rather than this activity, which is about to
            // finish.
            ToastHelper.showToast(BaseApplication.getInstance(), R.string.need_bind_mobile, 0, 1);
            AppHelper.startBindActivity();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is forwarded only after showLoading has created the control; before that nothing
        // extra is saved or restored.
        if (signUpControl != null) {
            signUpControl.onSaveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (signUpControl != null) {
            signUpControl.onRestoreState(savedInstanceState);
        }
    }

    @Override
    protected View applyExitAnimation() {
        getPageControl().setTitleText(getString(R.string.young_spokesperson_apply));
        // Besides setting the title, this fires handleViewClick for id_star with a null view.
        handleViewClick(R.id.id_star, null);
        return null;
    }

    @Override
    protected void showLoading() {
        if (signUpControl == null) {
            signUpControl = new TemplateActivitySignUpControl(this);
            signUpControl.setActivityTitle(getIntent().getStringExtra("activity_title"));
            // template falls back to 0 when the _template extra is absent.
            signUpControl.setTemplate(getIntent().getIntExtra("_template", 0));
            signUpControl.setType(getIntent().getStringExtra("type"));
            signUpControl.setActivityId(activitiesInfo);
            signUpControl.inflateContent(this);
            addPageView(signUpControl);
        }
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
        // Scrolls to the very bottom of the view, not to the focused field.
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
        // super is not called, so activity results reach only the control, and only once it
        // exists.
        if (signUpControl != null) {
            signUpControl.onActivityResult3(requestCode, resultCode, data);
        }
    }
}
