/*
 * Serializable record with no fields of its own; Jackson skips every key of the JSON mapped onto
 * it.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A vote of a user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserVoteInfo implements Serializable {
	private static final long serialVersionUID = 1L;


}
