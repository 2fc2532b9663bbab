/*
 * BaseServerEntity record of one entrant: activity, user and school details plus the vote count,
 * all kept as text, including gender and enter_time, so callers parse them before comparing or
 * sorting.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user taking part in a compete (PK) activity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompeteUser extends BaseServerEntity {
	private static final long serialVersionUID = 1L;

	public String activityId;
	public String avatar;
	public String depart_name;
	public String enter_time;
	public String gender;
	public String promotion;
	public String school_name;
	public String url;
	public String user_id;
	public String user_name;
	public String vote_count;
}
