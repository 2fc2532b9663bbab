/*
 * One type record bound from JSON, with all fields as strings and unknown keys ignored.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GType {

	public static final String GIFT_TYPE_SPECIAL = "1";
	public String id;
	public String name;
	public String time;
	public String disabled;

}
