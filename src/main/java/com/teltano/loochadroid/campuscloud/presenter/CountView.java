package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

/**
 * 可计数接口
 */
public interface CountView<V extends Presenter> extends LoaderPresenterContract<V>{
    /**
     * Handles a click on the view with the given id.
     */
    void onResult(int actionId);
    void onGenderSelected(int selectedRole);
    void loadMember(boolean query);
}
