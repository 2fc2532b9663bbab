/*
 * Extends the base server response with one field per payload type: single and list telecom users
 * and zones, follow users, enroll info and share info.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerResponse;

public class ServerResponseTopTen extends BaseServerResponse {

	public static final long serialVersionUID = 9095595567073285853L;
	public TelecomUser telecomUser;
	public TelecomUsers telecomUsers;
	public TelecomZone telecomZone;
	public TelecomZones telecomZones;
	public FollowUser followUser;
	public FollowUsers followUsers;
	public EnrollInfo enrollInfo;
	public ShareInfo shareInfo;

}
