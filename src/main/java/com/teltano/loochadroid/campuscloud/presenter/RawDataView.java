package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;

public interface RawDataView extends LoaderPresenterContract{

}
