/*
 * Supplies campus-specific storage hooks for creating a space message: each hook routes the
 * message, its first comment, or a bare id-only message to the space-message or comment data
 * processor obtained from ProcessorRegistry.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.campuscloud.dao.CommentDao;
import com.teltano.loochadroid.campuscloud.dao.SpaceMessageBaseDao;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

public class CampusSpaceMessageCreateTask extends SpaceMessageCreateTask {

    @Override
    protected void onSaved(SpaceMessage message) {
        ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).add2(message);
    }

    @Override
    protected void onCommentSaved(SpaceMessage message) {
        // Only the first comment is used; an empty comment list throws IndexOutOfBoundsException.
        Comment comment = message.getComments().get(0);
        // The comment takes the message's owner and getMessage value before it is stored.
        comment.ownerId = message.getOwner();
        comment.relatedSpaceMessageId = message.getMessage();
        ProcessorRegistry.getProcessor(CommentDao.class).add2(comment);
    }

    @Override
    protected void onPending(SpaceMessage message, String id) {
        ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).addMessage(message, id);
    }

    @Override
    protected void onFailed(SpaceMessage message, String id) {
        // A fresh SpaceMessage carrying only the id is enough for removal, so the message argument
        // itself is not used here.
        SpaceMessage spaceMessage = new SpaceMessage();
        spaceMessage.setMessage(id);
        ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).remove((ServerEntity) spaceMessage);
    }

    @Override
    protected void onRetry(SpaceMessage message, String id) {
        Comment comment = message.getComments().get(0);
        ProcessorRegistry.getProcessor(CommentDao.class).addComment(comment, id);
    }
}
