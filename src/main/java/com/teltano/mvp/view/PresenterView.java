package com.teltano.mvp.view;

/**
 * A view that carries its own presenter, which the page holding it adds as a sub presenter.
 */
public interface PresenterView extends Presenter {
}
