/*
 * Built from the sender, the message count, the text and the group; the constructor also stamps
 * the time.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A new group message to show as a notification.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupMsgCacheBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String content;
	public String groupId;
	public String groupName;
	public String senderName;
	public String spaceCount;
	public String time;

	public GroupMsgCacheBean(String senderName, String spaceCount, String content, String groupId, String groupName) {
		this.senderName = senderName;
		this.spaceCount = spaceCount;
		this.content = content;
		this.groupId = groupId;
		this.groupName = groupName;
		// System.currentTimeMillis as a decimal string: the milliseconds since the epoch when this
		// object was made, not when the message was sent.
		this.time = String.valueOf(System.currentTimeMillis());
	}
}
