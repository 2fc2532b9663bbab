/*
 * Loader-backed presenter contract for tabs. It handles an int result type, shows, hides, enables
 * and disables.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface TabPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

    public void onResult(int type);
    public void show2();
    public void hide();
    public void enable();
    public void disable();
}
