/*
 * Removes a comment on local save. If SpaceMessageUploader counts the comment's message type as a
 * permanent error, the comment row is deleted from the cache database and listeners are notified.
 * Otherwise CommentSync's own removal runs.
 */
package com.teltano.loochadroid.upload;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.provider.processor.InformationCacheProcessor;

public class CommentUploadTask extends CommentSync {
    @Override
    public void saveLocal(Object action) throws Exception{
        removeComment((Comment) action);
    }

    @Override
    public void removeComment(Comment action) throws Exception{
        if (SpaceMessageUploader.isPermanentError(action.messageType)) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            InformationCacheProcessor.getInstance().deleteCommentRow(action.relatedSpaceMessageId, action.getId(), db);
            // This notification comes after the delete, so listeners reload without the row.
            InformationCacheProcessor.getInstance().notifyInsertChanged(null);
        } else {
            super.removeComment(action);
        }
    }
}
