/*
 * Extends the common response with two optional fields; whichever one the server left out stays
 * null.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The gossip server's answer: one chat or a page of chats.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GpResponse extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public GpChat chat;
	public GpChats chats;
}
