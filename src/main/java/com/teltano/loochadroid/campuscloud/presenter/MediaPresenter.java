/*
 * Extends the list presenter contract with an event callback and a media URL accessor.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.view.Presenter;

public interface MediaPresenter<V extends Presenter> extends BaseListPresenter<V> {
    public void onResult(int eventID);

    public String getMediaUrl();
}
