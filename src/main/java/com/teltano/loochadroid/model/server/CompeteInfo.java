/*
 * Carries every SpaceMessage field plus the other users taking part and a string-to-string vote
 * map, all filled by Jackson.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserInfo;
import java.util.List;
import java.util.Map;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A compete (PK) message: a space message with the users taking part and the vote of the current user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompeteInfo extends SpaceMessage {
	private static final long serialVersionUID = 1L;

	public List<UserInfo> otherUsers;
	public Map<String, String> userVoteInfo;
}
