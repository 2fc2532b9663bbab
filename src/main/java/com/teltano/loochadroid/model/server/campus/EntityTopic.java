/*
 * CollectionBase page of TopicMessage items; getList returns the list read from the JSON key
 * "messages", null when that key is absent.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of topic messages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityTopic extends CollectionBase<TopicMessage> {
	private static final long serialVersionUID = 1L;

	public List<TopicMessage> messages;

	@Override
	public List<TopicMessage> getList() {
		return messages;
	}
}
