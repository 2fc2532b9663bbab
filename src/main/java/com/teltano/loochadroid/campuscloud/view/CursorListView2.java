/*
 * Cursor-fed list of topic messages with paging, search, checked items and an edit mode; items go
 * in and out as TopicMessageCache objects or are addressed by string id, and both paging and
 * search take an int direction.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CommentCache;
import com.teltano.loochadroid.cachebean.MessageCacheBean;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.mvp.view.GenericView;

import java.util.List;
import java.util.Set;

public interface CursorListView2 extends GenericView<Cursor> {

    public void loadPage(int direction, boolean scrollToStart, int limit, int mode);

    public void showSelection(MessageCacheBean item, CommentCache comment);

    public void addItem(TopicMessageCache topic);

    public void searchItems(String text, int direction, boolean refreshingFlag);

    /**
     * Checks or unchecks one item by its string id, whereas setSelectedIds replaces the whole
     * selection at once.
     */
    public void setChecked(String id, boolean checked);

    public void setItems(List<TopicMessageCache> sections);

    public void appendItems(List<TopicMessageCache> sections, boolean inTop);

    public void setSelectedIds(Set<String> ids);

    public void removeItem(String id);

    public void setEditMode(boolean editMode);

}
