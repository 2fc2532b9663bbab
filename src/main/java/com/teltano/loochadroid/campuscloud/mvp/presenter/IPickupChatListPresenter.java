package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.IPickupChatListView;

/**
 * Loads the pickup conversations and deletes one of them.
 */
public interface IPickupChatListPresenter<V extends IPickupChatListView> extends BaseViewPresenter<V> {
    /**
     * Deletes the conversation with that user, with its messages up to the given time.
     */
    void deleteConversation(String otherId, String time);
}
