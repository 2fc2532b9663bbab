/*
 * Declares a MessageView that shows a chat room from a GroupCache and a Bitmap supplied
 * separately.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.graphics.Bitmap;

import com.teltano.loochadroid.cachebean.GroupCache;
import com.teltano.mvp.view.MessageView;

public interface ChatRoomAvatarView extends MessageView {
    void showChatRoom(GroupCache groupCache);
    void showBitmap(Bitmap bitmap);
}
