/*
 * Space messages come under the key messages, and getList returns that field unchanged.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of messages of a space.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Myspace extends CollectionBase<SpaceMessage> {
	private static final long serialVersionUID = 1L;

	public List<SpaceMessage> messages;

	public Myspace() {
		// Starts empty, so a response without messages gives an empty list rather than null.
		messages = new ArrayList<SpaceMessage>();
	}

	@Override
	public List<SpaceMessage> getList() {
		return messages;
	}
}
