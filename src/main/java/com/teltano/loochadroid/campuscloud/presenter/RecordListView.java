/*
 * Loader-based presenter contract that submits a RecordIDList as an answer and declares loadGossip
 * and initView as argument-free calls.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.mvp.view.Presenter;

public interface RecordListView<V extends Presenter> extends LoaderPresenterContract<V>{
    void submitAnswer(RecordIDList content);
    void loadGossip();
    void initView();
}
