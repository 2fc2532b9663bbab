/*
 * Serializable holder of one text field mapped from the JSON key "message"; unknown keys are
 * skipped rather than failing the parse.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A request message sent with a group join request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String message;
}
