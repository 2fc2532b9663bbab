package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.MessageView;

/**
 * Settings screen of a one-to-one chat.
 */
public interface ISingleChatRoomSettingsView extends MessageView {
}
