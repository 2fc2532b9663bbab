/*
 * Gossip chats come under the key chats. Unlike Myspace, the list is not preset, so getList
 * returns null when the key is missing.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of gossip chats.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GpChats extends CollectionBase<GpChat> {
	private static final long serialVersionUID = 1L;

	public List<GpChat> chats;

	@Override
	public List<GpChat> getList() {
		return chats;
	}
}
