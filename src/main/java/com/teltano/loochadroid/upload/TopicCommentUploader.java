/*
 * Handles TopicComment entries of a delete batch. saveLocal casts the item and removes it from the
 * local comment store through the CommentDao taken from ProcessorRegistry.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.campuscloud.dao.CommentDao;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

public class TopicCommentUploader extends CommentDeleteHandler {
    @Override
    public void saveLocal(Object e) throws Exception {
        // The cast throws ClassCastException for any item that is not a TopicComment.
        saveComment((TopicComment) e);
    }

    public void saveComment(TopicComment comment) throws Exception{
        CommentDao dataDao = ProcessorRegistry.getProcessor(CommentDao.class);
        dataDao.remove(comment);
    }


    @Override
    public Class getEntityClass() {
        return TopicComment.class;
    }
}
