/*
 * Server entity that adds only an accept string to the BaseServerEntity fields.
 */
package com.teltano.loochadroid.model.server;

public class ResponseRequest extends BaseServerEntity {
	public String accept;
}
