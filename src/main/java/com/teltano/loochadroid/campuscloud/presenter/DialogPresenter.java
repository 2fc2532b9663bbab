/*
 * FragmentActivity presenter contract whose only added call is dismiss.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.Presenter;

public interface DialogPresenter<V extends Presenter> extends BasePresenter<FragmentActivity, V> {

	public void dismiss();
}
