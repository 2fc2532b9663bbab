/*
 * Campus reply envelope: BaseServerResponse's status and message, plus one field for each payload
 * kind, such as school info, nearby users, relations, graphs, blocked users, student and app
 * infos. Jackson fills only the fields present in the JSON, and the rest stay null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.AccostBlockUsers;
import com.teltano.loochadroid.model.server.campus.AppInfos;
import com.teltano.loochadroid.model.server.campus.CampusStudent;
import com.teltano.loochadroid.model.server.campus.CompleteGraphs;
import com.teltano.loochadroid.model.server.campus.SchoolInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CampusServerResponse extends BaseServerResponse{
	public static final long serialVersionUID = -6327665970175210240L;
	public SchoolInfo schoolInfo;
	public WordMessage wordMessage;
	public UsersNearBy usersNearBy;
	public Relation relation;
	public Relations relations;
	public GTypes gtypes;
	public CompleteGraphs completeGraphs;	;
	public AccostBlockUsers accostBlockUsers;
	public CampusStudent campusStudent;
	public AppInfos appInfos;

}
