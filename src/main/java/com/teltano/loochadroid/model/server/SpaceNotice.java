/*
 * Extends CompeteNotice with the fields that point a notice at a space message and its owner, and
 * parses JSON text into a new SpaceNotice.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceNotice extends CompeteNotice {

	public String web_link;//点击跳转
	public String space_type;
	public String message_id;
	public String space_owner_id;
	public String message_type;
	public SpaceRealtimeInfo realtimeInfo;

	public String boll_credit;
	public String paper;//照片投票按钮文字
	public String floor;//当前主楼的楼层数
	public String home;
	
	@Override
	public BaseContent parseObjectData(String data) {
		SpaceNotice MessageNotice = null;
		try {
			// Builds a fresh instance from the data string instead of filling this one; if
			// deserialization throws, the stack trace is printed and null is returned.
			MessageNotice = JsonSerializer.fromJsonSafe(data,SpaceNotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return MessageNotice;
	}
}
