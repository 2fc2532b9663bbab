/*
 * Presenter contract fixed to a FragmentActivity context that adds nothing beyond BasePresenter.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.Presenter;

public interface SimpleActivityView<V extends Presenter> extends BasePresenter<FragmentActivity, V>{

}
