/*
 * Hosts a school search list whose title, school type, province and city come from the launching
 * intent. The SchoolControl is built by onRetry, a factory method that subclasses override. It is
 * then set as the body, and its presenter is attached to a new BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.SchoolControl;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusSchoolSelect extends SlidingContentActivity {
    private int schoolType;
    private String province;
    private String city;
    private SchoolControl schoolControl;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The title is read before super.onCreate; a blank or absent title falls back to the
        // search-school string.
        if (intent != null && intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        super.onCreate(savedInstanceState);
        if (StringUtils.isBlank(title)) {
            setTitleResId(R.string.campus_search_school);
        } else {
            setTitleText(title);
        }
        if (intent != null) {
            // type defaults to 5 when the extra is absent. These values are read before onRetry
            // runs, so the default control receives them.
            schoolType = intent.getIntExtra("type", 5);
            province = intent.getStringExtra("province");
            city = intent.getStringExtra("city");
        }
        // The control is created only once per instance, here in onCreate.
        if (schoolControl == null) {
            schoolControl = onRetry();
            setBody(schoolControl);
        }
        schoolControl.setVisibility(View.VISIBLE);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(schoolControl.getPresenter());
    }

    protected SchoolControl onRetry() {
        SchoolControl control = new SchoolControl(ActCampusSchoolSelect.this);
        control.init(ActCampusSchoolSelect.this, schoolType, province, city);
        return control;
    }

    /**
     * Supplies the flip-in and flip-out animation pair used when this screen opens.
     */
    @Override
    protected int[] getEnterAnimations() {
        return new int[]{
                R.anim.anim_activity_left_flip_in
                , R.anim.anim_activity_right_flip_out};
    }

}
