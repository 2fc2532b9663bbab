package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A member of a chat room.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomMember extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String avatar;
	public String name;
	public String nick;
	public boolean owner;
	public String time;
	public String uId;
	public String update;
}
