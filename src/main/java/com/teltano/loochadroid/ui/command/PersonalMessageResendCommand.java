/*
 * Resends a cached personal message. From the item under "cachePersonalMessage" it builds a
 * MessageSent addressed to the other party, pointing at the original message id and carrying the
 * original time. It then submits that with the body's sync items.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.cachebean.PersonalMessageCacheBean;
import com.teltano.loochadroid.model.server.MessageSent;

import java.util.List;

public class PersonalMessageResendCommand implements Command{

    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        if (intent.hasExtra("cachePersonalMessage")) {
            PersonalMessageCacheBean notification = (PersonalMessageCacheBean) intent
                    .getSerializableExtra("cachePersonalMessage");
            // Only items with status 1 and a non-empty otherId are resent; anything else is
            // ignored.
            if(notification.getStatus()== 1 && !TextUtils.isEmpty(notification.otherId)){
                MessageSent message = new MessageSent();
                message.type = notification.getMessageType();
                // enterpriseId is fixed at "1" instead of being taken from the cached item.
                message.enterpriseId = "1";
                message.reSendSourceId = notification.messageId;
                message.sendTime = String.valueOf(notification.getTime());
                message.addReceiver(notification.otherId);
                List<Object> list = notification.messageBody.getSyncItems();
                // An empty sync-item list means nothing is submitted.
                if (!list.isEmpty()) {
                    UploadManager.getInstance().submit(message, list);
                }
            }
        }
    }
}
