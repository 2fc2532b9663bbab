package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface MessageEditView<V extends Presenter> extends LoaderPresenterContract<V>{
    void sendMessage(String url,String key,String tag);
    void clearContent();
    void setMessage(String message);
}
