/*
 * Turns the cached space message found under "cache_space_message" into a server-side SpaceMessage
 * and hands it to the upload queue as a one-element list. If that extra is missing, it only logs a
 * warning.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ActivityMessageDeleteCommand implements Command{

    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        if (intent.hasExtra("cache_space_message")) {
            CacheSpaceMessage item = (CacheSpaceMessage) intent
                    .getSerializableExtra("cache_space_message");
            SpaceMessage message=new SpaceMessage();
            message.setMessage(item.messageId);
            message.setSpace_type(item.spaceType);
            message.setMessage_type(item.messageType);
            message.setEnterprise_id(item.enterpriseId);
            message.setStatus(item.status);
            // The owner comes from activityOwner, whereas SpaceMessageDeleteCommand reads the
            // owner field of the same cached type.
            message.setOwner(item.activityOwner);
            // UploadManager.submit takes a list, so the single message is wrapped in one.
            List<Object> list = new ArrayList<>();
            list.add(message);
            UploadManager.getInstance().submit(list);
        }else{
            AppLogger.warn("ActivityMessageDeleteCommand","has no message");
        }
    }
}
