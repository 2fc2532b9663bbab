/*
 * BaseServerResponse variant whose only added field, read from the JSON key "actions", holds an
 * ActionCredits.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Server response carrying actions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseCredit extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public ActionCredits actions;
}
