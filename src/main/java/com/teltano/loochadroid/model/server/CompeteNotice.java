/*
 * MessageNotice with two pictures, a compete id and an owner id. parseObjectData parses JSON into
 * a CompeteNotice, logging and returning null when parsing throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompeteNotice extends MessageNotice {
	
	public String owner_pic;
	public String other_pic;
	public String compete_id;
	public String owner_id;
	
	@Override
	public BaseContent parseObjectData(String content) {
		try {
			return JsonSerializer.fromJsonSafe(content, CompeteNotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
