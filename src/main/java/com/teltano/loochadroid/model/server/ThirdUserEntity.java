/*
 * Carries a nick, name and avatar for a user, read from JSON with unknown properties ignored.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdUserEntity extends BaseContent implements Serializable{

	public static final long serialVersionUID = -1648722073847915198L;
	public String nick;  //昵称
	public String name;
	public String avatar;  //头像
	
	public ThirdUserEntity() {
		// Nothing to do
	}

	/**
	 * The covariant return type gives callers a ThirdUserEntity without a cast. The result is null
	 * if parsing throws.
	 */
	@Override
	public ThirdUserEntity parseObjectData(String json) {
		ThirdUserEntity thirdUserEntity = null;
		try {
			thirdUserEntity = JsonSerializer.fromJsonSafe(json, ThirdUserEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thirdUserEntity;
	}
	
}
