/*
 * BaseServerResponse variant adding one User field read from the JSON key "user"; null when
 * absent.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Server response carrying user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseUser extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public User user;
}
