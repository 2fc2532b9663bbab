/*
 * Shows the user's university hall screen by making a SchoolInfoControl the body and linking its
 * presenter under a new BasePresenter. Video playback follows the activity lifecycle: onResume
 * resumes the micro-video manager and all decoder tasks, onPause pauses both, and onDestroy stops
 * the manager.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.controls.SchoolInfoControl;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;
import com.teltano.presenter.BasePresenter;

@ActivityConfig(needLogin = true, needProfile = true)
public class ActCampusSchoolInfo extends SlidingContentActivity {

    private SchoolInfoControl schoolInfoControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResId(R.string.my_university_hall);
        schoolInfoControl = new SchoolInfoControl(ActCampusSchoolInfo.this);
        setBody(schoolInfoControl);
        // The control is set as the body before inflateContent fills it using this activity.
        schoolInfoControl.inflateContent(this);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(schoolInfoControl.getPresenter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MicroVideoManager.getInstance().resume();
        VideoDecoder.getInstance().resumeAllTasks();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MicroVideoManager.getInstance().pause();
        VideoDecoder.getInstance().pauseAllTasks();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MicroVideoManager.getInstance().stop();
    }
}
