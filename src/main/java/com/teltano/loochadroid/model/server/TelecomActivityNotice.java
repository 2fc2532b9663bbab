/*
 * Extends MessageNotice with three activity id strings. Instances are read from JSON, ignoring
 * unknown properties.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomActivityNotice extends MessageNotice{

	public static final long serialVersionUID = -7649724508868204020L;
	
	public String activity_group_id;
	public String activity_record_id;
	public String activity_id;
	
	public TelecomActivityNotice() {
		// Nothing to do
	}

	/**
	 * Builds a new TelecomActivityNotice from the JSON text. Any exception is printed and null is
	 * returned, so callers must check the result.
	 */
	@Override
	public BaseContent parseObjectData(String json) {
		TelecomActivityNotice notice = null;
		try {
			notice = JsonSerializer.fromJsonSafe(json, TelecomActivityNotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notice;
	}

	
	
}
