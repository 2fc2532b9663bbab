/*
 * Declares a MessageView with one method, which displays a ChatRoomInfo model object.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.mvp.view.MessageView;

public interface ChatRoomView extends MessageView {
    void showChatRoomInfo(ChatRoomInfo chatRoomInfo);
}
