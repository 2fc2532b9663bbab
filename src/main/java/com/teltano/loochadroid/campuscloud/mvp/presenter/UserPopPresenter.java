/*
 * Contract for the presenter behind the nearby map's user pop, which has both a small bubble form
 * and a full pop form.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

/**
 * Presenter of the user pop over the nearby map.
 */
public interface UserPopPresenter<V extends Presenter> extends LoaderPresenterContract<V> {
    /**
     * Takes the user of the full pop and shows its friend and buzz state.
     */
    void loadUser(UserNearBy userNearBy);

    /**
     * Takes the user of the small bubble and shows its text.
     */
    void loadSimpleMessage(UserNearBy userNearBy);

    void sayHi();

    /**
     * Buzzes the user (buzzing with flags 0), changes the buzz choices (buzzing with flags) or
     * stops buzzing.
     */
    void setBuzz(boolean buzzing, int flags);

    void showDetail();

    /**
     * Opens the full pop for the user of the small bubble.
     */
    void openSimplePop();
}
