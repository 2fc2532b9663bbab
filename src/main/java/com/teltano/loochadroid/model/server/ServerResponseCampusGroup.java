/*
 * Extends the group reply with chat room members, messages and group tags, so one object carries
 * the inherited group, group list, chat room and realtime fields alongside these
 * chat-room-specific ones.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ChatRoomMember;
import com.teltano.loochadroid.model.server.campus.ChatRoomMembers;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessages;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.model.server.campus.GroupOwnTags;

public class ServerResponseCampusGroup extends ServerResponseGroup {

	/**
	 * Own id, separate from the parent's public one.
	 */
	private static final long serialVersionUID = 806788959702677159L;

	/** 群成员列表 */
	public ChatRoomMembers chatRoomMembers;
	/** 讨论组成员 */
	public ChatRoomMember chatRoomMember;

	public ChatRoomMessage chatRoomMessage;

	public ChatRoomMessages chatRoomMessages;

	public GroupOwnTags groupOwnTags;

	public GroupOwnTag groupOwnTag;

}
