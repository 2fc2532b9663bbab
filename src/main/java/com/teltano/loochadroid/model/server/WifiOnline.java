/*
 * BaseServerEntity record of one online device: its code, device text and two IP addresses, all
 * kept as strings from the JSON.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A device of the user that is online on the campus wifi.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WifiOnline extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String brasIp;
	public String code;
	public String device;
	public String wanIp;
}
