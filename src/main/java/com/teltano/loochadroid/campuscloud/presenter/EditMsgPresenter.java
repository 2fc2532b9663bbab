/*
 * FragmentActivity presenter contract with a load callback that receives the support Loader and
 * the EditMsg it produced.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.mvp.view.Presenter;

public interface EditMsgPresenter<V extends Presenter> extends BasePresenter<FragmentActivity, V> {

    void onLoaded(Loader<EditMsg> loader, EditMsg editMsg);
}
