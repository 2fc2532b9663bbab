/*
 * Declares the view of the pickup list, which receives every cursor that PickupChatListPresenter's
 * loader returns.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.MessageView;

/**
 * List of the pickup (accost) conversations; the presenter hands it each cursor it loads.
 */
public interface IPickupChatListView extends MessageView {
    void onDataLoaded(Cursor data);
}
