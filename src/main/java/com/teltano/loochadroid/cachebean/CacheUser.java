/*
 * Builds a FriendCache from id, name and avatar. getName reads FriendCache's name field, so it
 * returns whatever that class stored there.
 */
package com.teltano.loochadroid.cachebean;

/**
 * A user shown with an avatar: FriendCache under the name that the list screens use, made from
 * id, name and avatar.
 */
public class CacheUser extends FriendCache {
	private static final long serialVersionUID = 1L;

	public CacheUser(String userId, String name, String avatar) {
		super(userId, name, avatar);
	}

	public String getName() {
		return name;
	}
}
