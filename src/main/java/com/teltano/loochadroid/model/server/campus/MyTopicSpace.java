/*
 * Collection of TopicMessage entries for CollectionBase. The private list starts empty, and
 * getList returns it without copying.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的话题
 */

public class MyTopicSpace extends CollectionBase<TopicMessage> {
    private List<TopicMessage> messages = new ArrayList<TopicMessage>();
    @Override
    public List<TopicMessage> getList() {
        return messages;
    }
}
