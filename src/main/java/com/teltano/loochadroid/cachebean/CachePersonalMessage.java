/*
 * Public fields filled by name. status and conversationType are ints and failTime is a long, and
 * each stays 0 when the JSON lacks it.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A personal message row as the chat list shows it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CachePersonalMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String content;
	public int conversationType;
	public String displayTime;
	public String enterpriseId;
	public long failTime;
	public String messageType;
	public String otherId;
	public String serverId;
	public int status;
}
