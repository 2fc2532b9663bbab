/*
 * Loader-backed presenter contract with one call, submit, that sends a key and value together with
 * an ActionType.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.campuscloud.constellation.ActionType;
import com.teltano.mvp.view.Presenter;

public interface ActionPresenter<V extends Presenter> extends LoaderPresenterContract<V>{

    public void submit(String key, String value, ActionType actionType);
}
