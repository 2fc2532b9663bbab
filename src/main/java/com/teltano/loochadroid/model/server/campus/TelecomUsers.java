/*
 * CollectionBase page of TelecomUser entries plus the activity's own details (ids, round,
 * pictures, area, attribute, comment count, level, state), all as text; getList returns the list
 * from "users". Each detail is null when its key is missing, so callers check before parsing.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of users of a top ten activity, with the activity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomUsers extends CollectionBase<TelecomUser> {
	private static final long serialVersionUID = 1L;

	public String activity_group_id;
	public String activity_id;
	public String activity_round;
	public String ad_pic;
	public String area_name;
	public String attribute;
	public String comment_count;
	public String level;
	public String lottery_pic;
	public String state;
	public List<TelecomUser> users;

	@Override
	public List<TelecomUser> getList() {
		return users;
	}
}
