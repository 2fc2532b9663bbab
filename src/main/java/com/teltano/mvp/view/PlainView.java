/*
 * A view type that adds nothing beyond getPresenter from the Presenter interface.
 */
package com.teltano.mvp.view;

public interface PlainView extends Presenter{

}
