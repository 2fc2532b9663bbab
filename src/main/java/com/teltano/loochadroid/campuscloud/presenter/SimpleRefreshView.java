/*
 * ActionPresenter contract that adds one argument-free call, openRecorder.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.view.Presenter;

/**
 * 简单的刷新View
 */
public interface SimpleRefreshView<V extends Presenter> extends ActionPresenter<V>{
    void openRecorder();
}
