/*
 * BaseServerEntity push record naming a chat room and its owner, with the recipients as a list of
 * long ids, a type int and time text.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A chat room push: the chat room, its owner and the users it goes to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatPush extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public List<Long> ids;
	public String name;
	public long ownerId;
	public String time;
	public int type;
	public String userId;
}
