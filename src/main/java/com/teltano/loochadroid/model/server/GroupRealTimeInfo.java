/*
 * Filled by Jackson, with unknown keys skipped. member_count stays a string and loc is a nested
 * GroupLoc, null when absent.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The live state of a group: members, announcement and place.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupRealTimeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String announcement;
	public GroupLoc loc;
	public String member_count;
}
