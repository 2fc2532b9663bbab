/*
 * Cursor-fed comment list that can add a comment with a MediaResource attachment, set the input
 * hint, toggle commenting, clear all comments and expose its CommentView.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.ui.view.CommentView;
import com.teltano.mvp.view.GenericView;

public interface CommentListView extends GenericView<Cursor> {

    public void addComment(MediaResource attachment);

    public void setHint(String hint);

    public void setCommentEnabled(boolean enabled);

    public CommentView getCommentView();

    public void clearComments();

}
