/*
 * BaseServerResponse variant adding one IdList field read from the JSON key "idList"; null when
 * absent.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Server response carrying idList.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseIdList extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public IdList idList;
}
