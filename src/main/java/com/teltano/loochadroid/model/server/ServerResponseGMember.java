/*
 * BaseServerResponse variant adding one GMembers field read from the JSON key "gmembers"; null
 * when absent.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Server response carrying gmembers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseGMember extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public GMembers gmembers;
}
