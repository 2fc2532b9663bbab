/*
 * Loader presenter contract for a one-to-one chat's settings screen, with a single click entry
 * point.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.ISingleChatRoomSettingsView;

/**
 * Runs the option rows of a one-to-one chat's settings, told apart by view id.
 */
public interface ISingleChatRoomSettingsPresenter<V extends ISingleChatRoomSettingsView> extends BaseViewPresenter<V> {
    /**
     * Receives the id of the clicked option row.
     */
    void onViewClick(int viewId);
}
