/*
 * UserEntity extended with the activity and record ids, a time and the vote count, all as text;
 * the inherited parseObjectData yields an ActivityUserEntity.
 */
package com.teltano.loochadroid.model.server.campus;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user taking part in an activity, with the record and vote count of the entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityUserEntity extends UserEntity {
	private static final long serialVersionUID = 1L;

	public String activity_id;
	public String activity_record_id;
	public String time;
	public String vote_count;
}
