/*
 * Builds a PersonalMessage from the cached item under "cachePersonalMessage", marks it for
 * deletion and submits it alone to the upload queue. Without the extra, nothing happens.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.PersonalMessageCacheBean;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.model.server.PersonalMessage;

import java.util.ArrayList;
import java.util.List;

public class PersonalMessageDeleteCommand implements Command{

    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        if(intent.hasExtra("cachePersonalMessage")){
            PersonalMessageCacheBean item=(PersonalMessageCacheBean)intent.getSerializableExtra("cachePersonalMessage");
            PersonalMessage message = new PersonalMessage();
            message.message = item.messageId;
            // message_type and delete are strings on the server model, so both values pass through
            // String.valueOf. delete becomes the text "true".
            message.message_type = String.valueOf(item.getMessageType());
            message.other = item.otherId;
            message.enterprise_id = item.enterpriseId;
            message.status = item.getStatus();
            message.delete = String.valueOf(true);
            List<Object> list = new ArrayList<>();
            list.add(message);
            UploadManager.getInstance().submit(list);
        }
    }
}
