/*
 * Exposes id and disabled both as public fields, which Jackson fills, and through getters and
 * setters that read and write those same fields. disabled stays a string, so callers compare its
 * text.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Common base of the server's records: a string id and the disabled flag ("true"/"1" when the
 * record has been removed on the server).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseServerEntity implements ServerEntity<String>, Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String disabled;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}
}
