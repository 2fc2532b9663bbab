/*
 * Presenter contract over a ContentView that adds, removes and clears CommentCache,
 * TopicMessageCache and TopicCommentCache entries. It shows hints, results, names and empty or
 * loading states. It also declares the actions on a topic, its comments and related topics:
 * praise, share, open, reply target, delete, floor expansion, tag search, image and publisher
 * display.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.cachebean.CommentCache;
import com.teltano.loochadroid.cachebean.TopicCommentCache;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.mvp.view.ContentView;

public interface ContactListView<V extends ContentView> extends ItemPresenter<V>{
    void clear();
    /**
     * removeComment is the one add or remove method that returns a boolean result.
     */
    boolean removeComment(CommentCache commentCache);
    void removeTopicMessage(TopicMessageCache topicMessageCache);
    void addTopicMessage(TopicMessageCache topicMessageCache);
    void addTopicComment(TopicCommentCache topicCommentCache);
    void addComment(CommentCache commentCache);
    void showHint(String hint);
    void showResult(String attributeString,String key);
    /**
     * Varargs, so callers may pass any number of names; passing none gives an empty array.
     */
    void showNames(String ... names);
    void showEmpty();
    void hideEmpty();
    void showLoading();
    /**
     * The comment the editor replies to; null replies to the topic itself.
     */
    void setReplyTarget(TopicCommentCache comment);
    void showCommentBar();
    void praiseTopic();
    void shareTopic();
    void praiseRelevantTopic(String messageId);
    void shareRelevantTopic(TopicMessageCache topic);
    void openTopic(TopicMessageCache topic);
    /**
     * Returns whether the long click was handled here.
     */
    boolean onCommentLongClick(TopicCommentCache comment);
    void deleteComment(TopicCommentCache comment);
    void expandFloor(String commentId, String floorId);
    void searchTags(String[] tags);
    void showImage();
    void showPublisher();

}
