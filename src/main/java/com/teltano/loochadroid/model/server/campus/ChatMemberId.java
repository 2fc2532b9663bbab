/*
 * Chat member record: ownerId is a primitive long that defaults to 0, while time is a boxed Long
 * that stays null when absent.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A member id of a chat room with the time it joined.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMemberId implements Serializable {
	private static final long serialVersionUID = 1L;

	public long ownerId;
	public Long time;
}
