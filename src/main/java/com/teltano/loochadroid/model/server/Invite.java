/*
 * Filled by Jackson. mobiles is a list of plain strings and user a single string, both null when
 * the JSON omits them.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An invitation of address book contacts (by mobile number) sent by a user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Invite implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<String> mobiles;
	public String user;
}
