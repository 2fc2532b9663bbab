/*
 * Collects vote entries along with the remaining vote count and an after marker.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserVoteInfoes {

	public String rest_vote_count;
	public String after;
	public List<UserVoteInfo> infoes = new Vector<UserVoteInfo>();
	
	/**
	 * Appends to the end of infoes.
	 */
	public void addInfo(UserVoteInfo userInfo){
		infoes.add(userInfo);
	}
}
