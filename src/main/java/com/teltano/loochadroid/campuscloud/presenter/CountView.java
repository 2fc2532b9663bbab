package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

/**
 * 可计数接口
 */
public interface CountView<V extends Presenter> extends LoaderPresenterContract<V>{
    void setCount(int count);
    /**
     * Sets the upper limit next to the current count.
     */
    void setMaxCount(int count);
    void setVisible(boolean visible);
}
