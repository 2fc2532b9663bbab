/*
 * Wraps a single chat room info object used to sync a user's chat room state from the server.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;

/**
 * 用户聊天室返回数据同步
 *
 */
public class ServerResponseChatRoom extends BaseServerResponse {

	private static final long serialVersionUID = -2123396769724743479L;

	public ChatRoomInfo chatRoomInfo;
}
