package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.PersonalPhotosView;
import com.teltano.presenter.BasePresenter;

/**
 * Hosts a PersonalPhotosView and adds that view's presenter to a plain BasePresenter as a sub
 * presenter, so results reach the view's own presenter.
 */
public class ActPersonalPhotoView extends SlidingContentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.guide_five_two));
        PersonalPhotosView personalPhotosView = new PersonalPhotosView(this);
        setBody(personalPhotosView);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(personalPhotosView.getPresenter());
    }
}
