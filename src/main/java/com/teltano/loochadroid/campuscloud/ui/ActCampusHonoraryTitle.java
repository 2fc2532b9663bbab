/*
 * Hosts UserHonoraryTitleControl in a sliding page titled with the title-management string, and
 * attaches the control's presenter under a BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.UserHonoraryTitleControl;
import com.teltano.presenter.BasePresenter;

/**
 * 荣誉称号
 */
public class ActCampusHonoraryTitle extends SlidingContentActivity {

    private UserHonoraryTitleControl titleControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleResId(R.string.title_mgr);
        titleControl = new UserHonoraryTitleControl(this);
        titleControl.inflateContent(this);
        setBody(titleControl);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(titleControl.getPresenter());
    }
}
