/*
 * Caches a topic message and moves it between the server model, database rows and content values.
 * applyMessage copies non-null fields from a TopicMessage, and toContentValues writes them out as
 * columns. loadFromCursor reads the same columns back; tags are stored as one comma-joined string
 * and the comment list as a JSON string. getUniqueComments derives a one-per-publisher view of the
 * comments and keeps it until setComments replaces the list. ContentList extends the content bean
 * to remember the large image URI of the first type-41 content.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.TopicMessage;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopicMessageCache extends MessageCacheBean {

    /**
     * Stored in "_tags" as one comma-joined string and split on commas when read back.
     */
    private List<String> tags; //标签
    /**
     * These counters are boxed so an unset value stays null; the getters unbox them through
     * ValueParser.unboxInt.
     */
    private Integer ownerFlags; //拥有者标志
    private Integer classify; //类别
    private Integer clickCount; //点击数
    private Integer type; //话题类型
    private TopicCommentCache.CommentList comments; //评论
    /**
     * Built lazily by getUniqueComments; null means it must be rebuilt from comments.
     */
    private TopicCommentCache.CommentList uniqueComments;//去除多条同一个人的评论

    public TopicMessageCache() {
        super(0, 15);
    }

    /**
     * The base-class hooks cast to TopicMessage, so they accept only a TopicMessage; the typed
     * methods below do the work.
     */
    @Override
    protected boolean applyMessage(SpaceMessageBase base, boolean fromCache) {
        return applyMessage((TopicMessage) base, fromCache);
    }

    @Override
    public ContentValues fillContentValues(ContentValues values, SpaceMessageBase base) {
        return toContentValues(values, (TopicMessage) base);
    }

    /**
     * Goes through newContentList, so overriding that method changes the content bean type.
     */
    @Override
    public MContentBean createContent() {
        return newContentList();
    }

    public ContentList newContentList() {
        return new ContentList();
    }

    @Override
    public boolean usesSpaceType() {
        return true;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getOwnerFlags() {
        return ValueParser.unboxInt(ownerFlags);
    }

    public void setOwnerFlags(int ownerFlags) {
        this.ownerFlags = ownerFlags;
    }

    public int getClassify() {
        return ValueParser.unboxInt(classify);
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public int getClickCount() {
        return ValueParser.unboxInt(clickCount);
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public TopicCommentCache.CommentList getComments() {
        return comments;
    }

    /**
     * Clearing uniqueComments makes the next getUniqueComments rebuild from the new list.
     */
    public void setComments(TopicCommentCache.CommentList comments) {
        this.comments = comments;
        this.uniqueComments = null;
    }

    public int getType() {
        return ValueParser.unboxInt(type);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Creates the values when null and lets the base class fill its columns before adding this
     * class's columns. Tags and comments are written only when set.
     */
    public ContentValues toContentValues(ContentValues values, TopicMessage message) {
        if (values == null)
            values = new ContentValues();
        super.fillContentValues(values, message);
        if (tags != null) MContentBean.putValue(values, "_tags", TextUtils.join(",", tags));
        MContentBean.putValue(values, "_owner_flags", ownerFlags);
        MContentBean.putValue(values, "_classify", classify);
        MContentBean.putValue(values, "_clickcount", clickCount);
        MContentBean.putValue(values, "_type", type);
        // Serialized with toJsonSafe; loadFromCursor parses the same column back into a
        // CommentList.
        if (comments != null)
            MContentBean.putValue(values, "_summary_comments_buf", JsonSerializer.toJsonSafe(comments));
        return values;
    }

    /**
     * Runs only when the base class accepts the message. Each field is replaced only when the
     * message carries it, so a partial message keeps earlier values. Example: tag "x,y" becomes
     * [x, y].
     */
    protected boolean applyMessage(TopicMessage message, boolean fromCache) {
        if (super.applyMessage(message, fromCache)) {
            if (message.getTag() != null)
                setTags(Arrays.asList(message.getTag().split(",")));
            if (message.getOwner_flag() != null)
                setOwnerFlags(ValueParser.parseInt(message.getOwner_flag()));
            if (message.getClassify() != null)
                setClassify(ValueParser.parseInt(message.getClassify()));
            if (message.getClickCount() != null)
                setClickCount(ValueParser.parseInt(message.getClickCount()));
            if (message.getType() != null)
                setType(message.getType());
            // A fresh list is built and passed through setComments so the unique view is
            // invalidated.
            if (message.comments != null) {
                TopicCommentCache.CommentList comments = new TopicCommentCache.CommentList();
                comments.addAll(message.comments);
                setComments(comments);
            }
            return true;
        }
        return false;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        if (cursor == null) return;
        super.loadFromCursor(cursor);
        int index = cursor.getColumnIndex("_tags");
        if (index != -1) {
            String tagIds = cursor.getString(index);
            if (tagIds != null)
                setTags(Arrays.asList(tagIds.split(",")));
        }
        index = cursor.getColumnIndex("_owner_flags");
        if (index != -1)
            setOwnerFlags(cursor.getInt(index));
        index = cursor.getColumnIndex("_classify");
        if (index != -1)
            setClassify(cursor.getInt(index));
        index = cursor.getColumnIndex("_clickcount");
        if (index != -1)
            setClickCount(cursor.getInt(index));
        // If parsing fails, the error is printed and the earlier comments stay in place.
        index = cursor.getColumnIndex("_summary_comments_buf");
        if (index != -1) {
            try {
                TopicCommentCache.CommentList commentList = JsonSerializer.fromJsonString(cursor.getString(index), TopicCommentCache.CommentList.class);
                setComments(commentList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        index = cursor.getColumnIndex("_type");
        if (index != -1)
            setType(cursor.getInt(index));
    }

    /**
     * Keeps the first comment of each publisher id, in list order, and caches the result. Example:
     * comments by A, B, A give A, B. Items that are not TopicCommentCache are skipped, and a null
     * or empty list yields an empty result.
     */
    public TopicCommentCache.CommentList getUniqueComments() {
        if (uniqueComments == null) {
            uniqueComments = new TopicCommentCache.CommentList();
            Set<String> privateMessagePublisherIds = new HashSet<>();
            TopicCommentCache.CommentList commentList = getComments();
            if (commentList != null && commentList.size() > 0) {
                for (Cacheable cacheable : commentList.getItems()) {
                    if (cacheable instanceof TopicCommentCache) {
                        TopicCommentCache comment = (TopicCommentCache) cacheable;
                        CachePublisher publisher = comment.publisher;
                        if (!privateMessagePublisherIds.contains(publisher.publisherId)) {
                            privateMessagePublisherIds.add(publisher.publisherId);
                            uniqueComments.add(comment);
                        }
                    }
                }
            }
        }
        return uniqueComments;

    }

    /**
     * Turns on message title and photo in the base bean and adds largeImage, stored in the
     * "_large_image" column.
     */
    public static class ContentList extends MContentBean {

        @Deprecated
        private String imageKey;
        public String largeImage; //大图地址

        public ContentList() {
            setMessageTitleEnabled(true);
            setPhotoEnabled(true);
        }

        @Override
        public ContentValues fillContentValues(ContentValues values, List<MContent> contents) {
            values = super.fillContentValues(values, contents);
            MContentBean.putValue(values, "_large_image", largeImage);
            return values;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean loadFrom(List<MContent> contentList) {
            // imageKey is set before delegating, so collectContent calls made afterwards can match
            // against it. A null list returns false and leaves imageKey unchanged.
            if (contentList != null) {
                // remember the item key of the first content of type 41
                for (MContent content : contentList) {
                    int type = ValueParser.parseInt(content.getType());
                    if (41 == type) {
                        imageKey = content.getItem();
                        break;
                    }
                }
                return super.loadFrom(contentList);
            }
            return false;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void collectContent(MContent content, Set<GoodsItem> outSet) {
            super.collectContent(content, outSet);
            // Only content whose item equals imageKey sets largeImage, taken from its base cast to
            // SyncFile.
            if (imageKey != null && imageKey.equals(content.getItem())) {
                largeImage = ((SyncFile) content.getBase()).uri;
            }
        }


        @Override
        public void readFromCursor(Cursor cursor) {
            // largeImage is read only when the column exists.
            super.readFromCursor(cursor);
            int index = cursor.getColumnIndex("_large_image");
            if (index != -1)
                largeImage = cursor.getString(index);
        }
    }

}
