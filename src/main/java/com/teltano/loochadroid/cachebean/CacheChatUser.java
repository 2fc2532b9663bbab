/*
 * Hands the three values up to MediaResource. The constructor never sets isGroup, so it stays
 * false until a caller sets it.
 */
package com.teltano.loochadroid.cachebean;

/**
 * The user to chat with or to open the space of, as a MediaResource (url = user id, title = name,
 * extra = avatar): the form that the "chat_friend" extra carries.
 */
public class CacheChatUser extends MediaResource {
	private static final long serialVersionUID = 1L;

	public boolean isGroup;

	public CacheChatUser(String userId, String name, String avatar) {
		super(userId, name, avatar);
	}
}
