/*
 * Shows the category chooser: a CampusPushClassifyControl as the body, titled with world_things,
 * with its presenter added as a sub-presenter of a BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.CampusPushClassifyControl;
import com.teltano.presenter.BasePresenter;

public class ActCampusPushClassify extends SlidingContentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.world_things);
        CampusPushClassifyControl classifyControl = new CampusPushClassifyControl(this);
        setBody(classifyControl);
        classifyControl.inflateContent(this);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(classifyControl.getPresenter());
    }
}
