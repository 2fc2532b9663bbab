/*
 * Holds the parts of a campus activity reply from the server in public fields, one per kind of
 * payload: activity info, realtime state, participants, new-activity entries, group
 * recommendations, relations, pictures, adverts, home page HTML, rewards and others. It adds no
 * logic to BaseServerResponse, so callers read whichever fields a reply filled and treat the rest
 * as possibly null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfoes;
import com.teltano.loochadroid.model.server.campus.ActivityNewUser;
import com.teltano.loochadroid.model.server.campus.ActivityRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityUserInfoes;
import com.teltano.loochadroid.model.server.campus.AdvertInfoes;
import com.teltano.loochadroid.model.server.campus.GroupRecommends;
import com.teltano.loochadroid.model.server.campus.HomeHtmls;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfoes;

/**
 * 活动返回数据
 * 
 */
public class ServerResponseCampusActivity extends BaseServerResponse {

	/**
	 * Fixed serialization id; changing it stops previously serialized instances from being read
	 * back.
	 */
	public static final long serialVersionUID = 3291948068441816682L;

	public ScissorsInfo scissorsInfo;
	public ActivityInfo info;
	public ActivityRealtimeInfo realtimeInfo;
	public ActivityUserInfoes users;
	public ActivityNewInfo activityNewInfo;
	public ActivityNewUser activityNewUser;
	public ActivityNewInfoes activityNewInfoes;
	public GroupRecommends groupRecommends;
	public Relations relations;
	public TelecomPicInfos telecomPicInfos;
	public AdvertInfoes advertInfoes;
	public HomeHtmls homeHtmls;
	public Reward reward;
	public TelecomPwdAdvertInfoes telecomAdverts;

}
