package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.BasePresenter;

public interface SimpleActivityView extends BasePresenter{

}
