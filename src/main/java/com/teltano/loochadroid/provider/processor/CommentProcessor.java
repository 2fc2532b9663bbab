/*
 * Entity processor for Comment types that adds a comment under a selection string and deletes one
 * by its id.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.Comment;

public interface CommentProcessor<E extends Comment> extends EntityProcessor<E> {
    public void addComment(E comment, String selection);

    public void deleteComment(String comment_id);

}
