/*
 * Attaches SpaceMessageResendPresenter to a sliding activity that has been switched to dialog
 * mode; the activity adds no other behaviour of its own.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.presenter.SimpleActivityView;
import com.teltano.loochadroid.campuscloud.presenter2.SpaceMessageResendPresenter;
import com.teltano.mvp.view.MessageView;

public class ActResendSpaceMessageConfirm extends SlidingContentActivity<SimpleActivityView<MessageView>>{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogMode(true);
        setPresenter(new SpaceMessageResendPresenter());
    }
}
