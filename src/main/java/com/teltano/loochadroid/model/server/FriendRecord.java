package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 多人好友记录(无服务端id,仅在本地使用)
 * @see Friend
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FriendRecord implements Serializable{

	// 用于唯一标识
	public String type;
	// 好友记录
	public String record;

}
