/*
 * Serializable server entity for a message result, holding public string fields. getId returns the
 * id through getEntityId, and getDisabled returns the raw disabled string unparsed.
 */
package com.teltano.loochadroid.campuscloud.constellation;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;

public class ResultMessageEntity implements ServerEntity, Serializable {

	public String id;
	public String name;
	public String type;
	public String disabled;
	public String avatar;
	public String messageId, groupId, label, time;
	
	@Override
	public Object getId() {
		return getEntityId();
	}

	@Override
	public String getDisabled() {
		return disabled;
	}

	public String getEntityId() {
		return id;
	}

}
