/*
 * Resends a comment by rebuilding its parent SpaceMessage and attachments from local storage.
 * execute maps the cached record onto a Comment, findSpaceMessage reads the parent's row, and
 * buildContents gathers the comment's text and media. The parent carrying that single comment is
 * then submitted with no listener. Both helpers choose their data source with
 * SpaceMessageUploader.isPermanentError on the message type, so they read the same store. If the
 * parent row is not found, nothing is submitted.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheRecord;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.upload.SpaceMessageUploader;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.InformationCacheProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SpaceCommentResendCommand implements Command{

    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        if (intent.hasExtra("cache_space_comment")) {
            CacheRecord cache = (CacheRecord) intent
                    .getSerializableExtra("cache_space_comment");
            Comment item=new Comment();
            item.setId(cache.title);
            item.relatedSpaceMessageId=cache.link;
            item.status=cache.type;
            item.messageType=cache.content;
            item.enterprise_id=cache.imageUrl;
            item.group_id=cache.thumbUrl;
            // cache.link is the parent message id and cache.content its message type, matching the
            // fields set on the comment above.
            SpaceMessage message = findSpaceMessage(context,cache.link,cache.content);
            if(message!=null) {
                List<Comment> comments=new ArrayList<>();
                comments.add(item);
                message.setComments(comments);
                List<Object> contents = buildContents(cache.title,cache.summary,cache.content);
                UploadManager.getInstance().submit(message,contents,null);
            }
        }
    }

    /**
     * Returns null when the cursor is null or has no rows. In the isPermanentError case, space
     * type, enterprise id and owner are fixed at "0", "1" and the logged-in user. Otherwise they
     * come from the _space_type, _enterprise_id and _owner_id columns of the first row.
     */
    private SpaceMessage findSpaceMessage(Context context, String messageId,String messageType){
        //区别type
        SpaceMessage message = null;
        boolean isPermanentMsg = SpaceMessageUploader.isPermanentError(messageType);
        Cursor cursor = null;
        if(isPermanentMsg){
            cursor = InformationCacheProcessor.getInstance().queryContentCursor(context, messageId);
        } else {
            cursor = SpaceMessageProcessor3.getInstance().queryMessagesBySpace(context, messageId);
        }
        if (cursor!=null) {
            if (cursor.moveToFirst()) {
                String space_type = isPermanentMsg?String.valueOf(0):cursor.getString(cursor
                        .getColumnIndex("_space_type"));
                String enterprise_id = isPermanentMsg?"1":cursor.getString(cursor
                        .getColumnIndex("_enterprise_id"));
                String owner = isPermanentMsg?LoochaSettings.getLoginUserId():cursor.getString(cursor
                        .getColumnIndex("_owner_id"));
                message=new SpaceMessage();
                message.setSpace_type(space_type);
                message.setMessage_type(messageType);
                message.setOwner(owner);
                message.setMessage(messageId);
                message.setEnterprise_id(enterprise_id);
            }
            // Closed after the first row is read, whether or not a row was found.
            cursor.close();
        }
        return message;
    }

    /**
     * comment_id is the comment's own id (cache.title), so media are looked up by the comment, not
     * by its parent message.
     */
    private List<Object> buildContents(String comment_id,String original_summary,String messageType) {
        List<Object> contents = new ArrayList<>();
        List<MContent> mContents;
        if (SpaceMessageUploader.isPermanentError(messageType)) {
            mContents = InformationCacheProcessor.getInstance().queryMContentsByParent(comment_id);
        } else {
            // The summary text is added first, and only in this branch; the isPermanentError
            // branch relies on the queried contents alone.
            if (!StringUtils.isBlank(original_summary))
                contents.add(original_summary);
            mContents = SpaceMessageProcessor3
                    .getInstance().getMediaMContents(comment_id);
        }
        if (mContents!=null && !mContents.isEmpty()) {
            for (MContent mc : mContents) {
                // Contents of type "7" hold a SyncFile base and are wrapped in a SyncFileCache
                // with its local uri and the constant 1. All other contents pass through
                // unchanged.
                if(String.valueOf(7).equals(mc.getType())){
                    SyncFile file=((SyncFile) mc.getBase());
                    contents.add(new SyncFileCache(file.local_uri,file,1));
                }else
                    contents.add(mc);
            }
        }
        return contents;
    }
}
