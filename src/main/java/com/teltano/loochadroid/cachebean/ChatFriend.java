/*
 * Adds no fields; the constructor only forwards its three values to MediaResource.
 */
package com.teltano.loochadroid.cachebean;

/**
 * The friend a gift was sent by, as a MediaResource (url = user id, title = name, extra = avatar).
 */
public class ChatFriend extends MediaResource {
	private static final long serialVersionUID = 1L;

	public ChatFriend(String userId, String name, String avatar) {
		super(userId, name, avatar);
	}
}
