package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A message of a space (personal, group, campus), as the server sends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceMessage extends SpaceMessageBase {
	private static final long serialVersionUID = 1L;

	public SpaceMessage() {
	}
}
