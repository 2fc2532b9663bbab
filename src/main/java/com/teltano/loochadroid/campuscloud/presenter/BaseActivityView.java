package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;

public interface BaseActivityView extends ItemPresenter {
}
