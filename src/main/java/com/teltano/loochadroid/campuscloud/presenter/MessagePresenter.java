/*
 * Loader-backed presenter contract limited to MessageView views, adding no members.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.MessageView;

public interface MessagePresenter<V extends MessageView> extends LoaderPresenterContract<V> {
}
