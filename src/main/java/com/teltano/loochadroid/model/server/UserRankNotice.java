/*
 * Extends MessageNotice with rank and rank time strings, read from JSON with unknown properties
 * ignored.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRankNotice extends MessageNotice{
	public String rank;
	public String rank_time;

	public UserRankNotice() {
		// Nothing to do
	}

	/**
	 * Builds a new UserRankNotice from the JSON text, or returns null after printing any
	 * exception.
	 */
	@Override
	public BaseContent parseObjectData(String json) {
		UserRankNotice notice = null;
		try {
			notice = JsonSerializer.fromJsonSafe(json, UserRankNotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notice;
	}

}
