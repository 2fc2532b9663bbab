/*
 * ServerEntity implementation whose id is text while owner, uId, time and update are numeric and
 * default to 0 when absent.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A member of a chat room: the user (uId), the chat room owner (owner), and when the member joined
 * (time) and was last updated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomMember implements ServerEntity<String>, Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public long owner;
	public long uId;
	public String name;
	public String avatar;
	public String nick;
	public boolean disabled;
	public long time;
	public long update;

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Turns the primitive flag into "true" or "false", so unlike UserEntity it never returns null;
	 * a JSON without "disabled" yields "false".
	 */
	@Override
	public String getDisabled() {
		return String.valueOf(disabled);
	}
}
