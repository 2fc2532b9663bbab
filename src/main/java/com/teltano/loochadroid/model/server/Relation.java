/*
 * Jackson-mapped record of one relation row, extending BaseServerEntity; every field is kept as
 * text, and unknown JSON keys are skipped rather than failing the parse.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The relation between the current user and another user (state as the server gives it).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Relation extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String avatar;
	public String name;
	public String state;
	public String update;
	public String user_id;
}
