/*
 * Cursor-fed comment screen that jumps to a comment by position or id, toggles commenting, exposes
 * its CommentView and sets title text with left and right resource ids.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.loochadroid.ui.view.CommentView;
import com.teltano.mvp.view.GenericView;

public interface CommentCursorView extends GenericView<Cursor> {

    public void showCommentAt(String name, int position, int count);

    public void setCommentsEnabled(boolean value);

    public void scrollToId(long id);

    public CommentView getCommentView();

    public void setTitleMenuText(CharSequence title, int resLeft, int resRight);

}
