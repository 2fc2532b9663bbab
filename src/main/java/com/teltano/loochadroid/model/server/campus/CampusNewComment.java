/*
 * Server reply holding the comments and replies for one space message, exposed to the shared
 * CollectionBase handling as one flat list. getList merges comments and then comment_reply into
 * totalComments, tagging each entry with a flag and the owning message_id.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class CampusNewComment extends CollectionBase<TopicComment> {
    public static final long serialVersionUID = 8740601662082329384L;
    public List<TopicComment> comments;
    public List<TopicComment> comment_reply;
    public String message_id;
    public SpaceRealtimeInfo realtimeInfo;
    @Deprecated
    @JsonIgnore
    public List<TopicComment> totalComments;

    /**
     * The after cursor reuses the base index value, and the before cursor below reuses the all
     * value.
     */
    @Override
    public String getAfter() {
        return getIndex();
    }

    @Override
    public String getBefore() {
        return getAll();
    }

    @Override
    public List<TopicComment> getList() {
        // The list is built only on the first call, and later calls return the cached list, so
        // later changes to comments or comment_reply do not show. A null part is skipped, so two
        // null parts give an empty list.
        if (totalComments == null) {
            totalComments = new ArrayList<TopicComment>();
            if (comments != null) {
                for (TopicComment entity : comments) {
                    // flag 0 marks entries from comments and 1 marks entries from comment_reply;
                    // for example, 2 comments and 1 reply give flags 0, 0, 1 in that order.
                    entity.flag = 0;
                    entity.relatedSpaceMessageId = message_id;
                }
                totalComments.addAll(comments);
            }
            if (comment_reply != null) {
                for (TopicComment entity : comment_reply) {
                    entity.flag = 1;
                    entity.relatedSpaceMessageId = message_id;
                }
                totalComments.addAll(comment_reply);
            }
        }
        return totalComments;
    }
}
