/*
 * Carries a group's location data as strings: coordinates, a landmark tag, a weekly recommendation
 * count and a distance. It has no id of its own, so getId returns null and getDisabled always
 * returns "false". parseObjectData builds one from JSON.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupLoc extends BaseContent implements ServerEntity<String>,Serializable {

	public static final long serialVersionUID = -4570751861090817607L;

	/**
	 * Discovery modes: 0 selects nearby groups, 1 selects nearby popular ones.
	 */
	public static final int RECOMMEND_GROUP_NEARBY_DISTANCE = 0;// 发现内容：附近
    public static final int RECOMMEND_GROUP_NEARBY_HOT = 1;  //发现内容：附近热门

	public String x;
	public String y;
	public String loc_tag; //知名地标
	public String  week_count;  //id 对应的群一周之内的推荐数
	public String  distance; //距离

	public GroupLoc()
	{

	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getDisabled() {
		return "false";
	}

	@Override
	public BaseContent parseObjectData(String json) {
		GroupLoc data = null;
		try {
			data = JsonSerializer.fromJsonSafe(json, GroupLoc.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
