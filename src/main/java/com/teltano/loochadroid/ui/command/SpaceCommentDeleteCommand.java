/*
 * Rebuilds a Comment from the CacheRecord under "cache_space_comment" and submits it alone to the
 * upload queue. If the extra is missing, it logs a warning.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheRecord;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class SpaceCommentDeleteCommand implements Command{

    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        if (intent.hasExtra("cache_space_comment")) {
            CacheRecord cache = (CacheRecord) intent
                    .getSerializableExtra("cache_space_comment");
            Comment item=new Comment();
            // CacheRecord's general fields carry the comment: title holds its id, link the parent
            // space message, type the status, content the message type, imageUrl the enterprise id
            // and thumbUrl the group id. SpaceCommentResendCommand reads them the same way.
            item.setId(cache.title);
            item.relatedSpaceMessageId=cache.link;
            item.status=cache.type;
            item.messageType=cache.content;
            item.enterprise_id=cache.imageUrl;
            item.group_id=cache.thumbUrl;
            List<Object> list = new ArrayList<>();
            list.add(item);
            UploadManager.getInstance().submit(list);
        }else{
            AppLogger.warn("SpaceCommentDeleteCommand","has no message");
        }
    }
}
