/*
 * Checkable presenter contract that adds no members of its own.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.view.Presenter;

public interface SelectablePresenter<V extends Presenter> extends CheckablePresenter<V> {

}
