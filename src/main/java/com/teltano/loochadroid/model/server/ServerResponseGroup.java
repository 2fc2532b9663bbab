/*
 * Holds group replies: one group, a list of groups, chat rooms, a temporary group and realtime
 * group info. Jackson skips JSON properties that have no matching field instead of failing.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 群组信息返回
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseGroup extends BaseServerResponse {

	public static final long serialVersionUID = 8456710814406227881L;

	public Group group;

	public Groups groups;

	public ChatRooms chatRooms;

	public Group tempGroup;
	
	public GroupRealTimeInfo groupRealTimeInfo;

}
