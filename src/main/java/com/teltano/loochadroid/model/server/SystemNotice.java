/*
 * Extends MessageNotice with three count fields kept as strings, read from JSON with unknown
 * properties ignored.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemNotice extends MessageNotice{

    public String relation_sum;
    public String pm_sum;
    public String notice_sum;
	public SystemNotice() {
		// Nothing to do
	}

	/**
	 * Builds a new SystemNotice from the JSON text. On any exception it prints the trace and
	 * returns null.
	 */
	@Override
	public BaseContent parseObjectData(String json) {
		SystemNotice notice = null;
		try {
			notice = JsonSerializer.fromJsonSafe(json, SystemNotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notice;
	}
	
}
