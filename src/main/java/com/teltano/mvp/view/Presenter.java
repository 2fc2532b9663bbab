/*
 * Root view interface: a view hands out its BasePresenter through getPresenter.
 */
package com.teltano.mvp.view;

import com.teltano.mvp.presenter.BasePresenter;

public interface Presenter {
    BasePresenter getPresenter();
}
