/*
 * Serializable request body: the target number as text, an int type, and the message contents as a
 * list of MContent items under "mContents".
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A request to send a message to a mobile number by SMS.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SMSRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<MContent> mContents;
	public String mobile;
	public int type;
}
