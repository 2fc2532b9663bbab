/*
 * Extends the comment cache with related ids and a flag for topic comments. These are loaded from
 * a TopicComment or a cursor and written back as the "_ref_ids" and "_flag" columns. CommentList
 * is the list type that builds these items.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.campus.TopicComment;

import java.util.Arrays;
import java.util.List;

public class TopicCommentCache extends CommentCache<TopicComment> {

    public List<String> refIds;//关联Id(以逗号隔开)
    private Integer flag;//标识

    @Override
    protected boolean loadFrom(TopicComment comment, boolean fromCache) {
        if (super.loadFrom(comment, fromCache)) {
            if (comment.ref_ids != null)
                refIds = Arrays.asList(comment.ref_ids.split(","));
            setFlag(comment.flag);
            return true;
        }
        return false;
    }

    @Override
    public ContentValues toContentValues(ContentValues values, TopicComment comment) {
        values = super.toContentValues(values, comment);
        // Ref ids are joined with commas to match the split in loadFrom and loadFromCursor.
        if (refIds != null)
            MContentBean.putValue(values, "_ref_ids", TextUtils.join(",", refIds));
        MContentBean.putValue(values, "_flag", flag);
        return values;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        if (cursor == null) return;
        super.loadFromCursor(cursor);
        int index = cursor.getColumnIndex("_ref_ids");
        if (index != -1) {
            String tagIds = cursor.getString(index);
            if (tagIds != null)
                refIds = Arrays.asList(tagIds.split(","));
        }
        index = cursor.getColumnIndex("_flag");
        if (index != -1)
            setFlag(cursor.getInt(index));
    }

    public static class CommentList extends CacheBeanList<TopicComment, TopicCommentCache> {
        @Override
        public TopicCommentCache createItem() {
            return createComment();
        }

        public TopicCommentCache createComment() {
            return new TopicCommentCache();
        }
    }
}
