/*
 * Holds one member entry of an activity as a ServerEntity keyed by the user id.
 */
package com.teltano.loochadroid.campuscloud.constellation;

import com.teltano.loochadroid.model.server.ServerEntity;

/**
 * A member of an activity's result list: the user, the activity and message it belongs to, and
 * whether the user signed up (type 0) or plays.
 */
public class ActivityMember implements ServerEntity<String> {
	public String activityId;
	public String messageId;
	public String userId;
	public String enterpriseId;
	public String name;
	public String avatar;
	public String verifyState;
	public int type;

	public String getUserId() {
		return userId;
	}

	@Override
	public String getId() {
		// The user id serves as the entity id.
		return userId;
	}

	@Override
	public String getDisabled() {
		// Always null; this entity carries no disabled state.
		return null;
	}
}
